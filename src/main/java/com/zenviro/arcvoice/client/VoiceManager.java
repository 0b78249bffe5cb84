/*
 * Holds the process-wide voice state for one app user: the configuration from init, the user's
 * globalized number, the call flags, a pending incoming call and the TouchSession that places
 * calls. The app calls the start, answer, end and mute methods, while the network layer calls the
 * notify and response methods, which update the flags and forward events to the
 * ArcVoiceEventHandler. init must run first, and mySession is only usable once its background
 * thread finishes; init and a successful unregister both pass through unconfigure, which clears
 * the state and stops ControlRxTx. User ids travel inside globalized numbers as appId/userId with
 * an optional ":subId", built by createGnum and read back by getUserIdFromGnum.
 */
package com.zenviro.arcvoice.client;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.ArcRegion;
import com.zenviro.arcvoice.ArcSessionState;
import com.zenviro.arcvoice.ArcVoiceEventHandler;
import com.zenviro.arcvoice.MemberCallStatus;
import com.zenviro.arcvoice.UserState;
import com.zenviro.arcvoice.utils.MetricsManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import mobi.normerio.app.ptt.client.TouchSession;
import mobi.normerio.lib.audio.BluetoothHeadsetManager;
import mobi.normerio.lib.audio.TiklSounds;
import mobi.normerio.lib.net.ControlRxTx;
import mobi.normerio.lib.net.transport.MsgConverter;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.phone.GlobalizedNumberFactory;
import mobi.normerio.lib.phone.PermissionsUtils;
import mobi.normerio.lib.serverproxy.PersistentConnectionThreadPool;
import mobi.normerio.lib.session.SessionManager;
import mobi.normerio.lib.system.BackgroundRunner;
import mobi.normerio.lib.util.LRUCache;
import mobi.tikl.wire.control.TiklMessages;

public enum VoiceManager {
    INSTANCE;

    public static final String TAG = "VoiceManager";
    /**
     * Holds the ids of group-session queries still awaiting an answer, so that whichever of the
     * reply or the 15-second timeout removes the entry first is the only one to report.
     */
    private static final LRUCache<String, Boolean> activeSessionQueryCache = new LRUCache<String, Boolean>(256);

    public Context appLevelContext;
    private ArcVoiceEventHandler eventHandler;
    private String appId;
    private String appCredentials;
    private String gcmRegisterId;
    private ArcRegion serverRegion;
    /**
     * Call state is volatile because network callbacks, init's thread and the app's thread all
     * read and write it.
     */
    private volatile String currentCallChatroomId = null;
    private volatile String currentCallUserId = null;
    private volatile String incomingCaller = null;
    /**
     * Set together by notifyIncomingUserCall and used by answerCallWithUser to join that session;
     * they are cleared when the call is answered or ends.
     */
    private volatile Integer pendingIncomingCallSessionId = null;
    private volatile String pendingIncomingCallHost = null;
    private volatile Integer pendingIncomingCallPort = null;
    /**
     * shouldBeInCall marks a chatroom call and shouldBeInCallUser a one-to-one call;
     * shouldBeInCall() treats either one as an active call.
     */
    private volatile boolean shouldBeInCall = false;
    private volatile boolean shouldBeInCallUser = false;
    private GlobalizedNumber myGnum;
    private volatile TouchSession mySession;
    private volatile boolean hasRegistered = false;
    private boolean hasInitialized = false;
    /**
     * Seeded from the clock time when the enum instance is created.
     */
    private Random randGen = new Random(System.currentTimeMillis());
    /**
     * True between sending an unregister request and getting its response or timeout, so a second
     * unregister in that window fails at once.
     */
    private boolean isWaitingUnregister = false;

    private byte[] signedAuthData;
    private String signedSignature;

    public void init(Context appLevelContext, String appId, String appCredentials, ArcRegion serverRegion, String userId, String gcmRegisterId, ArcVoiceEventHandler arcVoiceEventHandler) {
        init(appLevelContext, appId, appCredentials, serverRegion, userId, null, gcmRegisterId, arcVoiceEventHandler, null, null);
    }

    public void init(Context appLevelContext, String appId, String appCredentials, ArcRegion serverRegion, String userId, String subId, String gcmRegisterId, ArcVoiceEventHandler arcVoiceEventHandler, String signedAuthData, String signedSignature) {
        unconfigure(); //just in case.
        this.appLevelContext = appLevelContext;
        this.eventHandler = arcVoiceEventHandler;
        this.appId = appId;
        this.appCredentials = appCredentials;
        this.myGnum = createGnum(userId, subId);
        this.serverRegion = serverRegion;
        this.hasRegistered = false;
        this.hasInitialized = true;
        this.gcmRegisterId = gcmRegisterId;
        // The signed data arrives as hex text and is stored as bytes; a null string stays null.
        this.signedAuthData = hexStringToByteArray(signedAuthData);
        this.signedSignature = signedSignature;

        // Must come after unconfigure, which ends by calling stopRunning on the same ControlRxTx.
        ControlRxTx.getInstance().setRunningEnabled();

        Log.v(TAG, "bluetooth available? " + BluetoothHeadsetManager.hasBluetooth);
        // Setup runs off the calling thread, so mySession stays null until this thread finishes;
        // the call and mute methods check for that.
        Thread initThread = new Thread() {

            @Override
            public void run() {
                initializeConnection();
                TiklSounds.getInstance().initSounds(VoiceManager.this.appLevelContext);
                MetricsManager.INSTANCE.initMetricsSystem();
                mySession = new TouchSession();
            }
        };
        initThread.start();
    }

    public void registerGCM(String regId) {
        this.gcmRegisterId = regId;
        try {
            // Re-runs registration through ControlRxTx after storing the id; any exception it
            // throws is swallowed, so the stored id stays updated even if that call fails.
            ControlRxTx.getInstance().registerSimAndFb();
        } catch (Exception ex) {
            //pass
        }
    }

    public String getGcmRegisterId() {
        return gcmRegisterId;
    }

    /**
     * Checks run in a fixed order: active recording, then missing permissions, then no session
     * yet. Each failure reports one error and returns before any call flag is set.
     */
    public void startCallWithUser(String userId) {
        if (AsyncMessageManager.INSTANCE.isRecording()) {
            if (eventHandler != null) eventHandler.onError(ArcError.CANNOT_CALL_WHILE_RECORDING);
            return;
        }

        if (!PermissionsUtils.checkArcVoicePermissions(appLevelContext)) {
            //don't bother trying to initiate a call without perms.  Notify error handler and return.
            if (eventHandler != null)
                eventHandler.onError(ArcError.INVALID_PERMISSIONS);
            return;
        }
        if (mySession == null) {
            // init's thread has not made the session yet: the call fails like one it refuses.
            if (eventHandler != null) eventHandler.onError(ArcError.CALL_FAILED);
            return;
        }
        shouldBeInCallUser = true;
        currentCallUserId = userId;
        mySession.userCallStart(userId);
    }

    public void answerCallWithUser(String userId) {
        if (AsyncMessageManager.INSTANCE.isRecording()) {
            if (eventHandler != null) eventHandler.onError(ArcError.CANNOT_CALL_WHILE_RECORDING);
            return;
        }

        if (!PermissionsUtils.checkArcVoicePermissions(appLevelContext)) {
            //don't bother trying to initiate a call without perms.  Notify error handler and return.
            if (eventHandler != null)
                eventHandler.onError(ArcError.INVALID_PERMISSIONS);
            return;
        }

        // Only a pending call from this same user, with host, port and session id all recorded, is
        // joined here; the pending fields are then cleared so it cannot be joined twice.
        if (incomingCaller != null && incomingCaller.equals(userId) && pendingIncomingCallHost != null && pendingIncomingCallPort != null && pendingIncomingCallSessionId != null) {
            AudioManager aMgr = (AudioManager) INSTANCE.appLevelContext.getSystemService(Context.AUDIO_SERVICE);
            SessionManager.INSTANCE.setAudioManager(aMgr);
            SessionManager.INSTANCE.startSession(pendingIncomingCallSessionId, pendingIncomingCallHost, pendingIncomingCallPort, true, false);
            pendingIncomingCallSessionId = null;
            pendingIncomingCallHost = null;
            pendingIncomingCallPort = null;
            incomingCaller = null;
        }
        // The flags are set even when no pending call matched, so shouldBeInCall() reports a call
        // and recording stays refused until endCall or notifyCallEnded clears them.
        shouldBeInCallUser = true;
        currentCallUserId = userId;
    }

    public void startChatroomCall(String chatroomId) {
        if (AsyncMessageManager.INSTANCE.isRecording()) {
            if (eventHandler != null) eventHandler.onError(ArcError.CANNOT_CALL_WHILE_RECORDING);
            return;
        }

        if (!PermissionsUtils.checkArcVoicePermissions(appLevelContext)) {
            if (eventHandler != null)
                eventHandler.onError(ArcError.INVALID_PERMISSIONS);
            return;
        }
        if (mySession == null) {
            if (eventHandler != null) eventHandler.onError(ArcError.CALL_FAILED);
            return;
        }
        shouldBeInCall = true;
        currentCallChatroomId = chatroomId;
        mySession.chatroomCallStart(chatroomId);
    }

    /**
     * Same checks as startChatroomCall; from and token go to the session unchanged.
     */
    public void startChatroomCallWithRing(String chatroomId, String from, String token) {
        if (AsyncMessageManager.INSTANCE.isRecording()) {
            if (eventHandler != null) eventHandler.onError(ArcError.CANNOT_CALL_WHILE_RECORDING);
            return;
        }


        if (!PermissionsUtils.checkArcVoicePermissions(appLevelContext)) {
            if (eventHandler != null)
                eventHandler.onError(ArcError.INVALID_PERMISSIONS);
            return;
        }
        if (mySession == null) {
            if (eventHandler != null) eventHandler.onError(ArcError.CALL_FAILED);
            return;
        }
        shouldBeInCall = true;
        currentCallChatroomId = chatroomId;
        mySession.chatroomCallStartWithRing(chatroomId, from, token);
    }

    /**
     * Clears every call field before asking the session to end, so the state reads as disconnected
     * even while mySession is still null.
     */
    public void endCall() {
        shouldBeInCall = false;
        shouldBeInCallUser = false;
        currentCallChatroomId = null;
        currentCallUserId = null;
        pendingIncomingCallSessionId = null;
        pendingIncomingCallHost = null;
        pendingIncomingCallPort = null;
        incomingCaller = null;
        if (mySession != null)
            mySession.callEnd();
    }

    /**
     * Acts only if a call is flagged; it stops the session without notifying the handler and
     * leaves the call ids as they are.
     */
    public void serverEndCall(int sessionId) {
        if (shouldBeInCall()) {
            shouldBeInCall = false;
            shouldBeInCallUser = false;
            SessionManager.INSTANCE.stopSession(sessionId, false);
        }
    }

    public boolean shouldBeInCall() {
        return (shouldBeInCall || shouldBeInCallUser);
    }

    public boolean isSelfMuted() {
        return SessionManager.INSTANCE.isMicMute();
    }

    public boolean areOthersMuted() {
        return SessionManager.INSTANCE.isPlaybackMuted();
    }

    /**
     * Mute changes wait until init's thread has created the session, while the mute queries above
     * go straight to SessionManager.
     */
    public void muteSelf() {
        if (null != mySession) {
            SessionManager.INSTANCE.setMicMuted();
        }
    }

    public void unmuteSelf() {
        if (null != mySession) {
            SessionManager.INSTANCE.setMicUnmuted();
        }
    }

    public void muteOthers() {
        if (null != mySession) {
            SessionManager.INSTANCE.mutePlayback();
        }
    }

    public void unmuteOthers() {
        if (null != mySession) {
            SessionManager.INSTANCE.unmutePlayback();
        }
    }

    public void setSpeakerMode(boolean speakerOn) {
        SessionManager.INSTANCE.setSpeaker(speakerOn);
    }

    public boolean isSpeakerOn() {
        return SessionManager.INSTANCE.isSpeakerOn();
    }

    public GlobalizedNumber getMyGlobalizedNumber() {
        return myGnum;
    }

    public void updateCurrentCallMembers(List<TiklMessages.SessionMemberState> currentMembers, TiklMessages.GlobalizedNumberList disconnectedMembers) {
        HashMap<String, MemberCallStatus> updates = buildCallStatus(currentMembers, disconnectedMembers);

        if (eventHandler != null) {
            eventHandler.onCallStatusUpdate(updates);
        }
    }

    public void notifyCallStarted() {
        Log.d(TAG, "Call Started!");
        if (eventHandler != null) eventHandler.onCallConnected();
    }

    public void notifyCallDialing() {
        Log.d(TAG, "Call Dialing!");
        if (eventHandler != null) eventHandler.onOutgoingCallRinging();
    }

    public void notifyCallEnded() {
        Log.d(TAG, "Call Ended!");
        shouldBeInCall = false;
        shouldBeInCallUser = false;
        currentCallChatroomId = null;
        currentCallUserId = null;
        pendingIncomingCallSessionId = null;
        pendingIncomingCallHost = null;
        pendingIncomingCallPort = null;
        incomingCaller = null;
        if (eventHandler != null) eventHandler.onCallDisconnected();
    }

    public void notifyRegistered() {
        Log.d(TAG, "Registration Complete");
        // onRegister fires once per registration, and later notifications are ignored until
        // unconfigure resets hasRegistered; with no handler the flag stays false, so a later
        // notification can still fire it.
        if (eventHandler != null && !hasRegistered) {
            hasRegistered = true;
            eventHandler.onRegister();
        }
    }

    public void notifyUserNoAnswer() {
        Log.d(TAG, "Call No Answer");
        // Reports no answer only while a user call is tracked, passing the id captured before it
        // is cleared.
        if (this.currentCallUserId != null) {
            String oldUserId = this.currentCallUserId;
            shouldBeInCall = false;
            shouldBeInCallUser = false;
            this.currentCallUserId = null;
            if (eventHandler != null) eventHandler.onUserCallNoAnswer(oldUserId);
        }
    }

    public void notifyGroupCallNoAnswer() {
        Log.d(TAG, "Group Call No Answer");
        if (this.currentCallChatroomId != null) {
            String oldGroupId = this.currentCallChatroomId;
            shouldBeInCall = false;
            shouldBeInCallUser = false;
            this.currentCallChatroomId = null;
            if (eventHandler != null) eventHandler.onGroupCallNoAnswer(oldGroupId);
        }
    }

    public void notifyCallError() {
        Log.d(TAG, "Call Error");
        shouldBeInCall = false;
        shouldBeInCallUser = false;
        currentCallChatroomId = null;
        if (eventHandler != null) eventHandler.onError(ArcError.CALL_FAILED);
    }

    private void initializeConnection() {
        PersistentConnectionThreadPool.INSTANCE.stayConnected();
    }

    private HashMap<String, MemberCallStatus> buildCallStatus(List<TiklMessages.SessionMemberState> memberList, TiklMessages.GlobalizedNumberList disconnectedMembers) {
        // A LinkedHashMap keeps members in list order, and disconnected entries are written last,
        // so a user named in both lists ends as DISCONNECTED in the position of its first entry.
        // With alice speaking and bob connected, then bob disconnected, the result is alice
        // SPEAKING and bob DISCONNECTED.
        LinkedHashMap<String, MemberCallStatus> result = new LinkedHashMap<String, MemberCallStatus>();

        if (memberList != null) {
            for (TiklMessages.SessionMemberState memberState : memberList) {
                GlobalizedNumber gnum = MsgConverter.pb2jGlobalizedNumber(memberState.getMemberId());
                String userId = getUserIdFromGnum(gnum);

                if (memberState.getSpeaking()) {
                    result.put(userId, new MemberCallStatus(userId, UserState.SPEAKING));
                } else {
                    result.put(userId, new MemberCallStatus(userId, UserState.CONNECTED));
                }
            }
        }

        if (disconnectedMembers != null) {
            for (GlobalizedNumber gnum : Arrays.asList(MsgConverter.pb2jGlobalizedNumberList(disconnectedMembers))) {
                String userId = getUserIdFromGnum(gnum);
                result.put(userId, new MemberCallStatus(userId, UserState.DISCONNECTED));
            }
        }

        return result;
    }

    public String getMyUserId() {
        return getUserIdFromGnum(myGnum);
    }

    public GlobalizedNumber getMyNonSubIdGnum() {
        if (myGnum != null) {
            String numberString = myGnum.phoneNumber_;
            // Drops any sub id by keeping the text before the first colon, so "app/alice:phone"
            // becomes "app/alice".
            String strippedNumberString = numberString.split(":")[0];

            return GlobalizedNumberFactory.unverifiedInstance("xy", strippedNumberString);
        }

        return null;
    }

    public String getUserIdFromGnum(GlobalizedNumber gnum) {
        if (gnum == null)
            return null;

        // Splits on "appId/" and keeps the text after it, up to the first colon. With appId "app",
        // "app/alice:phone" gives "alice", and a number without that prefix gives null.
        String[] parts = gnum.phoneNumber_.split(appId + "/");
        if (parts.length > 1) {
            String[] userIdParts = parts[1].split(":");
            return userIdParts[0];
        } else {
            return null;
        }
    }


    public String getUserIdFromGnumString(String gnumString) {
        if (gnumString == null)
            return null;

        // Same parsing as getUserIdFromGnum, applied to a raw number string.
        String[] parts = gnumString.split(appId + "/");
        if (parts.length > 1) {
            String[] userIdParts = parts[1].split(":");
            return userIdParts[0];
        } else {
            return null;
        }
    }

    public String getAuthToken() {
        return appCredentials;
    }

    public static byte[] hexStringToByteArray(String s) {
        if (s == null)
            return null;
        // Each pair of hex digits becomes one byte, high digit first, so "1f" gives (1 << 4) + 15
        // = 31; the loop reads two characters at a time and expects an even length.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public byte[] getSignedData() { return signedAuthData; }

    public String getSignedSignature() { return signedSignature; }

    public void updateAuthentication(String signedAuthData, String signedSignature) {
        this.signedAuthData = hexStringToByteArray(signedAuthData);
        this.signedSignature = signedSignature;
        try {
            ControlRxTx.getInstance().registerSimAndFb();
        } catch (Exception ex) {
            //pass
        }
    }

    public ArcRegion getRegion() {
        return serverRegion;
    }

    public GlobalizedNumber createGnum(String userId) {
        return createGnum(userId, null);
    }

    public GlobalizedNumber createGnum(String userId, String subId) {
        // Builds "appId/userId" and adds ":subId" only for a non-empty sub id. With app, alice and
        // phone this gives "app/alice:phone"; an empty or null sub id gives "app/alice".
        String userIdString = appId + "/" + userId;

        if ((subId != null) && (!subId.isEmpty()))
            userIdString += ":" + subId;

        return GlobalizedNumberFactory.unverifiedInstance("xy", userIdString);
    }

    public void notifyFailedGroupJoin() {

    }

    public void notifyGroupJoined(String groupId) {
    }

    public void notifyGroupLeft(String groupId) {
    }


    //Incoming Calls

    public void notifyIncomingUserCall(GlobalizedNumber initiator, int sessionId, String host, int port) {
        String incomingUserId = getUserIdFromGnum(initiator);
        String myUserId = getMyUserId();

        if (myUserId.equals(incomingUserId))
            return; //don't receive calls from self.

        // The caller's session id, host and port are kept until answerCallWithUser joins them or
        // the call ends; a newer incoming call overwrites them.
        incomingCaller = incomingUserId;
        pendingIncomingCallSessionId = sessionId;
        pendingIncomingCallHost = host;
        pendingIncomingCallPort = port;

        if (eventHandler != null) eventHandler.onIncomingCallFromUser(incomingUserId);
    }

    public void notifyIncomingCall(String groupId, GlobalizedNumber initiator, String from, String signature) {
        String incomingUserId = getUserIdFromGnum(initiator);
        String myUserId = getMyUserId();

        if (myUserId.equals(incomingUserId))
            return; //don't receive calls from self.

        if (eventHandler != null) eventHandler.onIncomingGroupCall(groupId, incomingUserId);
    }

    public ArcSessionState getCurrentArcSessionState() {
        // Checks run in order: no call flag means DISCONNECTED, and with a session, dialing wins
        // over being in session. Anything else, including a session not yet created, reads as
        // CONNECTING.
        if (!shouldBeInCall && !shouldBeInCallUser)
            return ArcSessionState.DISCONNECTED;

        if (mySession != null) {
            if (SessionManager.INSTANCE.isDialing()) {
                return ArcSessionState.DIALING;
            } else if (SessionManager.INSTANCE.isInSession()) {
                return ArcSessionState.CONNECTED;
            }
        }

        return ArcSessionState.CONNECTING;
    }

    public void unregister(boolean shouldSendToServer) {
        // Fails with NOT_REGISTERED before registration and with UNREGISTER_FAILURE while a
        // request is pending. Otherwise it either sends the request and arms a 15-second timeout,
        // or skips the server and completes at once as a success.
        if (!hasRegistered) {
            if (eventHandler != null)
                eventHandler.onUnregisterFailure(ArcError.NOT_REGISTERED);
            return;
        }

        if (isWaitingUnregister) {
            eventHandler.onUnregisterFailure(ArcError.UNREGISTER_FAILURE);
            return;
        }

        if (shouldSendToServer) {
            ControlRxTx.getInstance().sendUnregister();
            isWaitingUnregister = true;
            BackgroundRunner.runWithDelay(new Runnable() {
                @Override public void run() {
                    sendUnregisterTimeout();
                }
            }, 15 * 1000L);
        } else {
            unregisterResponse(true);
        }
    }

    private void sendUnregisterTimeout() {
        // Reports a timeout only if no response has arrived and registration still stands;
        // unregisterResponse clears the waiting flag, and a successful response also clears
        // hasRegistered through unconfigure.
        if (hasRegistered && isWaitingUnregister) {
            if (eventHandler != null)
                eventHandler.onUnregisterFailure(ArcError.TIMEOUT);
            isWaitingUnregister = false;
        }
    }

    public void unregisterResponse(boolean success) {
        Log.d(TAG, "unregisterResponse: " + success);
        isWaitingUnregister = false;
        if (eventHandler != null) {
            if (success)
                eventHandler.onUnregister();
            else
                eventHandler.onUnregisterFailure(ArcError.UNREGISTER_FAILURE);
        }
        // The handler is notified first because unconfigure sets eventHandler to null.
        if (success) {
            unconfigure();
        }
    }

    private void unconfigure() {
        // Resets configuration and call state to their pre-init values, ends any live session and
        // stops ControlRxTx; init calls this first and a successful unregister calls it last.
        hasInitialized = false;
        appLevelContext = null;
        if (mySession != null) {
            mySession.callEnd();
            mySession = null;
        }
        myGnum = null;
        eventHandler = null;
        serverRegion = null;
        appId = null;
        appCredentials = null;
        currentCallChatroomId = null;
        shouldBeInCall = false;
        shouldBeInCallUser = false;
        hasRegistered = false;
        signedAuthData = null;
        signedSignature = null;

        pendingIncomingCallSessionId = null;
        pendingIncomingCallHost = null;
        pendingIncomingCallPort = null;
        incomingCaller = null;

        ControlRxTx.getInstance().stopRunning();
    }

    public boolean isInitialized() {
        return hasInitialized;
    }

    public int getNextRandInt() {
        return randGen.nextInt();
    }

    public void queryActiveSession(String sessionId) {
        if ((sessionId == null) || (sessionId.equals(""))) {
            if (eventHandler != null) {
                eventHandler.onGroupCallActiveQueryFailure(sessionId, ArcError.INVALID_GROUP_ID);
            }
            return;
        }

        // The timeout is scheduled and the id cached before the request goes out, so a fast reply
        // always finds the entry to remove.
        BackgroundRunner.runWithDelay(new Runnable() {
            @Override public void run() {
                sendActiveSessionQueryTimeout(sessionId);
            }
        }, 15 * 1000L);
        activeSessionQueryCache.put(sessionId, true);
        ControlRxTx.getInstance().sendChatroomSessionStateReq(sessionId);
    }


    public void activeSessionQueryResponse(String sessionId, boolean isActive) {
        // Removing the entry here means the later timeout finds nothing and stays silent.
        activeSessionQueryCache.remove(sessionId);
        if (eventHandler != null)
            eventHandler.onGroupCallActiveQuery(sessionId, isActive);
    }

    private void sendActiveSessionQueryTimeout(String sessionId) {
        // remove returns null once the reply has already taken the entry, and then nothing is
        // reported.
        Boolean hasKey = activeSessionQueryCache.remove(sessionId);
        if (hasKey != null) {
            if (eventHandler != null)
                eventHandler.onGroupCallActiveQueryFailure(sessionId, ArcError.TIMEOUT);
        }
    }

    public boolean isServerConnectionLive() {
        return ControlRxTx.getInstance().isServerContacted();
    }
}
