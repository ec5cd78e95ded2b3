/*
 * Fetches a URL on a background thread, parses the JSON body with Gson as a SoundCloudUrlTrack,
 * and hands its url field to a listener on the main thread. Any network, I/O or parse failure is
 * logged and yields null, and the listener still receives that null. setListener must be called
 * before execute for the result to be delivered.
 */
package com.mp3.freedownload.musicdownloader.soundcloud;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mp3.freedownload.musicdownloader.bean.SoundCloudUrlTrack;
import com.briteria.framework.log.NLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SCTask extends AsyncTask<String, Integer, String> {

    @Override
    protected String doInBackground(String... urls) {
        return fetchUrl(urls);
    }

    protected String fetchUrl(String... path) {
        // At least one URL argument is required, and only the first one is requested.
        String downloadUrl = requestDownloadUrl(path[0]);
        return downloadUrl;
    }

    @Override
    protected void onPostExecute(String downloadUrl) {
        notifyListener(downloadUrl);
    }

    private String requestDownloadUrl(String path) {
        NLog.log("SCTask", "SCTask.getDownloadUrl");
        HttpURLConnection urlConnection = null;
        BufferedReader buffer = null;
        try {
            StringBuilder sb = new StringBuilder();
            URL url = new URL(path);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 7.0; SM-G610F Build/NRD90M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.111 Mobile Safari/537.36");
            urlConnection.setRequestProperty("Accept-Language", "en-US;q=0.9,en;q=0.8,fr-FR;q=0.7,fr;q=0.6,zh-CN;q=0.5,zh;q=0.4,it;q=0.3");
            urlConnection.setRequestProperty("Accept", "text/javascript, application/javascript, application/ecmascript, application/x-ecmascript, */*; q=0.01");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");

            // Connecting and reading each give up after 8000 ms, which lands in the catch and
            // returns null.
            urlConnection.setConnectTimeout(8000);
            urlConnection.setReadTimeout(8000);


            try {
                InputStream inputStream = urlConnection.getInputStream();
                //将字节流装饰成字符流
                buffer = new BufferedReader(new InputStreamReader(inputStream));
                String temp = null;
                //一行一行的读取数据
                while ((temp = buffer.readLine()) != null) {
                    // Lines are joined without separators. This does not affect JSON parsing,
                    // since newlines there are only whitespace between tokens.
                    sb.append(temp);
                }
            } finally {
                // This runs before parsing, so the reader and connection are released even when
                // reading throws.
                if (buffer != null) {
                    buffer.close();
                }
                //断开连接释放资源
                urlConnection.disconnect();
            }
            Gson gson = new Gson();
            SoundCloudUrlTrack music = gson.fromJson(sb.toString(), SoundCloudUrlTrack.class);
            // A body that is empty, or that parses but lacks a url, falls through to the null
            // return.
            if (music != null && !TextUtils.isEmpty(music.url)) {
                return music.url;
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return null;
    }

    public interface IOnGetDownloadUrlListener {
        void onUrlReady(String url);
    }

    void setListener(IOnGetDownloadUrlListener listener) {
        this.listener = listener;
    }

    protected void notifyListener(String url) {
        // Without a listener, the result is dropped silently.
        if (this.listener != null) {
            listener.onUrlReady(url);
        }
    }

    private IOnGetDownloadUrlListener listener;
}
