/*
 * Session connection states; the order of declaration fixes each ordinal.
 */
package com.zenviro.arcvoice;

public enum ArcSessionState {
    DISCONNECTED,
    DIALING,
    CONNECTED,
    CONNECTING
}
