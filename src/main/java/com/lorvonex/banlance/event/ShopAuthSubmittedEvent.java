/*
 * Adds nothing to RefreshShopAuthEvent, so it passes instanceof checks for that type.
 */
package com.lorvonex.banlance.event;

public class ShopAuthSubmittedEvent extends RefreshShopAuthEvent {
}
