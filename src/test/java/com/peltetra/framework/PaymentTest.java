/*
 * Runs IAPOnlineGoogle.payForProduct through PluginHarness against the local SDK server and sets
 * the store's outcome with BillingClient.testPurchasesPaid. Each test checks the pay code and
 * message the game receives. In these tests, code 0 is success, 1 a failed server step, 2 an
 * unpaid purchase, 3 no network and 4 missing fields. The last test checks the access-token
 * callback.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Hashtable;

import sdkserver.SdkServer;

public class PaymentTest extends PluginHarness {

    @Test
    public void paidConsumableIsConsumedVerifiedAndReportedWithTheServersOrderId() throws Exception {
        startPlugin();
        BillingClient.testPurchasesPaid = true;
        plugin.payForProduct(product("gem_100"));

        JSONObject result = new JSONObject(awaitPay(0));
        // The plugin stores the server's order id in the package-named preferences under
        // RSDKOrderId. The reported game_order_id must match it.
        String serverOrderId = activity.getSharedPreferences(activity.getPackageName(), 0).getString("RSDKOrderId", "");
        assertEquals(0, result.getInt("code"));
        assertEquals(serverOrderId, result.getJSONObject("msg").getString("game_order_id"));
        // After a verified consumable payment the item is no longer owned and no purchase record
        // remains stored.
        assertTrue(ownedPurchases(BillingClient.SkuType.INAPP).isEmpty());
        assertEquals(0, storedRecords().length());
    }

    @Test
    public void unpaidPurchaseIsUserCanceled() throws Exception {
        startPlugin();
        plugin.payForProduct(product("gem_100"));
        assertEquals("user canceled", awaitPay(2));
    }

    @Test
    public void checksBeforeThePurchaseFail() throws Exception {
        startPlugin();
        Hashtable<String, String> noRole = product("gem_100");
        noRole.remove("Role_Id");
        plugin.payForProduct(noRole);
        assertEquals("something is null", awaitPay(4));

        // This takes effect without a restart because Wrapper holds developerInfo itself. The
        // order post then fails and reports code 1.
        developerInfo.put("google.r_order_url", unreachableUrl() + "/order");
        plugin.payForProduct(product("gem_100"));
        assertEquals("getPayOrderId onError", awaitPay(1));

        // With no active network the payment stops with code 3.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        plugin.payForProduct(product("gem_100"));
        assertEquals("Network not available!", awaitPay(3));
    }

    @Test
    public void refusedPaymentNoticeIsReportedAndItsRecordStays() throws Exception {
        startPlugin();
        // A second server that knows nothing of orders made through the first one, so it refuses
        // the notice as an unknown order. The purchase record stays stored for resending.
        HttpServer otherServer = SdkServer.start(0);
        developerInfo.put("google.r_nofify_url", "http://localhost:" + otherServer.getAddress().getPort() + "/notify");
        BillingClient.testPurchasesPaid = true;
        plugin.payForProduct(product("gem_100"));

        JSONObject result = new JSONObject(awaitPay(1));
        // Stopped only after the result has arrived, so the notice could still reach it.
        otherServer.stop(0);
        assertEquals(2, result.getInt("code"));
        assertTrue(result.getJSONObject("msg").getString("reason").startsWith("unknown order"));
        assertEquals(1, storedRecords().length());
    }

    @Test
    public void amountIsCountTimesPriceTimesExchangeWithFloors() throws Exception {
        // Sets RMB_Exchange to 2. The plugin rewrites the caller's own table, raising count "0" to
        // "1" and price "0.001" to "0.02". The purchase is unpaid, so code 2 follows.
        startPlugin("RMB_Exchange", "2");
        Hashtable<String, String> product = product("gem_100");
        product.put("Product_Count", "0");
        product.put("Product_Price", "0.001");
        plugin.payForProduct(product);
        awaitPay(2);
        assertEquals("0.02", product.get("Product_Price"));
        assertEquals("1", product.get("Product_Count"));
    }

    @Test
    public void accessTokenCheckFailsForTheEmptyToken() throws Exception {
        startPlugin();
        final String[] failed = {null};
        GoogleWrapper.getInstance().getAccessToken(new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                failed[0] = "success " + code;
            }

            @Override
            public void onFailed(int code, String msg) {
                failed[0] = code + " " + msg;
            }
        });
        // The plugin never logged in, so the token is empty. The check is expected to call
        // onFailed with code 5.
        await("token check", () -> failed[0] != null);
        assertEquals("5 getAccessToken error", failed[0]);
    }
}
