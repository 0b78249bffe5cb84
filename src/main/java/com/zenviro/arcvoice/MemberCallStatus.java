/*
 * Pair of a user id and a UserState; both fields are final and are set only in the constructor.
 */
package com.zenviro.arcvoice;

/**
 * One call member's state, delivered as a value of the onCallStatusUpdate map.
 */
public class MemberCallStatus {
    private final String userId;
    private final UserState state;

    public MemberCallStatus(String userId, UserState state) {
        this.userId = userId;
        this.state = state;
    }
}
