/*
 * Singleton facade over the SDK's managers. register first hands the file directory and file
 * handler to AsyncMessageManager, then initialises VoiceManager. Recording goes through
 * ArcAudioRecorder, and each upload or download runs as a task on BackgroundRunner, with its
 * result reaching the ArcFileEventHandler given to register.
 */
package com.zenviro.arcvoice;

import android.content.Context;

import com.zenviro.arcvoice.client.AsyncMessageManager;
import com.zenviro.arcvoice.client.VoiceManager;

import mobi.normerio.lib.im.DirectMediaReceiver;
import mobi.normerio.lib.im.DirectMediaSender;
import mobi.normerio.lib.system.BackgroundRunner;
import mobi.normerio.lib.wire.control.ChatMessage;

/**
 * The SDK's entry point for the app. Every call returns at once; results arrive on the handlers
 * given to register and getAudioRecorder.
 */
public class ArcVoice {
    /**
     * Created when the class loads, so getInstance needs no locking and always returns the same
     * object.
     */
    private static final ArcVoice instance = new ArcVoice();

    private ArcVoice() {}

    public static ArcVoice getInstance() {
        return instance;
    }

    /**
     * Files are kept in fileDirectory, and upload/download results go to fileEventHandler.
     * onRegister follows once the server has acknowledged the registration.
     */
    public void register(Context context, String appId, String appCredentials, ArcRegion region, String userId,
                         ArcVoiceEventHandler eventHandler, String fileDirectory, ArcFileEventHandler fileEventHandler) {
        // Puts the file handler in place before VoiceManager.init runs.
        AsyncMessageManager.INSTANCE.setFileHandler(fileDirectory, fileEventHandler);
        // The application context is passed instead of the caller's, so an activity handed in here
        // is not held for the SDK's lifetime.
        VoiceManager.INSTANCE.init(context.getApplicationContext(), appId, appCredentials, region, userId, null, eventHandler);
    }

    public ArcAudioRecorder getAudioRecorder(ArcAudioRecorderHandler audioRecorderHandler) {
        return ArcAudioRecorder.getInstance(audioRecorderHandler);
    }

    public void uploadArcAudioFile(String filePath) {
        BackgroundRunner.run(new DirectMediaSender(filePath));
    }

    /**
     * The file is written exactly at destPath.
     */
    public void downloadArcAudioFile(String url, String destPath) {
        BackgroundRunner.run(new DirectMediaReceiver(url, destPath, ChatMessage.MediaType.VOICE_SPEEX));
    }
}
