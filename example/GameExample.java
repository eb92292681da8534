import android.app.Activity;
import android.os.Looper;

import com.peltetra.framework.GoogleWrapper;
import com.peltetra.framework.IAPOnlineGoogle;
import com.peltetra.framework.ILoginCallback;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.Wrapper;
import com.peltetra.framework.java.RSDKIAP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Hashtable;

/**
 * The game's part, under Robolectric (Android's host here): the app starts from the manifest, and
 * the game hands over its developer info, listens, and uses the payment plugin once for each job.
 * Not a test: with the SDK server stand-in running, the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Running total of callbacks of every kind. Each awaitAnswers call passes the total expected
     * so far, not the count for one step.
     */
    private int answers = 0;

    @Test
    public void play() throws Exception {
        String server = System.getProperty("sdk.server", "http://localhost:18080");
        Hashtable<String, String> developerInfo = new Hashtable<String, String>();
        developerInfo.put("IAPOnlineGoogle.plugin_id", "600001");
        developerInfo.put("IAPOnlineGoogle.plugin_name", "google");
        // Keys start with "google" because the URL getters build pluginName + ".r_order_url" and
        // so on, and plugin_name above is "google".
        developerInfo.put("google.r_order_url", server + "/order");
        developerInfo.put("google.r_nofify_url", server + "/notify");
        developerInfo.put("google.r_login_url", server + "/login");
        // Wrapper keeps this table itself, not a copy, so later puts into developerInfo would be
        // seen by the plugin.
        Wrapper.setDeveloperInfo(developerInfo);
        RSDKIAP.getInstance().setListener(new RSDKIAP.RSDKIAPListener() {
            @Override
            public void onPayResult(int code, String msg) {
                answer("pay result " + code + ": " + msg);
            }

            @Override
            public void onCustomFunctionResult(String functionName, String result) {
                answer(functionName + ": " + result);
            }
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IAPOnlineGoogle plugin = new IAPOnlineGoogle(activity);
        // The first answer comes from the plugin starting up, before any request is made.
        awaitAnswers(1);
        plugin.reqProducts("[\"gem_100\",\"gem_500\"]");
        awaitAnswers(2);
        plugin.reqProductSubs("[\"vip_monthly\"]");
        awaitAnswers(3);

        Hashtable<String, String> gems = new Hashtable<String, String>();
        gems.put("Product_Id", "gem_100");
        gems.put("Product_Name", "100 Gems");
        gems.put("Product_Price", "0.99");
        gems.put("Role_Id", "role1");
        gems.put("Role_Name", "Hero");
        gems.put("Server_Id", "s1");
        System.out.println("pay without Product_Count:");
        // This first attempt leaves out Product_Count; whatever it answers adds one to the total.
        plugin.payForProduct(gems);
        awaitAnswers(4);
        gems.put("Product_Count", "1");
        System.out.println("pay for gem_100 (the store stand-in answers unpaid):");
        plugin.payForProduct(gems);
        awaitAnswers(5);
        // Copies gems as it stands after both payments, including any values payForProduct wrote
        // into it. Changes to vip then leave gems untouched.
        Hashtable<String, String> vip = new Hashtable<String, String>(gems);
        vip.put("Product_Id", "vip_monthly");
        // isSubPay true inside Other marks this payment as a subscription, as ProductTest does.
        vip.put("Other", "{\"isSubPay\":true}");
        System.out.println("subscribe to vip_monthly:");
        plugin.payForProduct(vip);
        awaitAnswers(6);

        System.out.println("resend lost orders (none here)");
        plugin.handleReissue();
        GoogleWrapper.getInstance().getAccessToken(new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                answer("access token " + code + ": " + msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                answer("access token failed " + code + ": " + msg);
            }
        });
        // The token callbacks go through answer too, so they raise the same total.
        awaitAnswers(7);

        plugin.setDebugMode(true);
        System.out.println("plugin " + plugin.getPluginId() + ", version " + plugin.getPluginVersion()
                + ", SDK version " + plugin.getSDKVersion() + ", order id " + plugin.getOrderId());
        // Calls onDestroy on every IActivityCallback registered with PluginWrapper.
        PluginWrapper.onDestroy();
        System.out.println("activity destroyed");
    }

    private void answer(String text) {
        answers++;
        System.out.println("  game got " + text);
    }

    /** Runs the main thread until the game has that many answers, for ten seconds at most. */
    private void awaitAnswers(int count) throws InterruptedException {
        // The loop ends when the total is reached or ten seconds pass. A timeout does not fail, so
        // the example simply goes on to its next step.
        for (long end = System.currentTimeMillis() + 10000; answers < count && System.currentTimeMillis() < end; ) {
            // Wrapper.post hands its answers to the main looper, so they reach the listener only
            // when idle runs queued tasks. The sleep gives the network thread time.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
