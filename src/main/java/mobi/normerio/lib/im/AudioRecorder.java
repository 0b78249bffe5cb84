/*
 * Runs one audio recording at a time through a static TiklAudioFileRecorder, keeping the caller's
 * handler and a recording flag until stopRecording clears them. getCurrentRecordingVolume reads
 * from the live recorder and reports 0 when there is none. File length is turned into a duration
 * using the codec's fixed frame size, which the upload path uses to enforce MAX_REC_TIME.
 */
package mobi.normerio.lib.im;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.zenviro.arcvoice.ArcAudioRecorderHandler;
import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.client.VoiceManager;

import java.io.File;

import mobi.normerio.lib.audio.TiklCodec;

public class AudioRecorder {

    private static final String TAG = "AudioRecorder";
    public static final int MIN_REC_TIME = 1;
    /**
     * Upper limit in seconds, checked against getFileDurationSeconds before an audio file is
     * uploaded.
     */
    public static final int MAX_REC_TIME = 30;

    protected static boolean isRecording = false;
    private static TiklAudioFileRecorder tiklAudioFileRecorder;
    private static ArcAudioRecorderHandler audioRecorderHandler;


    public static double getCurrentRecordingVolume() {
        if (tiklAudioFileRecorder != null) {
            return tiklAudioFileRecorder.getRealTimeVolume();
        }
        return 0;
    }

    /**
     * Unmutes the microphone and requests storage before the recorder starts. The handler is kept
     * statically until stopRecording clears it. If anything throws, the handler gets
     * onAudioRecordingFailed with fileKey.
     */
    public static void startRecording(String fileKey,String pcmPath, ArcAudioRecorderHandler audioRecorderHandler) {
        AudioRecorder.audioRecorderHandler = audioRecorderHandler;

        AudioManager audioManager = (AudioManager)VoiceManager.INSTANCE.appLevelContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(false);

        Log.d(TAG, "startRecording requestStorage");
        UrlManager.INSTANCE.requestStorage(2);

        try {
            tiklAudioFileRecorder = new TiklAudioFileRecorder(fileKey,pcmPath, AudioRecorder.audioRecorderHandler);
            tiklAudioFileRecorder.startRecording();
            Log.v(TAG, "Speex Recording To File Started...");
            // Set only after startRecording returns without throwing.
            isRecording = true;

        } catch (Exception e) {
            Log.v(TAG, "Exception while recording.. " + e);

            if (AudioRecorder.audioRecorderHandler != null) {
                AudioRecorder.audioRecorderHandler.onAudioRecordingFailed(fileKey, ArcError.INVALID_FILE);
            }
        }
    }

    public static void stopRecording() {
        // Cleared before stopping, so readers see recording as over even when no recorder exists.
        isRecording = false;
        if (tiklAudioFileRecorder != null)
            tiklAudioFileRecorder.stopRecording();
        Log.v(TAG, "Speex Recorder Stopped...");
        tiklAudioFileRecorder = null;
        audioRecorderHandler = null;
    }

    public static int getFileDurationSeconds(File file) {
        // Integer division truncates: 2980 ms gives 2 seconds, and the -1 for a null file becomes
        // 0.
        return getFileDuration(file) / 1000;
    }

    private static int getFileDuration(File file) {
        if (file == null) {
            return -1;
        }
        long frames;
        int duration = 0;
        try {
            // Duration is number of 38-byte frames * 20 ms
            frames = file.length() / TiklCodec.FRAME_BYTES;
            duration = (int) (frames * 20);
        } catch (Exception e1) {
            duration = 0;
        }
        return duration;
    }
}
