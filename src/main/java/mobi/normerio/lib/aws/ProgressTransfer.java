/*
 * Moves files over plain HttpURLConnection. uploadObject streams a local file as a PUT body and
 * reports whether the status was 2xx. downloadObject streams a GET body into a local file. Both
 * share open, which sets the timeouts, and copy, and both always disconnect in a finally block,
 * whatever the outcome. I/O errors are passed to the caller as IOException.
 */
package mobi.normerio.lib.aws;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP transfers of media files to and from the storage slots the control server hands out.
 */
public class ProgressTransfer {
    private static final String TAG = "ProgressTransfer";
    /**
     * Without these timeouts, a store that stalls would block the calling thread with no limit.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 20000;

    /**
     * PUTs the file to url; true when the store answered 2xx.
     */
    public static boolean uploadObject(String url, String srcPath) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            // Closed in the finally block below, even when writing the body fails.
            InputStream in = new FileInputStream(srcPath);
            try {
                OutputStream out = conn.getOutputStream();
                copy(in, out);
                // Closing the request body ends the PUT before the status is read.
                out.close();
            } finally {
                in.close();
            }
            // Waits for the store's status line. Example: 200 or 204 give true, 403 gives false.
            int code = conn.getResponseCode();
            Log.d(TAG, "upload " + srcPath + " -> " + url + ": " + code);
            return code / 100 == 2;
        } finally {
            // Frees the connection on every path, including exceptions.
            conn.disconnect();
        }
    }

    /**
     * GETs url into destPath. An HTTP 404 comes out of getInputStream as FileNotFoundException.
     */
    public static boolean downloadObject(String url, String destPath) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            // An error status throws here, before destPath is opened, so no file is created for
            // it.
            InputStream in = conn.getInputStream();
            try {
                // FileOutputStream truncates an existing file at destPath.
                OutputStream out = new FileOutputStream(destPath);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            Log.d(TAG, "downloaded " + url + " -> " + destPath);
            // Every path that does not throw returns true.
            return true;
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at end of stream. Every positive count is written as is.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
