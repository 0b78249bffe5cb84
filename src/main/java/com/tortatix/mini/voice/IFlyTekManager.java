/*
 * Holds static settings for a speech recognizer: a user id, a PCM file name and path, a result
 * string and two flags. The audio directory is fixed when the class loads. The methods shown do no
 * work, except that splitBuffer returns a new empty list, readFileFromPath returns null and
 * getIFlyTekVersion returns a constant.
 */
package com.tortatix.mini.voice;

import com.tortatix.mini.updateengine.UpdateEngineActivity;

import java.util.ArrayList;

public class IFlyTekManager {
    public static String TAG = "IFlyTekManager";
    public static String myUserId = "";
    public static String pcmFileName = "";
    /**
     * Evaluated once, when the class loads. It names the same directory as
     * ZenviRoManager.audioFileDirectory.
     */
    public static String audioFileDirectory = UpdateEngineActivity.getAssetsOutDir()+"/zenviro";
    /**
     * Static initializers run in textual order, so audioFileDirectory is already set here and this
     * is that directory plus a trailing slash.
     */
    public static String pcmFilePath = audioFileDirectory+"/";
    public static String strResult = "";
    public static boolean iflytek_init = false;
    public static boolean use_iflytek = false;

    public static ArrayList<byte[]> splitBuffer(byte[] pBuffer, int size, int tagSize) {
        return new ArrayList<byte[]>();
    }

    public static void startVoiceRecognize(String strFileName){
    }

    public static byte[] readFileFromPath(String strPathName){
        return null;
    }

    public static void writeAudio(ArrayList<byte[]> array) {
    }

    public static void InitSpeech(){
    }

    private static native void onRecognize(String strWord,String strVoiceFileName,int nIs);

    public static void setParam() {
    }

    public static void initIFlyTek() {
    }
    //get SDK version
    public static int getIFlyTekVersion() {
        // IFLYTEK_SDK_VERSION is a compile-time constant, so declaring it below this method has no
        // effect on the value returned.
        return IFLYTEK_SDK_VERSION;
    }
    public static void OnPermissionIFlyTekAdded(){
    }
    public final static int IFLYTEK_SDK_VERSION = 20150103;
}
