package com.lorvonex.banlance.event;

public class EventMarkerI extends RefreshShopAuthEvent {
}
