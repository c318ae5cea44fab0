/*
 * An empty subtype of RefreshUserInfoEvent, so it passes instanceof checks for that type.
 */
package com.lorvonex.banlance.event;

public class UserInfoChangedEvent extends RefreshUserInfoEvent {
}
