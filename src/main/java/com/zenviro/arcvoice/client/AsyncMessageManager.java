/*
 * Enum singleton that the SDK's media code reports to. A recording flag keeps AudioRecorder to one
 * session at a time. It also keeps the file directory and ArcFileEventHandler that
 * ArcVoice.register supplies, and forwards audio upload and download results to that handler.
 * Image, video and chat events go no further than a debug log.
 */
package com.zenviro.arcvoice.client;

import android.util.Log;

import com.zenviro.arcvoice.ArcAudioRecorderHandler;
import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.ArcFileEventHandler;

import mobi.normerio.lib.im.AudioRecorder;
import mobi.normerio.lib.im.MediaMessage;
import mobi.normerio.lib.net.SuperChatMessage;
import mobi.normerio.lib.phone.GlobalizedNumber;

/**
 * Holds the recording state and the app's file handler, and passes media events on to it.
 * Chat events have no handler in this SDK's facade and are only logged.
 */
public enum AsyncMessageManager {
    /**
     * An enum constant gives exactly one instance, created thread-safely when the class is first
     * used.
     */
    INSTANCE;

    private static final String TAG = "AsyncMessageManager";

    /**
     * Volatile so that isRecording sees the latest value without taking the lock the start and
     * stop methods hold.
     */
    private volatile boolean recording = false;
    private String fileDirectory;
    /**
     * Null until setFileHandler runs; each audio notify method checks it, so results that arrive
     * before registration are dropped rather than throwing.
     */
    private ArcFileEventHandler fileEventHandler;

    /**
     * Called from ArcVoice.register; a second call replaces both values.
     */
    public void setFileHandler(String fileDirectory, ArcFileEventHandler fileEventHandler) {
        this.fileDirectory = fileDirectory;
        this.fileEventHandler = fileEventHandler;
    }

    //Recording

    public void startRecording(String fileKey, ArcAudioRecorderHandler audioRecorderHandler) {
        // Passes a null pcmPath, so only the encoded file is written.
        startRecording(fileKey, null, audioRecorderHandler);
    }

    /**
     * Records to the encoded file fileKey and, when pcmPath is not null, to the 16 kHz PCM file
     * pcmPath. Only one recording runs at a time: a second start before stopRecording is refused.
     */
    public synchronized void startRecording(String fileKey, String pcmPath, ArcAudioRecorderHandler audioRecorderHandler) {
        // The check and the set happen under the instance lock, so when two threads start together
        // only one passes and the other gets AUDIO_MESSAGE_ALREADY_RECORDING.
        if (recording) {
            Log.d(TAG, "already recording, refused " + fileKey);
            // A null handler is allowed; the refusal is then only logged.
            if (audioRecorderHandler != null)
                audioRecorderHandler.onAudioRecordingFailed(fileKey, ArcError.AUDIO_MESSAGE_ALREADY_RECORDING);
            return;
        }
        // Set before the recorder starts, and only stopRecording clears it, so every accepted
        // start must be followed by a stop before another start is accepted.
        recording = true;
        AudioRecorder.startRecording(fileKey, pcmPath, audioRecorderHandler);
    }

    /**
     * Calls AudioRecorder.stopRecording even when nothing is recording; because this is
     * synchronized, a start from another thread waits until the stop has returned and the flag is
     * cleared.
     */
    public synchronized void stopRecording() {
        AudioRecorder.stopRecording();
        recording = false;
    }

    /**
     * Unsynchronized read of the volatile flag; the value may change right after it is returned.
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * Passes straight through to AudioRecorder without looking at the recording flag.
     */
    public double getCurrentRecordingVolume() {
        return AudioRecorder.getCurrentRecordingVolume();
    }

    //Audio files

    public void notifyAudioFileUploadSuccess(String url, String filePath) {
        // The url comes first and the local path second, the same order onAudioFileUploadSuccess
        // takes them.
        if (fileEventHandler != null) fileEventHandler.onAudioFileUploadSuccess(url, filePath);
    }

    public void notifyAudioFileUploadFailure(String filePath, ArcError error) {
        if (fileEventHandler != null) fileEventHandler.onAudioFileUploadFailure(filePath, error);
    }

    public void notifyAudioFileDownloadSuccess(String url, String destPath) {
        if (fileEventHandler != null) fileEventHandler.onAudioFileDownloadSuccess(url, destPath);
    }

    public void notifyAudioFileDownloadFailure(String url, String destPath, ArcError error, Exception e) {
        if (fileEventHandler != null) fileEventHandler.onAudioFileDownloadFailure(url, destPath, error, e);
    }

    /**
     * Image and video download results have no public handler, so they stop here as log lines.
     */
    public void notifyImageFileDownloadSuccess(String url, String destPath) {
        Log.d(TAG, "image downloaded " + url + " to " + destPath);
    }

    public void notifyImageFileDownloadFailure(String url, String destPath, ArcError error, Exception e) {
        Log.d(TAG, "image download failed " + url + ": " + error);
    }

    public void notifyVideoFileDownloadSuccess(String url, String destPath) {
        Log.d(TAG, "video downloaded " + url + " to " + destPath);
    }

    public void notifyVideoFileDownloadFailure(String url, String destPath, ArcError error, Exception e) {
        Log.d(TAG, "video download failed " + url + ": " + error);
    }

    //Chat messages

    public void notifyReceivedVoiceMessage(MediaMessage msg, String path) {
        // Received voice messages are not passed to the app; only the path is logged.
        Log.d(TAG, "voice message received: " + path);
    }

    public void notifyReceivedImageMessage(SuperChatMessage msg) {
        Log.d(TAG, "image message received");
    }

    public void notifyReceivedVideoMessage(SuperChatMessage msg) {
        Log.d(TAG, "video message received");
    }

    public void notifyReceivedTextMessage(SuperChatMessage msg) {
        Log.d(TAG, "text message received");
    }

    public void notifyReceivedGenericMessage(SuperChatMessage msg) {
        Log.d(TAG, "generic message received");
    }

    public void notifySendMessageSuccess(SuperChatMessage msg) {
        Log.d(TAG, "message sent");
    }

    public void notifySendMessageFailure(SuperChatMessage msg, ArcError error) {
        Log.d(TAG, "message not sent: " + error);
    }

    /**
     * Only the message id is logged; from is not used.
     */
    public void notifyReceivedDeliveryAck(int msgId, GlobalizedNumber from) {
        Log.d(TAG, "delivery ack for message " + msgId);
    }
}
