/*
 * The app passes an implementation to ArcVoice.getAudioRecorder; AsyncMessageManager also uses it
 * to report a refused second recording with the file path it was given.
 */
package com.zenviro.arcvoice;

/**
 * Recording and playback events; file is the full path the recorder or player was given.
 */
public interface ArcAudioRecorderHandler {
    void onAudioRecordingStartSuccess(String file);

    void onAudioRecordingFailed(String file, ArcError error);

    void onAudioPlaybackFailed(String file, ArcError error);

    /**
     * event is true when the file was played to its end, false when playback was stopped.
     */
    void onAudioPlaybackFinished(String file, boolean event);
}
