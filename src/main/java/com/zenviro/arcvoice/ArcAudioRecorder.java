/*
 * Gives the app one shared recorder that starts and stops recording through AsyncMessageManager
 * and playback through AudioPlayer, passing a single handler to both for callbacks. Recording is
 * refused while VoiceManager reports that a call should be running, and the refusal goes to the
 * handler instead.
 */
package com.zenviro.arcvoice;

import com.zenviro.arcvoice.client.AsyncMessageManager;
import com.zenviro.arcvoice.client.VoiceManager;

import mobi.normerio.lib.im.AudioPlayer;

public class ArcAudioRecorder {
    private static final ArcAudioRecorder instance = new ArcAudioRecorder();
    private ArcAudioRecorderHandler audioRecorderHandler;

    private ArcAudioRecorder() {}

    /**
     * Each call replaces the handler on the single shared instance, so the most recent caller's
     * handler receives every later recording and playback callback.
     */
    protected static ArcAudioRecorder getInstance(ArcAudioRecorderHandler audioRecorderHandler) {
        instance.audioRecorderHandler = audioRecorderHandler;

        return instance;
    }

    public void startRecordingAudio(String fileKey) {
        // The call check runs before anything else so no recording starts during a call; with a
        // null handler the refusal is silent.
        if (VoiceManager.INSTANCE.shouldBeInCall()) {
                if (audioRecorderHandler != null) audioRecorderHandler.onAudioRecordingFailed(fileKey, ArcError.CANNOT_RECORD_WHILE_ON_CALL);
                return;
        }

        AsyncMessageManager.INSTANCE.startRecording(fileKey, audioRecorderHandler);
    }

    public void startRecordingAudio(String fileKey, String dirName) {
        if (VoiceManager.INSTANCE.shouldBeInCall()) {
            if (audioRecorderHandler != null) audioRecorderHandler.onAudioRecordingFailed(fileKey, ArcError.CANNOT_RECORD_WHILE_ON_CALL);
            return;
        }

        AsyncMessageManager.INSTANCE.startRecording(fileKey, dirName, audioRecorderHandler);
    }

    public void stopRecordingAudio() {
        AsyncMessageManager.INSTANCE.stopRecording();
    }


    public void startPlayingAudioRecording (String fileKey) {
        AudioPlayer.play(fileKey, audioRecorderHandler);
    }
    public void stopPlayingAudioRecording() {
        AudioPlayer.stopPlaying();
    }

    public double getCurrentRecordingVolume() {
        return AsyncMessageManager.INSTANCE.getCurrentRecordingVolume();
    }

    public void setAudioPlayVolume(double volume) {
        AudioPlayer.setPlayVolume(volume);
    }
}
