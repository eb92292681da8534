/*
 * Static helpers for payment plugins. They pass results to the RSDKIAP singleton, build the order
 * request table, post order requests and payment notices through Wrapper.post, and read the order
 * id from the server's JSON answer. Both posts take their URL from a key in the table being
 * posted.
 */
package com.peltetra.framework;

import android.content.Context;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.java.RSDKIAP;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Between the payment plugins, the game and the SDK server.
 */
public class IAPWrapper {

    /**
     * RSDKIAP stores the code as its pay state before calling the game's listener.
     */
    public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
        RSDKIAP.getInstance().onPayResult(code, msg);
    }

    public static void onCustomFunctionResult(InterfaceIAP adapter, String functionName, String result) {
        RSDKIAP.getInstance().onCustomFunctionResult(functionName, result);
    }

    /**
     * Each null argument becomes "", because a Hashtable rejects null values. The keys are the
     * form field names the server receives.
     */
    public static Hashtable<String, String> formatPayRequestData(String amount, String roleId, String serverId,
            String pid, String productId, String productName, String coinNum, String productType,
            String productCount, String extInfo) {
        Hashtable<String, String> data = new Hashtable<String, String>();
        data.put("amount", Wrapper.valueOrEmpty(amount));
        data.put("role_id", Wrapper.valueOrEmpty(roleId));
        data.put("server_id", Wrapper.valueOrEmpty(serverId));
        data.put("pid", Wrapper.valueOrEmpty(pid));
        data.put("product_id", Wrapper.valueOrEmpty(productId));
        data.put("product_name", Wrapper.valueOrEmpty(productName));
        data.put("coin_num", Wrapper.valueOrEmpty(coinNum));
        data.put("product_type", Wrapper.valueOrEmpty(productType));
        data.put("product_count", Wrapper.valueOrEmpty(productCount));
        data.put("ext", Wrapper.valueOrEmpty(extInfo));
        return data;
    }

    /** Asks the SDK server at the table's r_order_url for an order id. */
    public static void getPayOrderId(Context context, Hashtable<String, String> payInfo, SdkHttpListener listener) {
        // If the table lacks r_order_url, the URL is null and opening it throws. Wrapper catches
        // that and calls onError. The URL is itself posted as one of the form fields.
        Wrapper.post(payInfo.get("r_order_url"), payInfo, listener);
    }

    /** Sends a payment notice to the SDK server at the table's server_url. */
    public static void sendPaymentToServer(Context context, Hashtable<String, String> paymentInfo, boolean isPurchase,
            SdkHttpListener listener) {
        // Same as above, with the URL under server_url.
        Wrapper.post(paymentInfo.get("server_url"), paymentInfo, listener);
    }

    /** Gives the order id when the server said ok, else null. */
    public static GetOrderIdCallbackDataInfo handlerGetOrderIdDataFromServer(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString gives "" for a missing status, so a reply without one counts as failure.
            if (!"ok".equals(jsonObject.optString("status"))) {
                return null;
            }
            GetOrderIdCallbackDataInfo info = new GetOrderIdCallbackDataInfo();
            // A missing data object or orderId throws, and so does a body that is not JSON; both
            // end as null. Example: {"status":"ok","data":{"orderId":"A1"}} gives orderId A1.
            info.orderId = jsonObject.getJSONObject("data").getString("orderId");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
