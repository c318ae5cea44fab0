/*
 * Empty class with no members, so only its type can carry meaning.
 */
package com.lorvonex.banlance.event;

public class EventMarkerA2 {
}
