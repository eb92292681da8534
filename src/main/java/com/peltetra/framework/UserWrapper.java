/*
 * Builds the token-check request table, posts it through Wrapper.post to the login URL stored in
 * that same table, and turns the server's JSON reply into a LoginCallbackDataInfo. Callers build
 * with getAccessTokenInfo, send with getAccessToken, and parse the text the listener receives with
 * handlerLoginDataFromServer.
 */
package com.peltetra.framework;

import android.content.Context;

import com.peltetra.Util.SdkHttpListener;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Between the plugins and the SDK server's token check.
 */
public class UserWrapper {

    public static Hashtable<String, String> getAccessTokenInfo(String sdkServerName, String token, String refreshToken,
            String pid, String nickname, String userType, String customData, String loginTime, String sign,
            String platformSdkData, String ext1, String ext2, String ext3) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        // The URL is looked up as sdkServerName + ".r_login_url"; for example "google" reads
        // google.r_login_url. A missing key gives "", and posting to "" fails and calls onError.
        // The URL is also sent as a form field.
        info.put("r_login_url", Wrapper.getSDKParm_r_login_url(sdkServerName));
        // The remaining values pass through valueOrEmpty because a Hashtable takes no null.
        info.put("sdkserver_name", Wrapper.valueOrEmpty(sdkServerName));
        info.put("token", Wrapper.valueOrEmpty(token));
        info.put("refresh_token", Wrapper.valueOrEmpty(refreshToken));
        info.put("pid", Wrapper.valueOrEmpty(pid));
        info.put("nickname", Wrapper.valueOrEmpty(nickname));
        info.put("user_type", Wrapper.valueOrEmpty(userType));
        info.put("custom_data", Wrapper.valueOrEmpty(customData));
        info.put("login_time", Wrapper.valueOrEmpty(loginTime));
        info.put("sign", Wrapper.valueOrEmpty(sign));
        info.put("platform_sdk_data", Wrapper.valueOrEmpty(platformSdkData));
        info.put("ext1", Wrapper.valueOrEmpty(ext1));
        info.put("ext2", Wrapper.valueOrEmpty(ext2));
        info.put("ext3", Wrapper.valueOrEmpty(ext3));
        return info;
    }

    /** Asks the SDK server at the table's r_login_url to check the token. */
    public static void getAccessToken(Context context, Hashtable<String, String> tokenInfo, SdkHttpListener listener) {
        // Reads back the URL that getAccessTokenInfo stored. A table built another way must
        // include this key.
        Wrapper.post(tokenInfo.get("r_login_url"), tokenInfo, listener);
    }

    /** Gives the user when the server said ok, else null. */
    public static LoginCallbackDataInfo handlerLoginDataFromServer(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!"ok".equals(jsonObject.optString("status"))) {
                return null;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            LoginCallbackDataInfo info = new LoginCallbackDataInfo();
            // pid is required, and getString throws when it is missing, which gives null.
            // pid_prefix and user_type fall back to "". Example: data {"pid":"7"} gives pid 7 with
            // the other two empty.
            info.pid = data.getString("pid");
            info.pid_prefix = data.optString("pid_prefix");
            info.user_type = data.optString("user_type");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
