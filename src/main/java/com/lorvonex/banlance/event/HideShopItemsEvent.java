package com.lorvonex.banlance.event;

public class HideShopItemsEvent {
}
