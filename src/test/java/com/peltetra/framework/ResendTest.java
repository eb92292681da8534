/*
 * Checks how the plugin resends purchases whose payment notice did not reach the SDK server. A
 * record left by payWhileNoticeFails shows up in storedRecords. handleReissue, a new payment or a
 * restart should report that record with code 100 through awaitPay(0) and then empty the store.
 * The tests read a cancel message from awaitPay(2). The developer-info keys
 * google_reissue_dialog_show and google_reissue_in_init switch off the warning dialog and the
 * resend at start. buyWithoutConsuming leaves a paid purchase in the stub store that no one
 * consumes, like a game that stopped between buying and consuming.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.peltetra.Util.SdkHttpListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class ResendTest extends PluginHarness {

    @Test
    public void handleReissueResendsAStoredRecord() throws Exception {
        startPlugin();
        payWhileNoticeFails("gem_100");
        assertEquals(1, storedRecords().length());

        plugin.handleReissue();
        // The resend is reported as a pay result whose JSON has code 100, and once it is reported
        // the stored record is gone.
        assertEquals(100, new JSONObject(awaitPay(0)).getInt("code"));
        assertEquals(0, storedRecords().length());
    }

    @Test
    public void paymentAfterALostOneAsksFirst() throws Exception {
        startPlugin();
        payWhileNoticeFails("gem_100");
        // This is a second payment while a record is still stored, so the plugin is expected to
        // warn with a dialog before going on.
        plugin.payForProduct(product("gem_100"));
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You haven't got the items you bought last time,still continue to purchase?",
                shadowOf(dialog).getMessage().toString());
        // The dialog must use the plugin's own style, looked up by name at run time, so a renamed
        // plugin_google_rstyles resource shows up here.
        assertEquals(activity.getResources().getIdentifier("plugin_google_rstyles", "style", activity.getPackageName()),
                ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        // The negative button cancels this payment with its own message and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("User cancel because last purchase was fail", awaitPay(2));
        assertFalse(dialog.isShowing());
        awaitPay(0); // the stored record is resent while the dialog shows

        payWhileNoticeFails("gem_100");
        plugin.payForProduct(product("gem_100"));
        settle();
        // The positive button goes on to the stub store, which is unpaid by default and ends the
        // flow as USER_CANCELED; the plugin reports that as "user canceled".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("user canceled", awaitPay(2));
        awaitPay(0);
    }

    @Test
    public void paymentAfterALostOneGoesOnWhenTheDialogIsOff() throws Exception {
        // With the dialog off, the payment goes straight to the stub store, which cancels it, and
        // no dialog is ever built.
        startPlugin("google_reissue_dialog_show", "false");
        payWhileNoticeFails("gem_100");
        plugin.payForProduct(product("gem_100"));
        assertEquals("user canceled", awaitPay(2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        awaitPay(0); // the stored record is resent too
    }

    @Test
    public void startResendsAndConsumesUnlessTurnedOff() throws Exception {
        // Resend at start is off for the first start, so both the stored record and the unconsumed
        // purchase must survive the restart below.
        startPlugin("google_reissue_in_init", "false");
        payWhileNoticeFails("gem_100");
        String storedOrderId = storedRecords().keys().next();
        String ownedOrderId = buyWithoutConsuming("gem_500");

        restartPlugin();
        settle();
        // No result may name a game order while the resend is off; the failure message shows
        // everything reported so far.
        assertFalse(payResults.toString(), payResults.toString().contains("game_order_id"));
        assertEquals(1, storedRecords().length());
        assertEquals(1, ownedPurchases(BillingClient.SkuType.INAPP).size());

        // With the key removed, the start resends again, and both the stored record and the owned
        // purchase come back with code 100 in either order, hence the set.
        developerInfo.remove("google_reissue_in_init");
        restartPlugin();
        Set<String> reported = new HashSet<String>();
        for (int i = 0; i < 2; i++) {
            JSONObject result = new JSONObject(awaitPay(0));
            assertEquals(100, result.getInt("code"));
            reported.add(result.getJSONObject("msg").getString("game_order_id"));
        }
        assertEquals(new HashSet<String>(Arrays.asList(storedOrderId, ownedOrderId)), reported);
        assertEquals(0, storedRecords().length());
        // The owned purchase was consumed, so the stub store no longer lists it.
        assertTrue(ownedPurchases(BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void handleReissueSendsAnOwnedPurchaseWithItsOwnPrice() throws Exception {
        startPlugin();
        // The stub store is switched to paid for one normal payment, whose result is awaited
        // before the unconsumed purchase is made.
        BillingClient.testPurchasesPaid = true;
        plugin.payForProduct(product("gem_100"));
        awaitPay(0);
        String ownedOrderId = buyWithoutConsuming("gem_500");
        // Notices now go to an unreachable address, so resending the owned purchase fails and
        // leaves a record whose amount can be read.
        developerInfo.put("google.r_nofify_url", unreachableUrl() + "/notify");

        plugin.handleReissue();
        awaitPay(1);
        // The record is keyed by the owned purchase's order id and carries 4.99, the amount that
        // buyWithoutConsuming ordered at.
        assertEquals("4.99", new JSONObject(storedRecords().getString(ownedOrderId)).getString("amount"));
    }

    /** Another build of the game buys for an order of the SDK server and stops before consuming. */
    private String buyWithoutConsuming(String productId) throws Exception {
        // Builds an order request with amount 4.99 through the plugin's helper and sends it to the
        // SDK server's /order, which issues a new order id.
        Hashtable<String, String> request = IAPWrapper.formatPayRequestData("4.99", "role1", "s1", "", productId,
                "Gems", null, null, "1", null);
        request.put("r_order_url", serverUrl + "/order");
        // One-element arrays let the callbacks, which can only capture final locals, hand their
        // results back.
        final String[] orderId = {null};
        IAPWrapper.getPayOrderId(activity, request, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                orderId[0] = IAPWrapper.handlerGetOrderIdDataFromServer(response).orderId;
            }

            @Override
            public void onError() {
            }
        });
        // getPayOrderId answers asynchronously, so the test waits for the callback to fill the id.
        // onError never fills it.
        await("order id", () -> orderId[0] != null);

        // This is a second billing client, apart from the plugin's. The stub store keeps purchases
        // in static maps, so whatever this client buys is also owned when seen from the plugin's
        // client.
        final BillingClient store = BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        await("store connection", store::isReady);
        final SkuDetails[] details = {null};
        store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(productId))
                .setType(BillingClient.SkuType.INAPP).build(), (result, list) -> details[0] = list.get(0));
        await("product details", () -> details[0] != null);
        BillingClient.testPurchasesPaid = true;
        store.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details[0])
                .setObfuscatedAccountId(orderId[0]).build());
        // The stub decides the outcome inside launchBillingFlow, so paid can be switched off right
        // away. This client's listener does nothing, so the purchase stays owned and unconsumed.
        BillingClient.testPurchasesPaid = false;
        settle();
        return orderId[0];
    }
}
