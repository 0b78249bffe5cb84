/*
 * The handler comes from ArcVoice.register; AsyncMessageManager forwards each audio upload and
 * download result to it, and drops results while none is set.
 */
package com.zenviro.arcvoice;

/**
 * Results of uploadArcAudioFile and downloadArcAudioFile; files are the full paths given to the
 * SDK.
 */
public interface ArcFileEventHandler {
    void onAudioFileUploadSuccess(String toUrl, String fromFile);

    void onAudioFileUploadFailure(String fromFile, ArcError error);

    void onAudioFileDownloadSuccess(String fromUrl, String toFile);

    void onAudioFileDownloadFailure(String fromUrl, String toFile, ArcError error, Exception e);
}
