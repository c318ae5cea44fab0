/*
 * Posted on the default EventBus after a join or exit succeeds; it carries no data.
 */
package com.lorvonex.banlance.event;

public class ShopMembershipChangedEvent {
}
