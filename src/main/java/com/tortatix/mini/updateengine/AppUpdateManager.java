/*
 * Fetches three JSON metadata files over HTTP and keeps what they contain in static fields that
 * the rest of the app reads. TestHttpAddress reads the base URL from a string resource, then
 * starts three separate asynchronous requests. Each request's listener parses its reply into the
 * shared maps, or into the server version code and APK URL. The requests finish in no fixed order,
 * so getServersUpdate, getServersVersion and hasNewVersion report false until the matching reply
 * has been parsed. checkServerVersion then uses the version map to accept or reject a local file
 * by its MD5 and SHA-1 digests.
 */
package com.tortatix.mini.updateengine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.tortatix.mini.kof97.GameApp;
import com.tortatix.mini.kof97.SystemUIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateManager {

    private static String TAG = "AppUpdateManager";
    /**
     * Default base URL; RequestGetForceUpdateInfo overwrites it from a string resource, and it
     * becomes the prefix of the fallback APK URL.
     */
    public static String UPDATE_URL = "http://autopatch.example/kof97/android/forcedupdate/";
    public static String VER_NAME = "/ver.json";
    /**
     * Download address that AppUpdateService reads. It is replaced first by the resource-built URL
     * and then by the apkurl field of the server reply.
     */
    public static String m_APKURL = "http://autopatch.example/kof97/android/forcedupdate/kof97.apk";
    /**
     * Folder name that AppUpdateService creates under the app's files directory to hold the
     * downloaded APK.
     */
    public static String m_DownloadDir = "gameapk";

    /**
     * Set to -1 when the version request starts and when its reply cannot be parsed. Any other
     * value means a usable server version code has been received.
     */
    private static int m_ServerVersion;
    private static int m_LocalVersion;



    /**
     * Maps the lowercase MD5 hex of an accepted file to its lowercase SHA-1 hex; filled from
     * serverversion.meta.
     */
    public static HashMap<String, String> serverVersionList = new HashMap<String, String>();
    public static HashMap<String, String> serverUpdateNameList = new HashMap<String, String>();
    public static HashMap<String, String> serverUpdateIdList = new HashMap<String, String>();
    /**
     * Only the last array element's updatetip survives, because each loop pass overwrites it.
     */
    public static String updatetip = "";
    /**
     * Base URL to which the .meta file names are appended. TestHttpAddress assigns it before
     * starting the requests that depend on it.
     */
    public static String m_serverversion_Url = "";

    /**
     * 请求服务器上的更新和版本信息
     */
    public static void TestHttpAddress(Context context)
    {
        // Must be set before the two .meta requests below, because both build their URLs from it.
        m_serverversion_Url = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("serverversion_ledosoft_url", "string"));
        RequestGetServerUpdateInfo();
        RequestGetSerververSionInfo();
        RequestGetForceUpdateInfo();
    }

    public static void RequestGetServerUpdateInfo() {
        // Cleared before the request so stale entries do not survive; getServersUpdate reports
        // false until the reply is parsed.
        serverUpdateNameList.clear();
        serverUpdateIdList.clear();
        String strServerUpdateFileUrl = m_serverversion_Url + "serverupdate.meta";
        RequestGetInfo(strServerUpdateFileUrl, new KnightNetTaskListener() {

            @Override
            public void onNetInterrupt() {
            }

            @Override
            public String getResult(String strResult) {
                HandleRecServersUpdate(strResult);
                return null;
            }
        });
    }

    /**
     * Every element needs the keys name, value, nameid, idvalue and updatetip. A missing key stops
     * the loop at that element but keeps the entries already added. Invalid JSON leaves the maps
     * empty. checkGame runs in every case.
     */
    public static void HandleRecServersUpdate(String strValue) {
        try {
            JSONArray jsonlist = new JSONArray(strValue);
            if (jsonlist != null && jsonlist.length() > 0) {
                try {
                    for (int i = 0; i < jsonlist.length(); i++) {
                        JSONObject jsonobject = jsonlist.getJSONObject(i);
                        String strName = jsonobject.getString("name");
                        String strNameValue = jsonobject.getString("value");
                        String strNameId = jsonobject.getString("nameid");
                        String strIdValue = jsonobject.getString("idvalue");
                        serverUpdateNameList.put(strName,strNameValue);
                        serverUpdateIdList.put(strNameId,strIdValue);
                        updatetip = jsonobject.getString("updatetip");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkGame();
    }

    /**
     * 获取服务器上的服务器版本验证的信息
     */
    public static void RequestGetSerververSionInfo() {
        serverVersionList.clear();
        String strServerVersionFileUrl = m_serverversion_Url + "serverversion.meta";
        RequestGetInfo(strServerVersionFileUrl, new KnightNetTaskListener() {

            @Override
            public void onNetInterrupt() {
            }

            @Override
            public String getResult(String strResult) {
                HandleRecServersVersion(strResult);
                return null;
            }
        });
    }

    /**
     * 解析服务器上的服务器版本验证的信息
     *
     * */
    public static void HandleRecServersVersion(String strValue) {
        try {
            JSONArray jsonlist = new JSONArray(strValue);
            if (jsonlist != null && jsonlist.length() > 0) {
                try {
                    for (int i = 0; i < jsonlist.length(); i++) {
                        JSONObject jsonobject = jsonlist.getJSONObject(i);
                        String strVersion = jsonobject.getString("version");
                        String strLastVersion = jsonobject.getString("lastversion");
                        // Both sides are lowercased so that lookups match the lowercase hex
                        // produced by convertHashToString.
                        serverVersionList.put(strVersion.toLowerCase(), strLastVersion.toLowerCase());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param strUrl
     *            url地址
     * @param listener
     *            获取内容后，回调函数
     */
    public static void RequestGetInfo(String strUrl, KnightNetTaskListener listener) {
        JSONObject tmpJsonObject = new JSONObject();

        // Uses the thread-pool executor so the three requests started by TestHttpAddress can run
        // in parallel instead of queuing on AsyncTask's serial default executor. The body argument
        // is the empty object text "{}".
        new KnightAsyncHttpGetTask(strUrl, tmpJsonObject.toString(), listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void RequestGetForceUpdateInfo() {
        // Reset so that hasNewVersion returns false until this new reply is parsed.
        m_ServerVersion = -1;

        final String update_ledosoft_url = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("update_ledosoft_url", "string"));
        String m_VersionFile =GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("verfile_name", "string"));

        UPDATE_URL = update_ledosoft_url;
        // Provisional APK URL; HandleRecServerVersion replaces it with the apkurl value from the
        // reply.
        m_APKURL = UPDATE_URL + m_VersionFile;
        String strServerVersionFileUrl = update_ledosoft_url + m_VersionFile;
        RequestGetInfo(strServerVersionFileUrl, new KnightNetTaskListener() {
            @Override
            public void onNetInterrupt() {
            }

            @Override
            public String getResult(String strResult) {
                // Reassigned before parsing so the fallback APK URL built in
                // HandleRecServerVersion uses this base.
                UPDATE_URL = update_ledosoft_url;
                HandleRecServerVersion(strResult);
                return null;
            }
        });
    }

    /**
     * Reads only the first array element. Example: [{"verCode":"42","apkurl":"..."}] sets
     * m_ServerVersion to 42. If verCode is missing or not a number, or apkurl is missing, the
     * version becomes -1 and the APK URL becomes UPDATE_URL plus the apkName resource. An empty
     * array or invalid JSON leaves both fields unchanged.
     */
    public static void HandleRecServerVersion(String strValue) {
        try {
            JSONArray jsonlist = new JSONArray(strValue);
            if (jsonlist != null && jsonlist.length() > 0) {
                JSONObject jsonobject = jsonlist.getJSONObject(0);
                try {
                    String verCode = jsonobject.getString("verCode");
                    m_ServerVersion = Integer.parseInt(verCode);
                    m_APKURL = jsonobject.getString("apkurl");
                } catch (Exception e) {
                    e.printStackTrace();
                    m_ServerVersion = -1;
                    m_APKURL = UPDATE_URL + GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("apkName", "string"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean getServerVersion() { // 服务器未获取到数据时，异步操作，UI上不能及时更新
        if (m_ServerVersion != -1) {
            return true;
        }

        return false;
    }

    /**
     * 是否已经获取到serverVersion
     *
     * @return 是否获取到serverVersion
     */
    public static boolean getServersVersion() {
        if (serverVersionList.size() > 0)
            return true;

        return false;
    }

    /**
     * Returns false while the version map is empty, and true when the file does not exist.
     * Otherwise it returns true only when the file's MD5 hex is a key whose value equals the
     * file's SHA-1 hex. Any read or digest error yields false.
     */
    public static boolean checkServerVersion(String fullFileName) {
        if (serverVersionList.size() <= 0) {
            return false;
        }

        File file = new File(fullFileName);
        if (!file.exists())
            return true;

        FileInputStream in = null;

        try
        {
            byte buffer[] = new byte[1024];
            int len = 0;
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
            in = new FileInputStream(fullFileName);

            // Both digests are fed from the same pass, so the file is read only once.
            while ((len = in.read(buffer, 0, 1024)) != -1)
            {
                md5Digest.update(buffer, 0, len);
                sha1Digest.update(buffer, 0, len);
            }
            String md5Hash = convertHashToString(md5Digest.digest());
            String sha1Hash = convertHashToString(sha1Digest.digest());
            if (serverVersionList.containsKey(md5Hash))
            {
                String strversion = serverVersionList.get(md5Hash);
                return strversion.equals(sha1Hash);
            }
            else
                return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            SystemUIUtil.closeQuietly(in);
        }
    }

    private static String convertHashToString(byte[] md5Bytes)
    {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++)
        {
            // Adding 0x100 turns every byte into three hex digits, and substring(1) drops the
            // leading 1 while keeping the zero pad. Example: byte 0x0A gives 0x10A, then "10a",
            // then "0a".
            returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal.toLowerCase();
    }

    /**
     * 是否已经获取到serverUpdate
     *
     * @return 是否获取到serverUpdate
     */
    public static boolean getServersUpdate() {
        if (serverUpdateNameList.size() > 0)
            return true;

        return false;
    }

    /**
     * Caches the installed versionCode and returns it, or 0 if the package lookup throws.
     */
    public static int LocalVersion(Context context) {
        try{
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            m_LocalVersion = pi.versionCode;
        } catch (Exception e) {
            m_LocalVersion = 0;
            e.printStackTrace();
        }

        return m_LocalVersion;
    }

    public static boolean getLocalVersion(Context context) {
        try{
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            // On failure the previously cached value is kept.
            m_LocalVersion = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Example: server 42 and local 41 gives true. While m_ServerVersion is -1 the result is false.
     */
    public static boolean hasNewVersion(Context context) {
        boolean result = getLocalVersion(context);
        result = getServerVersion() && result;
        return result && m_ServerVersion > m_LocalVersion;
    }

    public static void checkGame() {
    }

    /**
     * When run, closes the game activity and then ends the whole process.
     */
    static Runnable m_ranGameRunnable = new Runnable() {

        @Override
        public void run() {
            GameApp.getApp().finish();
            System.exit(0);
        }
    };

    public static boolean checkGame1() {
        return false;
    }

    public static boolean checkGame2() {
        return false;
    }
}
