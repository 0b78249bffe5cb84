/*
 * Runs at most one voice session at a time through a single enum instance. startSession records
 * the current audio mode, ringer mode, speaker state and media volume. It then turns the speaker
 * on, takes audio focus and hands a SessionTask to a fresh single-thread executor. Whether a
 * session is active is read from that task, not from the stored id. stopSession tears down
 * Bluetooth listening, focus and media buttons, stops the task and waits up to two seconds for it,
 * notifies VoiceManager, and writes back the saved mode, ringer and speaker settings. Both session
 * paths dereference audioManager_ directly, while the speaker and mute helpers return quietly when
 * it is null.
 */
package mobi.normerio.lib.session;

import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.zenviro.arcvoice.client.VoiceManager;
import com.zenviro.arcvoice.utils.MetricsManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import mobi.normerio.lib.audio.AudioFocuser;
import mobi.normerio.lib.audio.BluetoothHeadsetManager;
import mobi.normerio.lib.audio.HeadsetControlReceiver;
import mobi.normerio.lib.audio.TiklSounds;
import mobi.tikl.wire.control.TiklMessages;

public enum SessionManager {
    INSTANCE;

	/**
	 * Stored in currentActiveSessionId_ once a stop begins; stopSession treats this value as
	 * nothing to stop.
	 */
	private static final int NO_SESSION = -1;
	private static final String TAG = "SessionManager";
	
	/**
	 * Written by setAudioManager and read by every audio call below; the public helpers treat null
	 * as a no-op.
	 */
	private volatile AudioManager audioManager_ = null;
	
	private int currentActiveSessionId_;
	private boolean allowSession_ = false;
	private String reason_ = null;
	private  boolean isReasonSet_ = false;
	// Indicates whether the call was initiated by this client (or an incoming call instead)
	private volatile boolean isIncomingCall = false;
	/**
	 * The running task. isInSession derives its answer from this field, so stopSession clears it
	 * to null.
	 */
	private SessionTask task_;
	private ExecutorService	executor_;


	/**
	 * Snapshot taken by saveOriginalAudioSettings at session start and applied by
	 * restoreOriginalAudioSettings at stop.
	 */
	private int originalAudioMode;
	private int originalRingerMode;
	private boolean originalSpeakerSetting;
	
	private volatile int preCallMediaVolume;
	
	private String storedSessionHost;
	private int storedSessionPort;
	private int storedSessionId;
	
	/**
	 * Recorded at start, and decides whether a no-answer stop is reported as a group or a
	 * one-to-one no answer.
	 */
	private boolean isChatroom;
	
	/**
	 * Music on Honeycomb (API 11) and later, ring below that; startSession requests audio focus on
	 * this stream.
	 */
	public static int getStreamType() {
		int streamType;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			streamType = AudioManager.STREAM_MUSIC;
		} else {
			streamType = AudioManager.STREAM_RING;
		}
		return streamType;
	}

	public AudioManager getAudioManager() {
		return audioManager_;
	}

	public void setAudioManager(AudioManager audioManager) {
		this.audioManager_ = audioManager;
	}
	
	/**
	 * Must run before initSpeaker and turnSpeakerOn change anything, so the recorded values are
	 * the pre-call ones.
	 */
	private void saveOriginalAudioSettings() {
		
		originalAudioMode = audioManager_.getMode();
		originalRingerMode = audioManager_.getRingerMode();
		originalSpeakerSetting = audioManager_.isSpeakerphoneOn();
		

		int streamType = AudioManager.STREAM_MUSIC;
		preCallMediaVolume = audioManager_.getStreamVolume(streamType);
		audioManager_.getStreamMaxVolume(streamType);
		
	}
	
	/**
	 * Applies the snapshot in the order speaker, mode, ringer.
	 */
	private void restoreOriginalAudioSettings() {
		audioManager_.setSpeakerphoneOn(originalSpeakerSetting);
		audioManager_.setMode(originalAudioMode);
		audioManager_.setRingerMode(originalRingerMode);

	}
		
	public void startSession(final int sessionId, final String host, final int port, final boolean incomingCall, boolean isChatroom) {

	    // A second start while a task is running is dropped, not queued; the existing session
	    // keeps its id and settings.
	    if( isInSession() ) {
			Log.w(TAG, "in session " + currentActiveSessionId_ + ", rejecting session " + sessionId);
			return;
		}
		this.isChatroom = isChatroom;
		// The snapshot is taken before any audio change below, so the stop path can return to the
		// state from before the call.
		saveOriginalAudioSettings();
		
	 	isIncomingCall = incomingCall;

		if (!isIncomingCall) {
			TiklSounds.getInstance().zenviroOutgoingSound();
		}
		
		currentActiveSessionId_ = sessionId;
		initSpeaker();
		turnSpeakerOn();
		AudioFocuser.requestAudioFocus(audioManager_,getStreamType());
		audioManager_.setMicrophoneMute(false);
		// The task gets its own copies of the session parameters; the chatroom flag is also kept
		// on this instance for the no-answer choice at stop.
		task_ = new SessionTask(sessionId, host, port, isIncomingCall, isChatroom);
		// Any previous executor is shut down before it is replaced; shutdown lets an already
		// running task finish rather than interrupting it.
		if (executor_ != null) executor_.shutdown();
	    executor_ = Executors.newSingleThreadExecutor();
		executor_.execute(task_);	
		// Calls placed by this client are reported as dialing, and incoming ones as already
		// started.
		if( ! incomingCall ) {
			VoiceManager.INSTANCE.notifyCallDialing();
		}
		else {
			VoiceManager.INSTANCE.notifyCallStarted();
		}
		Log.d(TAG, "started session " + currentActiveSessionId_ + " at " + host + ":" + port);
		// Bluetooth listening starts last here and is the first thing stopSession undoes.
		BluetoothHeadsetManager.listenForDevices(audioManager_);
	}
	
	public void nobodyHomeEndCall() {
		if( isInSession() ) {
			// Passing true makes stopSession report a no-answer instead of a normal end.
			stopSession(currentActiveSessionId_, true);
		}
	}
	
	public void stopSession() {
		if( isInSession() ) {
			stopSession(currentActiveSessionId_, false);
		}
		else {
			// just in case, clear anything left
			VoiceManager.INSTANCE.notifyCallEnded();
		}
	}
	
	/**
	 * Stops only when sessionId matches the active id. A stale or duplicate end for another
	 * session is logged and ignored; for example, active 7 with sessionId 5 returns early with no
	 * audio change.
	 */
	public void stopSession(final int sessionId, boolean noAnswer) {
		Log.v(TAG, "Attempting to stop session: " + sessionId);

		if( currentActiveSessionId_ == NO_SESSION ) {
			Log.d(TAG, "No session to stop");
			return;
		}
		
		if( currentActiveSessionId_ != sessionId ) {
			Log.d(TAG, "Ignored EndSession for sessionId " + sessionId + " while in session " + currentActiveSessionId_);
			return;
		}
		
		BluetoothHeadsetManager.stopListening(audioManager_);
		AudioFocuser.abandonAudioFocus();
		HeadsetControlReceiver.unregisterMediaButtons(audioManager_);
		// The id is cleared before the task is stopped, so any later stop for the same id returns
		// at the first check.
		currentActiveSessionId_ = NO_SESSION;
		
		if(task_ != null) {
		    // The task is asked to stop first; then the executor is shut down and awaited for at
		    // most two seconds. After that the method continues whether or not the task has
		    // finished.
		    task_.stop();
			executor_.shutdown();
			try {
				executor_.awaitTermination(2, TimeUnit.SECONDS);
			}
			catch(InterruptedException ex) {
				Log.e(TAG, "playbackExecutor_ did not terminate normally");
			}
		}
		else{
			Log.e(TAG, "Warning...stop Session called on a NULL Task !!!!");
		}
		// Clearing task_ makes isInSession false from here on.
		task_ = null;

		Log.d(TAG, "End the call!");


		if( noAnswer ) {
			if( isChatroom ) {
				VoiceManager.INSTANCE.notifyGroupCallNoAnswer();
			}
			else {
				VoiceManager.INSTANCE.notifyUserNoAnswer();
			}
		}
		else {
			VoiceManager.INSTANCE.notifyCallEnded();
		}
		// The speaker is turned off and the mode forced to normal first;
		// restoreOriginalAudioSettings then writes the saved speaker, mode and ringer values over
		// these.
		turnSpeakerOff();
		audioManager_.setMode(AudioManager.MODE_NORMAL);
        audioManager_.setMicrophoneMute(false);

        restoreOriginalAudioSettings();

	}
	public boolean getAllowSession() {
		return allowSession_;
	}
	
	public void setAllowSession(boolean allow) {
		allowSession_ = allow;	
    }
	
	public boolean isInSession() {
		// True only while a task exists and reports itself running. A task that ended on its own
		// therefore reads as no session, even though currentActiveSessionId_ still holds its id.
		return ( task_ != null && task_.isRunning() );
	}
	
	public boolean isDialing() {
		// Only outgoing calls can be dialing, and the task decides when dialing ends.
		return isInSession() && !isIncomingCall && task_.isDialing();
	}
	
    public int getCurrentActiveSessionId() {
		return currentActiveSessionId_;
	}
	
    public boolean isIncomingCall() {
    	return isIncomingCall;
    }
    
    /**
     * Returns the speaker state read back after the change rather than the state requested.
     */
    public boolean toggleSpeaker() {
    	if (audioManager_ == null) {
    		return false;
    	}
		if( audioManager_.isSpeakerphoneOn() ) {
			turnSpeakerOff();
		}
		else {		
			turnSpeakerOn();
		}
		return(audioManager_.isSpeakerphoneOn());
	}
	
	public void setSpeakerOn() {
		turnSpeakerOn();
	}

	public void setSpeaker(boolean on) {
		if (audioManager_ == null) {
			return;
		}
		if (on) {
			turnSpeakerOn();
		}
		else {
			turnSpeakerOff();
		}
	}
	/**
	 * Playback muting only sets a static flag on SessionTask and does not touch the AudioManager,
	 * but a null manager still makes it a no-op.
	 */
	public void mutePlayback() {
		if (audioManager_ == null) {
			return;
		}
		SessionTask.mutePlayback=true;
	}
	
	public void unmutePlayback() {
		if (audioManager_ == null) {
			return;
		}
		SessionTask.mutePlayback=false;
	}
	public boolean isPlaybackMuted() {
		if (audioManager_ == null) {
			return false;
		}
		return SessionTask.mutePlayback;
	}
	/**
	 * Re-applies the current music volume to itself with flags 0, so no volume UI is shown; this
	 * is called after each speaker change.
	 */
	public void setAudioVolume() {
		if (audioManager_ == null) {
			return;
		}

		int streamType = AudioManager.STREAM_MUSIC;
		int volume = audioManager_.getStreamVolume(streamType);
		audioManager_.setStreamVolume(streamType, volume, 0);
	}

	private void initSpeaker() {
		if (audioManager_ == null) {
			return;
		}
		audioManager_.setMode(AudioManager.MODE_NORMAL);
		audioManager_.setMode(getStreamType());
		
	}

	private void turnSpeakerOff() {
		if (audioManager_ == null) {
			return;
		}
		audioManager_.setSpeakerphoneOn(false);
		setAudioVolume();
		// The speaker state is read back rather than assumed, and passed to the current task if
		// there is one.
		boolean speakerState = audioManager_.isSpeakerphoneOn();
		Log.d(TAG,"speakerState Off?: " + speakerState);
		if(task_!= null){
			task_.setSpeakerMode(speakerState);
		}
	}
	private void turnSpeakerOn() {
		if (audioManager_ == null) {
			return;
		}
		audioManager_.setSpeakerphoneOn(true);
		// Tracked on every speaker-on, including the automatic one during startSession.
		MetricsManager.INSTANCE.trackSpeakerOn();
		setAudioVolume();
		boolean speakerState =audioManager_.isSpeakerphoneOn();
		if(task_!= null){
			task_.setSpeakerMode(speakerState);
		}
	}
	
	public boolean isSpeakerOn() {
		if (audioManager_ == null) {
			return false;
		}
		return audioManager_.isSpeakerphoneOn();
	}

	/**
	 * Mutes both the system microphone and the task's static flag, so the two stay in step.
	 */
	public void setMicMuted() {
		if (audioManager_ == null) {
			return;
		}
		audioManager_.setMicrophoneMute(true);
        SessionTask.muteMicAudio=true;
	}
	
	public void setMicUnmuted() {
		if (audioManager_ == null) {
			return;
		}
		audioManager_.setMicrophoneMute(false);
		SessionTask.muteMicAudio=false;
	}

	public boolean toggleMute() {
		if (audioManager_ == null) {
			return false;
		}
		// The system mute state decides which way to toggle, and the task flag is set to match, so
		// both agree after each call.
		if (audioManager_.isMicrophoneMute()) {
			audioManager_.setMicrophoneMute(false);
        	SessionTask.muteMicAudio=false;
		} else {
			audioManager_.setMicrophoneMute(true);
			SessionTask.muteMicAudio=true;
		}
		return audioManager_.isMicrophoneMute();
	}
	
	public boolean isMicMute() {
		if (audioManager_ == null) {
			return false;
		}
		return audioManager_.isMicrophoneMute();
	}
	
	/**
	 * Synchronized on the enum instance, like callDisconnected, so these two callbacks never run
	 * at the same time.
	 */
	public synchronized void onCallMembersUpdated(List<TiklMessages.SessionMemberState> memberList, TiklMessages.GlobalizedNumberList noAnswerList) {
		Log.d(TAG, "onCallMembersUpdated");
		VoiceManager.INSTANCE.updateCurrentCallMembers(memberList, noAnswerList);

	}

	/**
	 * Stops any playing sound, then calls stopSession(), which reports a normal end for a running
	 * task or only notifies an end when no task is running.
	 */
	public synchronized void callDisconnected() {
		MetricsManager.INSTANCE.callDisconnected(isIncomingCall);
		Log.v(TAG, "Call Disconnected No Hb or Packet");
		TiklSounds.getInstance().stopSound();
		stopSession();
	}


}
