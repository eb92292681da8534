package com.peltetra.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * What the plugins share: their ids from the developer info, the main thread, and the game's
 * activity events.
 */
public class PluginWrapper {
    private static final List<IActivityCallback> mActivityCallbacks = new ArrayList<IActivityCallback>();

    public static String getSuportPluginId(String className) {
        return Wrapper.getDeveloperInfoValue(className + ".plugin_id");
    }

    public static String getSuportPluginname(String className) {
        return Wrapper.getDeveloperInfoValue(className + ".plugin_name");
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void setActivityCallback(IActivityCallback callback) {
        mActivityCallbacks.add(callback);
    }

    /** The game's activity calls this when it is destroyed. */
    public static void onDestroy() {
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onDestroy();
        }
    }
}
