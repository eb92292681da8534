// Stand-in for Google Play Billing's client: the Play Store can't run here, so this plays it for
// one device, from the product catalogue beside it (catalogue.json). It answers unpaid: a purchase
// flow ends USER_CANCELED, unless a test turns testPurchasesPaid on. Listeners run on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class BillingClient {

    /** Off: every purchase flow ends USER_CANCELED. Only tests turn it on. */
    public static boolean testPurchasesPaid = false;

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    /** The store's side, shared by every client of the device: product id to its details. */
    private static Map<String, JSONObject> catalogue;
    /** Purchase token to purchase, for what the device owns. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    /** Every purchase the device made, consumed ones too. */
    private static final List<Purchase> history = new ArrayList<Purchase>();

    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * This does nothing in this stub, unlike the library, whose build throws unless pending
         * purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This builds with no listener set, where the library's build throws. Here a later
         * purchase flow would hit a null listener instead.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        if (state == ConnectionState.CLOSED) {
            answer(new Runnable() {
                public void run() {
                    stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.DEVELOPER_ERROR,
                            "Client is already closed and can't be reused"));
                }
            });
            return;
        }
        if (state != ConnectionState.CONNECTED) {
            state = ConnectionState.CONNECTING;
        }
        answer(new Runnable() {
            public void run() {
                state = ConnectionState.CONNECTED;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return state;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final BillingResult result = readyResult();
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        if (isReady()) {
            for (String sku : params.skusList) {
                JSONObject product = catalogue().get(sku);
                if (product != null && params.skuType.equals(product.optString("type"))) {
                    details.add(new SkuDetails(product));
                }
            }
        }
        answer(new Runnable() {
            public void run() {
                detailsListener.onSkuDetailsResponse(result, details);
            }
        });
    }

    /** Plays the purchase screen: cancelled unless testPurchasesPaid, then owned by the device. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return readyResult();
        }
        String sku = params.skuDetails.getSku();
        final List<Purchase> purchases = new ArrayList<Purchase>();
        int code = testPurchasesPaid ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED;
        for (Purchase purchase : owned.values()) {
            if (purchase.getSkus().contains(sku)) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            }
        }
        if (code == BillingResponseCode.OK) {
            Purchase purchase = newPurchase(activity, params);
            owned.put(purchase.getPurchaseToken(), purchase);
            history.add(purchase);
            purchases.add(purchase);
        }
        final BillingResult result = new BillingResult(code, "");
        answer(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(result, result.getResponseCode() == BillingResponseCode.OK ? purchases : null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.purchaseToken;
        final BillingResult result = ownedResult(token);
        if (result.getResponseCode() == BillingResponseCode.OK) {
            owned.remove(token);
        }
        answer(new Runnable() {
            public void run() {
                consumeListener.onConsumeResponse(result, token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener acknowledgeListener) {
        final BillingResult result = ownedResult(params.purchaseToken);
        if (result.getResponseCode() == BillingResponseCode.OK) {
            owned.put(params.purchaseToken, signed(owned.get(params.purchaseToken).getOriginalJson(), true));
        }
        answer(new Runnable() {
            public void run() {
                acknowledgeListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
        final BillingResult result = readyResult();
        final List<Purchase> purchases = isReady() ? ofType(owned.values(), skuType) : new ArrayList<Purchase>();
        answer(new Runnable() {
            public void run() {
                purchasesListener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    /**
     * This lists every purchase the device made, consumed ones included, while the library gives
     * only the most recent purchase for each product.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        final BillingResult result = readyResult();
        final List<PurchaseHistoryRecord> records = new ArrayList<PurchaseHistoryRecord>();
        if (isReady()) {
            for (Purchase purchase : ofType(history, skuType)) {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson()));
            }
        }
        answer(new Runnable() {
            public void run() {
                historyListener.onPurchaseHistoryResponse(result, records);
            }
        });
    }

    private BillingResult readyResult() {
        return isReady() ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is not connected");
    }

    private BillingResult ownedResult(String token) {
        if (!isReady()) {
            return readyResult();
        }
        return owned.containsKey(token) ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user");
    }

    private static List<Purchase> ofType(Collection<Purchase> purchases, String skuType) {
        List<Purchase> found = new ArrayList<Purchase>();
        for (Purchase purchase : purchases) {
            if (skuType.equals(catalogue().get(purchase.getSkus().get(0)).optString("type"))) {
                found.add(purchase);
            }
        }
        return found;
    }

    private static Purchase newPurchase(Context context, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", params.skuDetails.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.obfuscatedAccountId)
                    .put("obfuscatedProfileId", params.obfuscatedProfileId)
                    .put("quantity", 1);
            return signed(json.toString(), false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store has no key here: a purchase is "signed" with the SHA-256 digest of its JSON. */
    private static Purchase signed(String json, boolean acknowledged) {
        try {
            String originalJson = new JSONObject(json).put("acknowledged", acknowledged).toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes("UTF-8"));
            return new Purchase(originalJson, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Map<String, JSONObject> catalogue() {
        if (catalogue == null) {
            catalogue = new LinkedHashMap<String, JSONObject>();
            InputStream in = BillingClient.class.getResourceAsStream("catalogue.json");
            try {
                JSONArray products = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    catalogue.put(product.getString("productId"), product);
                }
            } catch (JSONException e) {
                throw new IllegalStateException("catalogue.json", e);
            }
        }
        return catalogue;
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
