/*
 * Lets Robolectric start the application named in the manifest and checks, through log lines
 * captured by ShadowLog, that SDKApplication runs and that MultiDex and Firebase report their
 * setup. It also checks that resuming an activity reaches Adjust.
 */
package com.unity3d;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKApplicationTest {

    @Test
    public void androidStartsTheGameApplicationFromTheManifest() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof SDKApplication);
        assertTrue(logged("MultiDex", "install done"));
        assertTrue(logged("FirebaseApp", "FirebaseApp initialization successful"));

        Robolectric.buildActivity(Activity.class).setup();
        // The game never gave Adjust its config here, so Adjust says that it can't resume a session.
        assertTrue(logged("Adjust", "can't perform onResume"));
    }

    /**
     * Returns true when any entry under the tag contains the text, so a logged message may carry
     * more around it.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(msg)) {
                return true;
            }
        }
        return false;
    }
}
