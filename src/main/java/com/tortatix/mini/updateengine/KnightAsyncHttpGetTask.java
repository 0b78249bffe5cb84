/*
 * Fetches a URL's body as text with one GET on the AsyncTask background thread, then hands it to a
 * KnightNetTaskListener on the UI thread. doInBackground turns every failure into null, and
 * onPostExecute treats null as the only signal to call onNetInterrupt instead of getResult.
 */
package com.tortatix.mini.updateengine;

import android.os.AsyncTask;

import com.tortatix.mini.kof97.SystemUIUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程里以 GET 请求 url, 在 UI 线程里把结果交给监听者
 */
public class KnightAsyncHttpGetTask extends AsyncTask<Void, Void, String> {

    private String m_strUrl;
    private KnightNetTaskListener m_Listener;

    public KnightAsyncHttpGetTask(String strUrl, String jsonParams, KnightNetTaskListener listener) {
        m_strUrl = strUrl;
        m_Listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(m_strUrl).openConnection();
            // Ten seconds to connect and twenty to wait for data; either timeout throws, lands in
            // the catch below and yields null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            is = conn.getInputStream();
            return SystemUIUtil.readString(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, closing the stream before the connection is released.
            SystemUIUtil.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String strResult) {
        // A 200 response with an empty body reads as "" rather than null, so it goes to getResult.
        if (strResult == null) {
            m_Listener.onNetInterrupt();
        } else {
            m_Listener.getResult(strResult);
        }
    }
}
