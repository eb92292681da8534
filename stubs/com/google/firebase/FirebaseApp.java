// Stand-in for Firebase's FirebaseApp: the real one needs a tree of AARs and their resources. It
// keeps one app for the process and logs its start, and does nothing more.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp mDefaultApp;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (mDefaultApp == null) {
            mDefaultApp = new FirebaseApp();
        }
        Log.i("FirebaseApp", "FirebaseApp initialization successful");
        return mDefaultApp;
    }
}
