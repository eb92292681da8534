/*
 * Server-confirmed user from a token check. toString renders it as JSON.
 */
package com.peltetra.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's answer to a token check.
 */
public class LoginCallbackDataInfo {
    public String pid;
    public String pid_prefix;
    public String user_type;

    @Override
    public String toString() {
        try {
            // org.json leaves a key out when it is put with a null value, so unset fields are
            // simply missing.
            return new JSONObject().put("pid", pid).put("pid_prefix", pid_prefix).put("user_type", user_type).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
