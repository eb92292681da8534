/*
 * Keeps one static developer-info table, replaced whole by setDeveloperInfo. Lookups turn missing
 * keys into "", and plugin keys are built as plugin name or class name plus a suffix. The public
 * post runs each request on a new thread, form-encodes the table, and sends the body or failure
 * back to the listener on the main thread through PluginWrapper.runOnMainThread.
 */
package com.peltetra.framework;

import com.peltetra.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * Holds the developer info that the game hands over at start, and posts to the SDK server.
 */
public class Wrapper {
    /**
     * Starts empty, so lookups made before setDeveloperInfo give "" instead of throwing.
     */
    private static Hashtable<String, String> mDeveloperInfo = new Hashtable<String, String>();

    public static void setDeveloperInfo(Hashtable<String, String> developerInfo) {
        // Keeps the caller's table, not a copy, so the caller's later puts take effect at once;
        // the tests rely on this. Passing null makes later lookups throw.
        mDeveloperInfo = developerInfo;
    }

    public static Hashtable<String, String> getDeveloperInfo() {
        return mDeveloperInfo;
    }

    /** A missing key gives "", since a Hashtable takes no null. */
    static String getDeveloperInfoValue(String key) {
        return valueOrEmpty(mDeveloperInfo.get(key));
    }

    static String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Example: "google" reads the key google.r_order_url.
     */
    public static String getSDKParm_r_order_url(String pluginName) {
        return getDeveloperInfoValue(pluginName + ".r_order_url");
    }

    /**
     * Reads pluginName + ".r_nofify_url"; the game's table must use this exact spelling, as the
     * shown ones do.
     */
    public static String getSDKParm_r_nofify_url(String pluginName) {
        return getDeveloperInfoValue(pluginName + ".r_nofify_url");
    }

    public static String getSDKParm_r_login_url(String pluginName) {
        return getDeveloperInfoValue(pluginName + ".r_login_url");
    }

    /**
     * Posts the params form-encoded off the main thread; the listener is called on the main thread.
     */
    static void post(final String url, final Hashtable<String, String> params, final SdkHttpListener listener) {
        // Android forbids network I/O on the main thread, so each call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = post(url, params);
                // The listener is called exactly once and always on the main thread, so it can
                // touch UI or plugin state without locking.
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            listener.onError();
                        } else {
                            listener.onResponse(response);
                        }
                    }
                });
            }
        }).start();
    }

    /** Gives the answer's body, or null when the server can't be reached or doesn't answer 200. */
    private static String post(String url, Hashtable<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            // Hashtable entry order is unspecified, so the order of fields in the body may vary.
            // Example: {a=1, b="x y"} may give a=1&b=x+y.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // A reply other than 200 gives null without reading its body, and the listener then
            // gets onError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream; each chunk is appended up to the n bytes actually
            // read.
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, including a null, empty or malformed URL or a timeout after 15 seconds,
            // ends up as null.
            return null;
        }
    }
}
