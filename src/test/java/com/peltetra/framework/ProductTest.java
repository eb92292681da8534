/*
 * Checks product and subscription listing through reqProducts and reqProductSubs, and a paid
 * subscription. Results reach the game as custom-function results keyed by the plugin id followed
 * by the function name.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Hashtable;
import java.util.List;

public class ProductTest extends PluginHarness {

    @Test
    public void productListHoldsTheCataloguesProductsOnly() throws Exception {
        startPlugin();
        plugin.reqProducts("[\"gem_100\",\"no_such_product\",\"gem_500\"]");
        // The key is plugin_id "600001" joined with the function name.
        await("product list", () -> functionResults.containsKey("600001reqProducts"));

        JSONArray products = new JSONArray(functionResults.get("600001reqProducts"));
        // The unknown id is dropped, and the remaining products keep the order they were asked for
        // in.
        assertEquals(2, products.length());
        assertEquals("gem_100", products.getJSONObject(0).getString("productId"));
        assertEquals("gem_500", products.getJSONObject(1).getString("productId"));
    }

    @Test
    public void subscriptionIsListedThenBoughtAndAcknowledged() throws Exception {
        startPlugin();
        plugin.reqProductSubs("[\"vip_monthly\"]");
        await("subscription list", () -> functionResults.containsKey("600001reqProductSubs"));
        assertEquals("vip_monthly", new JSONArray(functionResults.get("600001reqProductSubs")).getJSONObject(0).getString("productId"));
        // The listing also fills the static subscription cache that a subscription payment draws
        // on.
        assertEquals("vip_monthly", IAPOnlineGoogle.mSubsSkuDetailsList.get(0).getSku());

        BillingClient.testPurchasesPaid = true;
        Hashtable<String, String> subscription = product("vip_monthly");
        // isSubPay true inside Other sends this payment down the subscription path.
        subscription.put("Other", "{\"isSubPay\":true}");
        plugin.payForProduct(subscription);

        assertEquals("Pay Success", awaitPay(0));
        List<Purchase> owned = ownedPurchases(BillingClient.SkuType.SUBS);
        // A paid subscription stays owned and is acknowledged, whereas a consumable is consumed.
        assertEquals(1, owned.size());
        assertTrue(owned.get(0).isAcknowledged());
    }
}
