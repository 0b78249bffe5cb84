/*
 * Abstract callback base that the app extends and passes to ArcVoice.register, which hands it on
 * to VoiceManager.init. Subclasses must handle registration, call progress, member status and
 * errors; group call, unregister and group-activity query events have empty defaults.
 */
package com.zenviro.arcvoice;

import java.util.Map;

/**
 * Registration and call events. The app implements the abstract ones; the others do nothing
 * unless overridden.
 */
public abstract class ArcVoiceEventHandler {
    public abstract void onRegister();

    public abstract void onIncomingCallFromUser(String userId);

    public abstract void onCallConnected();

    public abstract void onOutgoingCallRinging();

    public abstract void onUserCallNoAnswer(String userId);

    public abstract void onGroupCallNoAnswer(String groupId);

    public abstract void onCallDisconnected();

    public abstract void onCallStatusUpdate(Map<String, MemberCallStatus> statusUpdates);

    public abstract void onError(ArcError error);

    public void onIncomingGroupCall(String groupId, String userId) {
    }

    public void onUnregister() {
    }

    public void onUnregisterFailure(ArcError error) {
    }

    public void onGroupCallActiveQuery(String sessionId, boolean isActive) {
    }

    public void onGroupCallActiveQueryFailure(String sessionId, ArcError error) {
    }
}
