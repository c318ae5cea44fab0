/*
 * A subtype of RefreshShopAuthEvent with no fields, so it matches that parent type.
 */
package com.lorvonex.banlance.event;

public class ShopInfoSavedEvent extends RefreshShopAuthEvent {
}
