/*
 * Base for the plugin tests. It starts one local SDK server per test class, and for each test it
 * builds the developer info a game would hand over, resets the static caches and GoogleWrapper
 * singleton, installs a recording RSDKIAP listener, and creates an activity and plugin. The await
 * helpers pump Robolectric's main looper, because Wrapper.post and the billing callbacks deliver
 * their results there. Pay results collect in payResults until awaitPay takes them.
 */
package com.peltetra.framework;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.peltetra.framework.java.RSDKIAP;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Starts the plugin as a game does, against the SDK server stand-in, and collects what the game is told. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginHarness {
    /**
     * Port 0 lets the system pick a free port, and serverUrl records the one it chose.
     */
    static HttpServer server;
    static String serverUrl;

    /**
     * Entries are "code message". awaitPay removes each one it returns, so a later wait cannot
     * match it again.
     */
    final List<String> payResults = new ArrayList<String>();
    /**
     * Keyed by function name; a later result with the same name replaces the earlier one.
     */
    final Map<String, String> functionResults = new HashMap<String, String>();
    /**
     * Kept so tests can change URLs after start; Wrapper reads this same table.
     */
    Hashtable<String, String> developerInfo;
    Activity activity;
    IAPOnlineGoogle plugin;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start(0);
        serverUrl = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** The developer info a game hands over, plus key, value pairs. */
    void startPlugin(String... keysAndValues) throws Exception {
        developerInfo = new Hashtable<String, String>();
        developerInfo.put("IAPOnlineGoogle.plugin_id", "600001");
        developerInfo.put("IAPOnlineGoogle.plugin_name", "google");
        developerInfo.put("google.r_order_url", serverUrl + "/order");
        developerInfo.put("google.r_nofify_url", serverUrl + "/notify");
        developerInfo.put("google.r_login_url", serverUrl + "/login");
        // Pairs of key then value, for example startPlugin("RMB_Exchange", "2"). An odd count
        // throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            developerInfo.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        restartPlugin();
    }

    /** The game's process starts again: a new activity, a new GoogleWrapper, empty caches. */
    void restartPlugin() throws Exception {
        // Clearing the private singleton through reflection makes the next getInstance build a
        // fresh GoogleWrapper, as a new process would.
        Field instance = GoogleWrapper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        IAPOnlineGoogle.mSkuDetailsList = null;
        IAPOnlineGoogle.mSubsSkuDetailsList = null;
        BillingClient.testPurchasesPaid = false;
        // Set before the plugin is built, so its id and URL lookups find these values.
        Wrapper.setDeveloperInfo(developerInfo);
        // RSDKIAP is a process-wide singleton, so each restart replaces the previous test's
        // listener.
        RSDKIAP.getInstance().setListener(new RSDKIAP.RSDKIAPListener() {
            @Override
            public void onPayResult(int code, String msg) {
                payResults.add(code + " " + msg);
            }

            @Override
            public void onCustomFunctionResult(String functionName, String result) {
                functionResults.put(functionName, result);
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new IAPOnlineGoogle(activity);
        // The plugin reports code 5 once started. Taking that result here keeps it from being
        // matched by later waits.
        awaitPay(5);
    }

    /** Runs the main thread until the game is told the code, and gives that result's message. */
    String awaitPay(final int code) throws InterruptedException {
        final String[] message = {null};
        await("pay result " + code, () -> {
            for (String result : payResults) {
                // Matching "code " with its trailing space means code 1 does not match a "10 ..."
                // entry. Example: "0 Pay Success" with code 0 gives "Pay Success".
                if (result.startsWith(code + " ")) {
                    // Removing during the iteration is safe only because the method returns at
                    // once.
                    payResults.remove(result);
                    message[0] = result.substring(result.indexOf(' ') + 1);
                    return true;
                }
            }
            return false;
        });
        return message[0];
    }

    /** Runs the main thread until done, for ten seconds at most. */
    void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // fail throws an AssertionError, which ends the loop. Its message lists the pay results
        // still waiting.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what + " among " + payResults);
            }
            idle();
        }
    }

    /** Runs the main thread for a while, for what may still come. */
    void settle() throws InterruptedException {
        // Fifty rounds of idle and a 10 ms sleep give at least half a second for late results.
        for (int i = 0; i < 50; i++) {
            idle();
        }
    }

    void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /**
     * Returns a new table each time, because payForProduct may rewrite values in the table it is
     * given.
     */
    static Hashtable<String, String> product(String productId) {
        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("Product_Id", productId);
        product.put("Product_Name", "Gems");
        product.put("Product_Price", "0.99");
        product.put("Product_Count", "1");
        product.put("Role_Id", "role1");
        product.put("Role_Name", "Hero");
        product.put("Server_Id", "s1");
        return product;
    }

    static JSONObject storedRecords() {
        // An absent store reads as an empty object, so length 0 means no stored records.
        JSONObject records = GoogleWrapper.getPurchaseInfoFormSharedPerfences();
        return records == null ? new JSONObject() : records;
    }

    List<Purchase> ownedPurchases(String skuType) throws InterruptedException {
        final List<Purchase> owned = new ArrayList<Purchase>();
        final boolean[] answered = {false};
        // The answer arrives through a callback, so await pumps the main looper until it has been
        // called.
        GoogleWrapper.getInstance().getBillingClient().queryPurchasesAsync(skuType, (result, purchases) -> {
            owned.addAll(purchases);
            answered[0] = true;
        });
        await("owned purchases", () -> answered[0]);
        return owned;
    }

    /** The address of a server that has stopped. */
    static String unreachableUrl() throws Exception {
        // Starts and stops a server on its own port, so connections to that port are refused.
        HttpServer gone = SdkServer.start(0);
        int port = gone.getAddress().getPort();
        gone.stop(0);
        return "http://localhost:" + port;
    }

    /** A paid purchase whose payment notice can't reach the SDK server, so its record stays stored. */
    void payWhileNoticeFails(String productId) throws Exception {
        // The notice post fails, the game gets code 1, and the purchase record stays stored. Both
        // settings are restored afterwards.
        developerInfo.put("google.r_nofify_url", unreachableUrl() + "/notify");
        BillingClient.testPurchasesPaid = true;
        plugin.payForProduct(product(productId));
        awaitPay(1);
        BillingClient.testPurchasesPaid = false;
        developerInfo.put("google.r_nofify_url", serverUrl + "/notify");
    }
}
