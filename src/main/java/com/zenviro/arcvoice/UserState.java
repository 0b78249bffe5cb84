/*
 * Per-member call state, carried inside MemberCallStatus.
 */
package com.zenviro.arcvoice;

public enum UserState {
    SPEAKING,
    CONNECTED,
    DISCONNECTED
}
