/*
 * Android Application subclass. When its base context attaches it installs MultiDex. On create it
 * logs, calls SafeDK's DexBridge hook and then runs the static wrapper, which runs the platform
 * onCreate first, then the Adjust handler, then Firebase initialization with the application
 * context.
 */
package com.unity3d;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.peltetra.framework.AdjustApplicationHandler;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class SDKApplication extends Application {

    public static void safedk_SDKApplication_onCreate_33b2755e5e595eb2d5144af693c22d16(SDKApplication application) {
        application.super$onCreate();

        AdjustApplicationHandler.handler(application);

        FirebaseApp.initializeApp(application.getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so classes in secondary dex files can load before
        // onCreate and its SDK setup run.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/unity3d/SDKApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_SDKApplication_onCreate_33b2755e5e595eb2d5144af693c22d16(this);
    }

    // Lets the static SafeDK wrapper reach Application.onCreate()
    private void super$onCreate() {
        super.onCreate();
    }
}
