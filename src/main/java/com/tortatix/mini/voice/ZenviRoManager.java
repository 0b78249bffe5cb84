/*
 * Wraps the ArcVoice SDK to record, play, upload and download short voice messages, stored as
 * files in one directory, and reports each result to native code. Setup starts in initZenviRo, or
 * later in OnPermissionZenviRoAdded, and needs both phone-state and audio permissions plus a
 * non-empty user id. init then wipes the directory, registers with ArcVoice and keeps a recorder
 * in audioRecorder, after which use_zenviro turns on. The record, play, transfer and volume
 * methods return early while that flag is off. Callers pass bare names, to which the methods add
 * the directory and a ".tmf" or ".pcm" suffix. SDK callbacks note names in static fields and queue
 * the native callbacks on the GL view's event queue.
 */
package com.tortatix.mini.voice;

import android.Manifest;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.zenviro.arcvoice.ArcAudioRecorder;
import com.zenviro.arcvoice.ArcAudioRecorderHandler;
import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.ArcFileEventHandler;
import com.zenviro.arcvoice.ArcRegion;
import com.zenviro.arcvoice.ArcVoice;
import com.zenviro.arcvoice.ArcVoiceEventHandler;
import com.tortatix.mini.kof97.GameApp;
import com.tortatix.mini.kof97.Utils;
import com.tortatix.mini.updateengine.UpdateEngineActivity;

import java.io.File;
import java.util.Map;

public class ZenviRoManager {
    public static final String ARC_APP_ID = "YOUR_ARC_APP_ID";
    public static final String ARC_APP_CREDENTIALS = "YOUR_ARC_APP_CREDENTIALS";
    public static final ArcRegion ARC_REGION = ArcRegion.BEIJING_GAMING;
    public static boolean use_zenviro = false;
    /**
     * Stays null until init finishes. Every recorder call below runs only after use_zenviro is
     * true, which follows a completed init.
     */
    public static ArcAudioRecorder audioRecorder = null;
    public static String myUserId = "";
    public static String audioFileDirectory = UpdateEngineActivity.getAssetsOutDir()+"/zenviro";
    public static String currentRecordingTMFFile = "";
    public static String currentRecordingPCMFile = "";
    public static String currentPlayingFile = "";
    public static String currentUploadFile = "";
    public static String currentDownloadFile = "";
    public static String currentConvertFile = "";
    public static String pcmFilePath = "";
    /**
     * The recorder start callbacks report this field rather than the file the SDK passes, so they
     * name the most recent startRecordingAudio call.
     */
    public static String currentRecordingFileName = "";

    /**
     * Runs only while use_zenviro is false. myUserId is stored before the permission check so
     * OnPermissionZenviRoAdded can finish setup later with the same id.
     */
    public static void initZenviRo(String userId) {
        if (!use_zenviro) {
            myUserId = userId;
            if( Utils.selfPermissionGranted(Manifest.permission.READ_PHONE_STATE)
                    && Utils.selfPermissionGranted(Manifest.permission.RECORD_AUDIO) ){
                android.util.Log.d(TAG, "ZenviRoManager initZenviRo success 1");
                init(myUserId);
                // Every public operation below returns early until this flag is true, so it is set
                // only once init has set up, which it skips for an empty id.
                use_zenviro = !myUserId.equals("");
            }else{
                // Without both permissions the SDK is not touched here. Setup is left to GameApp
                // and to a later OnPermissionZenviRoAdded call.
                GameApp.getApp().doZenviRoInit();
            }
        }
    }

    /**
     * Takes no id and reuses myUserId from initZenviRo. Calling it first means init sees an empty
     * id and voice stays off.
     */
    public static void OnPermissionZenviRoAdded(){
        if (!use_zenviro) {
            if( Utils.selfPermissionGranted(Manifest.permission.READ_PHONE_STATE)
                    && Utils.selfPermissionGranted(Manifest.permission.RECORD_AUDIO) ){
                android.util.Log.d(TAG, "ZenviRoManager initZenviRo success 2");
                // init reads the static myUserId itself, so this relies on initZenviRo having
                // stored the id earlier.
                init(myUserId);
                use_zenviro = !myUserId.equals("");
            }
        }
    }

    /**
     * The userId parameter is not read; the check uses myUserId. With an empty id nothing happens
     * and audioRecorder stays null.
     */
    public static void init(String userId) {
        if ( !myUserId.equals("") ){
            // Removes the whole directory, including files from earlier sessions, before it is
            // created again. File.mkdir creates only the last path level and returns false if the
            // parent is missing.
            cleanAllAudioFiles();
            File fAudioFileDirectory = new File(audioFileDirectory);
            if (!fAudioFileDirectory.exists()) {
                fAudioFileDirectory.mkdir ();
            }
            // Every call event is only logged. onError additionally queues a log line on the GL
            // thread, and nothing here reports it to native code.
            ArcVoiceEventHandler fZenviRoEventsHandler = new ArcVoiceEventHandler() {
                @Override
                public void onRegister() {
                    Log.d("ZenviRoManager", "onRegister");
                }

                @Override
                public void onIncomingCallFromUser(String userId) {
                    Log.d("ZenviRoManager", "onIncomingCallFromUser");
                }

                @Override
                public void onCallConnected() {
                    Log.d("ZenviRoManager", "onCallConnected");
                }

                @Override
                public void onOutgoingCallRinging() {
                    Log.d("ZenviRoManager", "onOutgoingCallRinging");
                }

                @Override
                public void onUserCallNoAnswer(String userId) {
                    Log.d("ZenviRoManager", "onUserCallNoAnswer");
                }

                @Override
                public void onGroupCallNoAnswer(String groupId) {
                    Log.d("ZenviRoManager", "onGroupCallNoAnswer");
                }

                @Override
                public void onCallDisconnected() {
                    Log.d("ZenviRoManager", "onCallDisconnected");
                }

                @Override
                public void onCallStatusUpdate(Map map) {
                    Log.d("ZenviRoManager", "onCallStatusUpdate");
                }

                @Override
                public void onError(ArcError arcError) {
                    Log.d("ZenviRoManager", "onError");
                    GameApp.getApp().mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            android.util.Log.d("ZenviRoManager", "Error "+ arcError.name());
                        }
                    });
                }
            };
            // Each transfer callback turns the SDK's full path into a bare name with getFileName.
            // It then passes status 0 on success or -1 on failure to the native side.
            ArcFileEventHandler fZenviRoFileTransfersEventHandler = new ArcFileEventHandler() {
                @Override
                public void onAudioFileUploadSuccess(String toUrl, String fromFile) {
                    Log.d("ZenviRoManager", "onAudioFileUploadSuccess " +
                            "toUrl: " + toUrl +
                            " fromFile: " + fromFile);
                    // The queued runnable reports this callback's own arguments, so a later callback
                    // that overwrites these static fields first does not change what it reports.
                    onUploadUrl = toUrl;
                    onUploadFileName = getFileName(fromFile);
                    GameApp.getApp().mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            onUploadAudio(getFileName(fromFile),toUrl, 0);
                        }
                    });
                }

                @Override
                public void onAudioFileUploadFailure(String fromFile, ArcError error) {
                    // onUploadUrl is not touched here, so it keeps the previous upload's URL. The
                    // native call gets an empty URL instead.
                    Log.d("ZenviRoManager", "onAudioFileUploadFailure with error: " + error.name());
                    onUploadFileName = getFileName(fromFile);
                    GameApp.getApp().mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            onUploadAudio(getFileName(fromFile),"", -1);
                        }
                    });
                }

                @Override
                public void onAudioFileDownloadSuccess(String fromUrl, String toFile) {
                    Log.d("ZenviRoManager", "onAudioFileDownloadSuccess " +
                            "fromUrl: " + fromUrl +
                            " toFile: " + toFile);
                    onDownloadUrl = fromUrl;
                    onDownloadFileName = getFileName(toFile);
                    GameApp.getApp().mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadAudio(getFileName(toFile),fromUrl, 0);
                        }
                    });
                }

                @Override
                public void onAudioFileDownloadFailure(String fromUrl, String toFile, ArcError error, Exception e) {
                    Log.d("ZenviRoManager", "onAudioMessageReceiveFailure " +
                            "fromUrl : " + fromUrl +
                            " toFile: " + toFile +
                            " with error: " + error.name());
                    onDownloadUrl = fromUrl;
                    onDownloadFileName = getFileName(toFile);
                    // The SDK may pass no exception with the error, so the null check guards the
                    // stack trace print.
                    if (e != null) e.printStackTrace();
                    GameApp.getApp().mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadAudio(getFileName(toFile),fromUrl, -1);
                        }
                    });
                }
            };
            // Registers under myUserId with the event and transfer handlers and gives the SDK
            // audioFileDirectory as its file directory.
            ArcVoice.getInstance().register(GameApp.getApp(), ARC_APP_ID, ARC_APP_CREDENTIALS, ARC_REGION, myUserId,
                    fZenviRoEventsHandler, audioFileDirectory, fZenviRoFileTransfersEventHandler);

            // The start-success and start-failure callbacks ignore their file argument and report
            // currentRecordingFileName. The playback callbacks report the name taken from the
            // SDK's file path.
            ArcAudioRecorderHandler fAudioRecorderEvents = new ArcAudioRecorderHandler() {
                @Override
                public void onAudioRecordingStartSuccess(String file) {
                    GameApp.getApp().mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // currentRecordingFileName is read when the runnable runs, not when
                            // the callback fires. A second startRecordingAudio in between
                            // therefore changes the reported name.
                            onStartRecord(currentRecordingFileName, 0);
                        }
                    });
                }

                @Override
                public void onAudioPlaybackFailed(String file, ArcError error) {
                    Log.d("ZenviRoManager", "onAudioPlaybackFailed ,File: " + file + " with error: " + error.name());
                    onPlayingFileName = getFileName(file);
                    GameApp.getApp().mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            onPlayAudioFinished(getFileName(file), -1);
                        }
                    });
                }

                @Override
                public void onAudioRecordingFailed(String file, ArcError error) {
                    Log.d("ZenviRoManager", "onAudioRecordingFailed ,File: " + file + " ,with error: " + error.name());
                    GameApp.getApp().mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            onStartRecord(currentRecordingFileName, -1);
                        }
                    });
                }

                @Override
                public void onAudioPlaybackFinished(String file, boolean event) {
                    Log.d("ZenviRoManager", "audioPlaybackFinished");
                    onPlayingFileName = getFileName(file);
                    GameApp.getApp().mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            onPlayAudioFinished(getFileName(file), 0);
                        }
                    });
                }
            };
            // Obtained last. All recording, playback and volume methods below call this recorder.
            audioRecorder = ArcVoice.getInstance().getAudioRecorder(fAudioRecorderEvents);
        }
    }
    //do recording
    public static void startRecordingAudio(String strFileName) {
        // Returning here sends no native callback, so the caller hears nothing while voice is off.
        if( use_zenviro != true )
            return;
        // Stored before the instance check so the -2 report below can name the file.
        currentRecordingFileName = strFileName;
        // Status -2 marks a missing SDK instance, apart from the -1 that the recorder's failure
        // callback sends.
        if (ArcVoice.getInstance() == null) {
            GameApp.getApp().mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onStartRecord(currentRecordingFileName, -2);
                }
            });
            return;
        }
        Log.d("ZenviRoManager", "startRecordingAudio,strFileName=" + strFileName);
        // For strFileName "msg1", the recorder writes audioFileDirectory/msg1.tmf and
        // audioFileDirectory/msg1.pcm.
        currentRecordingTMFFile =audioFileDirectory +"/"+ strFileName + ".tmf";
        currentRecordingPCMFile = audioFileDirectory +"/"+ strFileName + ".pcm";
        audioRecorder.startRecordingAudio(currentRecordingTMFFile, currentRecordingPCMFile);
        // Vibrates for 100 ms right after recording is requested, before the SDK confirms the
        // start.
        Vibrator audioRecorderVibrator = (Vibrator)GameApp.getApp().getSystemService(Context.VIBRATOR_SERVICE);
        audioRecorderVibrator.vibrate(100);
        Log.d("ZenviRoManager", "Vibrator 100 ms");
    }

    public static void stopRecordingAudio(){
        if( use_zenviro != true )
            return;
        if (ArcVoice.getInstance() == null) {
            return;
        }
        Log.d("ZenviRoManager", "stopRecordingAudio");
        audioRecorder.stopRecordingAudio();
        // Queued straight after the stop call rather than from an SDK callback, so the native side
        // always gets status 0 here.
        GameApp.getApp().mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                onStopRecord(0);
            }
        });
    }

    public static void playAudioFile(String strFileName){
        if( use_zenviro != true )
            return;
        if (ArcVoice.getInstance() == null) {
            return;
        }
        Log.d("ZenviRoManager", "startPlayingAudioRecording,strFileName=" + strFileName);
        // Plays only the .tmf file. Completion or failure arrives through onAudioPlaybackFinished
        // or onAudioPlaybackFailed, which report the bare name.
        currentPlayingFile = audioFileDirectory + "/" + strFileName + ".tmf";
        audioRecorder.startPlayingAudioRecording(currentPlayingFile);
    }

    public static void uploadRecordAudio(String strFileName){
        if( use_zenviro != true )
            return;
        if (ArcVoice.getInstance() == null) {
            return;
        }
        Log.d("ZenviRoManager", "uploadArcAudioFile,strFileName=" + strFileName);
        currentUploadFile = audioFileDirectory +"/"+ strFileName + ".tmf";
        // The outcome arrives through onAudioFileUploadSuccess, which supplies the remote URL, or
        // through onAudioFileUploadFailure.
        ArcVoice.getInstance().uploadArcAudioFile(currentUploadFile);
    }

    public static void downloadAudio(String strUrlPath,String strFileName){
        if( use_zenviro != true )
            return;
        if (ArcVoice.getInstance() == null) {
            return;
        }
        Log.d("ZenviRoManager", "downloadAudio," +
                "url=" + strUrlPath +
                "," + "strFileName=" + strFileName);
        currentDownloadFile =audioFileDirectory +"/"+ strFileName + ".tmf";
        // Saves the download as name.tmf in the same directory, so playAudioFile(strFileName) can
        // later play it.
        ArcVoice.getInstance().downloadArcAudioFile(strUrlPath, currentDownloadFile);
    }

    /**
     * Strips the directory and the extension, e.g. "/x/zenviro/msg1.tmf" gives "msg1". The input
     * needs a dot after the last slash; otherwise end is below start+1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String getFileName(String pathandname){
        // With no slash, lastIndexOf gives -1 and start+1 is 0, so "msg1.tmf" gives "msg1".
        int start=pathandname.lastIndexOf("/");
        int end=pathandname.lastIndexOf(".");
        return pathandname.substring(start+1,end);
    }

    public static void cleanAllAudioFiles(){
        Log.d("ZenviRoManager", "cleanAllAudioFiles");
        // Deletes the whole directory. init calls this first and then recreates the directory.
        UpdateEngineActivity.RemoveDir(audioFileDirectory);
    }

    public static void cleanPCMFile(String strAudioPath){
        String strCurrentPCMFile =audioFileDirectory +"/"+ strAudioPath + ".pcm";
        Log.d("ZenviRoManager", "cleanPCMFile" + strCurrentPCMFile);
        // Passes the path of a single .pcm file to RemoveDir.
        UpdateEngineActivity.RemoveDir(strCurrentPCMFile);
    }

    public static void cleanTMFFile(String strAudioPath){
        String strCurrentTMFFile =audioFileDirectory +"/"+ strAudioPath + ".tmf";
        Log.d("ZenviRoManager", "cleanPCMFile" + strCurrentTMFFile);
        UpdateEngineActivity.RemoveDir(strCurrentTMFFile);
    }

    /**
     * Scales the recorder's current volume by nMax and rounds up. With nMax 10 and a volume of
     * 0.23, 2.3 becomes 3, so any volume above zero gives at least 1.
     */
    public static int getVolume(int nMax){
        if( use_zenviro != true )
            return 0;
        if (ArcVoice.getInstance() == null) {
            return 0;
        }
        int nResultVolume = 0;
        double nVolume = audioRecorder.getCurrentRecordingVolume();
        // Kept only for the log line below. The return value is computed again with Math.ceil.
        double nResultTmp = nMax*nVolume;
        nResultVolume = (int)Math.ceil(nMax*nVolume);
        Log.d("ZenviRoManager", "volume="+nVolume+
                ",result="+nResultVolume+""+
                ",*="+nResultTmp+""+
                ",ceil="+Math.ceil(nMax*nVolume));
        return nResultVolume;
    }

    public static void setPlayBackVolume(float fValue){
        if( use_zenviro != true )
            return;
        if (ArcVoice.getInstance() == null) {
            return;
        }
        Log.d("ZenviRoManager", "setPlayBackVolume get volume=" + fValue);
        // Clamps the value into 0..1 before passing it to the recorder, e.g. 1.5 becomes 1.0 and
        // -0.2 becomes 0.0.
        if( fValue > 1.0f ) fValue = 1.0f;
        if( fValue < 0.0f ) fValue = 0.0f;
        Log.d("ZenviRoManager", "setPlayBackVolume,set volume=" + fValue);
        audioRecorder.setAudioPlayVolume(fValue);
    }

    //get SDK version
    public static int getZenviRoVersion() {
        return ARC_SDK_VERSION;
    }

    /**
     * Implemented in native code and called only from runnables on the GL view's queue. In this
     * file nIs is 0 for success, -1 for an SDK failure and -2 when no SDK instance exists.
     */
    private static native void onUploadAudio(String strFileName,String strURL,int nIs);
    private static native void onDownloadAudio(String strFileName,String strPath,int nIs);
    private static native void onPlayAudioFinished(String strFileName,int nIs);
    private static native void onStopRecord(int nIs);
    private static native void onStartRecord(String strFileName,int nIs);

    public final static int ARC_SDK_VERSION = 20150303;
    public final static String TAG = "ZenviRoManager";
    /**
     * These four fields and onPlayingFileName are overwritten by the SDK callbacks above with the
     * latest transfer or playback result.
     */
    public static String onUploadUrl = "";
    public static String onUploadFileName = "";
    public static String onDownloadUrl = "";
    public static String onDownloadFileName = "";
    public static String onConvertFileName = "";
    public static String onPlayingFileName = "";
    public static double fSetVolume = 1.0;
}
