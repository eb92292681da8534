/*
 * An eagerly created singleton that reads platform settings from Wrapper's current developer info
 * on each call.
 */
package com.peltetra.framework.controller.impl;

import com.peltetra.framework.Wrapper;

/**
 * The game's platform settings from the developer info.
 */
public class RSDKPlatform {
    private static final RSDKPlatform mInstance = new RSDKPlatform();

    public static RSDKPlatform getInstance() {
        return mInstance;
    }

    public String getSubAppId() {
        String subAppId = Wrapper.getDeveloperInfo().get("sub_app_id");
        // A missing sub_app_id gives "".
        return subAppId == null ? "" : subAppId;
    }
}
