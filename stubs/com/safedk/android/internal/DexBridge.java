// Stand-in for SafeDK's bridge (SafeDK is not served): SafeDK watches ad SDKs from here; nothing
// is watched in this build.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
