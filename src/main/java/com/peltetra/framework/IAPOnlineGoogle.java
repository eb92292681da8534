/*
 * Connects a game's purchase requests to Google Play Billing. The constructor registers this
 * object as the shared adapter and starts SDK setup through GoogleWrapper on the main thread.
 * Product queries open a billing connection, fetch SKU details, cache them in static lists and
 * return them as JSON through IAPWrapper. A one-time purchase runs payForProduct, then
 * checkPayement, then getPayOrderId, which asks the server for an order id, then payInSDK, which
 * launches the billing flow with that id. Subscriptions skip the order request and use the cached
 * subscription list. Results go out through payResult, and the static fields are shared by every
 * instance and callback.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pttracker.engine.controller.DataHandle;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.java.RSDKIAP;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineGoogle implements InterfaceIAP {
	/**
	 * Overwritten by each constructor call; the static helpers such as sendLocalPaymentOrder read
	 * it.
	 */
	public static Activity mActivity = null;
	public static InterfaceIAP mAdapter = null;
	public static String mOrderId = "";
	public static BillingClient mBillingClient;
	/**
	 * The in-app cache filled by reqProducts; PaySkuDetailsResponseListener also replaces it with
	 * its own single-product result.
	 */
	public static List<SkuDetails> mSkuDetailsList;
	/**
	 * The subscription cache filled by reqProductSubs; pullSubsPay reads only this list.
	 */
	public static List<SkuDetails> mSubsSkuDetailsList;
	/**
	 * Only retryConnection increments this and nothing here resets it, so each process retries at
	 * most once.
	 */
	private static int mRetryCount = 0;
	/**
	 * Unformatted float string of the converted amount, set in getPayOrderId.
	 */
	protected static String mPayAmount = "";
	private static final String LOG_TAG = "IAPOnlineGoogle";
	public static final String inappType = "inapp";
	public static final String subsType = "subs";
    private Context mContext;

	/**
	 * The context must be an Activity, or the cast throws. mAdapter is set before
	 * configDeveloperInfo so that initSDK receives this instance.
	 */
	public IAPOnlineGoogle(Context context)
	{
		mActivity = (Activity) context;
		mContext = context;
        mAdapter = this;
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}

    /**
     * Returns the order id and resets it to "". A null id yields "" and stays null.
     */
    protected static String getmOrderIdThenClear(){
        if(mOrderId == null)
            return "";
        String result = mOrderId;
        mOrderId = "";
        return result;
    }

    @Override
    public String getOrderId(){
        return mOrderId;
    }

	@Override
	public String getPluginId() 
	{
		LogD("getPluginId() invoked!");
		return GoogleWrapper.getInstance().getPluginId();
	}
	
	@Override
	public String getPluginVersion() 
	{
		LogD("getPluginVersion() invoked!");
		return GoogleWrapper.getInstance().getPluginVersion();
	}
	
	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return GoogleWrapper.getInstance().getSDKVersion();
	}

	public void handleReissue(){
		GoogleWrapper.handleReissue();
	}

    /**
     * The JSON is parsed twice, once for the query and once for the listener, so the init and
     * network trace events are also recorded twice per call.
     */
    public void reqProducts(final String productJson) {
		Log.e(LOG_TAG, "reqProducts");
		billingConnection(getProductJson(productJson), BillingClient.SkuType.INAPP,
				new ReqProductSkuDetailsResponseListener(getProductJson(productJson), "reqProducts"));
	}

	public void reqProductSubs(String productJson) {
		Log.e(LOG_TAG, "Subs Product");
		billingConnection(getProductJson(productJson), BillingClient.SkuType.SUBS,
				new ReqProductSkuDetailsResponseListener(getProductJson(productJson), "reqProductSubs"));
	}

	/**
	 * Reused by every parse; each call to getProductJson overwrites it.
	 */
	private JSONArray jsonArray;
	/**
	 * The init and network checks only record trace events and never stop the parse. Each element
	 * must be a string; a non-string element throws ClassCastException, which the generic catch
	 * absorbs, so ["a","b",3] returns [a, b]. Malformed JSON returns an empty list.
	 */
	private ArrayList<String> getProductJson(String productJson){
		ArrayList<String> skuList = new ArrayList<>();
		if(!GoogleWrapper.getInstance().isInited()){
			//初始化失败
			DataHandle.traceGooglePay(DataHandle.DataHandleErrorCode.GOOGLE_INIT_FAIL.value,
					DataHandle.DataHandleErrorCode.GOOGLE_INIT_FAIL.name(), "IAPOnlineGoogle_reqProducts");
		}
		if(!GoogleWrapper.getInstance().networkReachable(mContext)){
			//断网
			DataHandle.traceGooglePay(DataHandle.DataHandleErrorCode.NETWORK_NOT_AVAILABLE.value,
					DataHandle.DataHandleErrorCode.NETWORK_NOT_AVAILABLE.name(), "IAPOnlineGoogle_reqProducts");
		}
		try {
			jsonArray = new JSONArray(productJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				skuList.add((String)jsonArray.get(i));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return skuList;
	}
	/**
	 * Reuses GoogleWrapper's client when it exists, otherwise builds one that allows pending
	 * purchases. Each call starts a new connection. The SKU query runs only after setup returns
	 * OK; any other setup result or a disconnect is traced and nothing more.
	 */
	private void billingConnection(List<String> skuList, final String priceType, final SkuDetailsResponseListener skuDetailsResponseListener){
		final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(priceType);
		mBillingClient = GoogleWrapper.getInstance().getBillingClient();
		// Refreshes the static listener so a client built below uses the same listener as
		// GoogleWrapper.
		purchasesUpdatedListener = GoogleWrapper.getInstance().getPurchasesUpdatedListener();
		if(mBillingClient == null){
			mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
		}
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// The trace name includes the listener class, e.g.
				// "IAPOnlineGoogle_ReqProductSkuDetailsResponseListener_onBillingSetupFinished".
				String traceName = "IAPOnlineGoogle_"+skuDetailsResponseListener.getClass().getSimpleName()+"_onBillingSetupFinished";
				DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), traceName);
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Log.d(LOG_TAG, "billingClient ServiceConnected is true");
					mBillingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				LogE("onBillingServiceDisconnected——IAP",null);
				String traceName = "IAPOnlineGoogle_"+skuDetailsResponseListener.getClass().getSimpleName()+"_onBillingServiceDisconnected";
				DataHandle.traceGooglePay(DataHandle.DataHandleErrorCode.BILLING_SERVICE_DISCONNECTED.value,
						DataHandle.DataHandleErrorCode.BILLING_SERVICE_DISCONNECTED.name(), traceName);
			}
		});
	}
	/**
	 * Called only after a failed SKU query, once billingConnection has set mBillingClient. It
	 * returns early if a retry has already happened or if the client is still connecting or
	 * connected.
	 */
	private void retryConnection(ArrayList<String> skuList, BillingResult result, SkuDetailsResponseListener skuDetailsResponseListener){
		if (mRetryCount > 0) {
			return ;
		}
		// Records the retry count, the connection state and the failing response code before
		// deciding anything.
		DataHandle.traceGooglePay(-96,
				"RetryCount:"+mRetryCount+"#ConnectionState:"+mBillingClient.getConnectionState()+"#BillingResultCode:"+result.getResponseCode(), "retryConnection");
		if (mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING
				|| mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED)
		{
			Log.d(LOG_TAG, "retryConnection: Current state is CONNECTING or CONNECTED, return");
			return ;
		}
		switch (result.getResponseCode())
		{
			// Service-level failures reconnect and query both in-app and subscription SKUs. Both
			// queries report to the same listener, whose responseType decides which cache receives
			// each result.
			case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
			case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
				billingConnection(skuList, BillingClient.SkuType.INAPP, skuDetailsResponseListener);
				billingConnection(skuList, BillingClient.SkuType.SUBS, skuDetailsResponseListener);
				// Counted after both reconnects, so a failure from those queries finds a count of
				// 1 and returns at once.
				mRetryCount ++;
				Log.w(LOG_TAG, "retryConnection: need connect");
				break;
			// These codes will not change on a reconnect, so they are only logged.
			case BillingClient.BillingResponseCode.USER_CANCELED:
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
			case BillingClient.BillingResponseCode.ERROR:
				Log.w(LOG_TAG, "retryConnection: need not connect");
				break;
			default:
				Log.wtf(LOG_TAG, "retryConnection: unexpected failure");
		}
	}
	public static PurchasesUpdatedListener purchasesUpdatedListener;

	/**
	 * A null date yields 0 instead of throwing.
	 */
	public Long getTimestamp(Date date){
		if(date == null){
			return 0L;
		}
		return date.getTime();
	}

	/**
	 * Fetches details for one in-app product; PaySkuDetailsResponseListener then launches the
	 * purchase itself.
	 */
	private void getSkuDetail(String productId)
	{
		Log.d("LOG_TAG", "getSkuDetail invoked！");
		Log.d("LOG_TAG", productId);
		final ArrayList<String> skuList = new ArrayList<>();
		skuList.add(productId);
		billingConnection(skuList, BillingClient.SkuType.INAPP, new PaySkuDetailsResponseListener());
	}

	/**
	 * responseType "reqProducts" fills the in-app cache; any other value fills the subscription
	 * cache.
	 */
	private class ReqProductSkuDetailsResponseListener implements SkuDetailsResponseListener{
		ArrayList<String> skuList;
		String responseType;
		public ReqProductSkuDetailsResponseListener(ArrayList<String> skuList, String responseType){
			this.skuList = skuList;
			this.responseType = responseType;
		}

		@Override
		public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
			DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "IAPOnlineGoogle_ReqProductSkuDetailsResponseListener_onSkuDetailsResponse");
			// On failure the previous cache is left as it was, and retryConnection may requery.
			if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				retryConnection(skuList, billingResult, this);
				return ;
			}
			// An empty result only logs, so the caller never receives a 600001 result for this
			// request.
			if (skuDetailsList == null || skuDetailsList.size() <= 0) {
				Log.e(LOG_TAG, "ReqProductSkuDetailsResponseListener: skuDetailsList is null!");
				return ;
			}
			if(responseType.equals("reqProducts")) {
				mSkuDetailsList = skuDetailsList;
			}else{
				mSubsSkuDetailsList = skuDetailsList;
			}
			JSONArray jsonArray =new JSONArray();
				// Entries whose original JSON fails to parse are skipped, and the rest are still
				// returned.
				for(int i=0;i < skuDetailsList.size();i++){
					try {
						jsonArray.put(new JSONObject(skuDetailsList.get(i).getOriginalJson()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			Log.d(LOG_TAG, "skuDetail: "+jsonArray.toString());
			// The result key is "600001" plus the request type, e.g. "600001reqProductSubs".
			IAPWrapper.onCustomFunctionResult(null, "600001"+responseType,jsonArray.toString());
		}
	}

	/**
	 * Completes a purchase whose product was missing from the cache. A non-OK or empty result, or
	 * a client that is not ready, returns without any payResult.
	 */
	private class PaySkuDetailsResponseListener implements SkuDetailsResponseListener {
		@Override
		public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
			DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "IAPOnlineGoogle_PaySkuDetailsResponseListener_onSkuDetailsResponse");
			if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				return ;
			}
			if (skuDetailsList == null || skuDetailsList.size() <= 0) {
				Log.e(LOG_TAG, "PaySkuDetailsResponseListener: skuDetailsList is null!");
				return ;
			}
			Log.d(LOG_TAG, "skuDetailsListsize：" + skuDetailsList.size());
			// Replaces the whole in-app cache with this result, which usually holds the single
			// requested product.
			mSkuDetailsList = skuDetailsList;
			//商品列表请求到了，缓存起来备用
			SkuDetails skuDetails = mSkuDetailsList.get(0);
			// The currency is stored before the flow launches, so later reporting can read it.
			GoogleWrapper.getInstance().setCurrency(skuDetails.getPriceCurrencyCode());
			LogD("skuDetails:"+skuDetails);
			LogD("mOrderId:"+mOrderId);
			BillingFlowParams flowParams = BillingFlowParams.newBuilder()
					.setSkuDetails(skuDetails)
					.setObfuscatedAccountId(mOrderId)
					.build();
			if (mBillingClient.isReady()) {
				mBillingClient.launchBillingFlow(mActivity, flowParams);
			}
		}
	}

	
	/**
	 * Stored purchase info means an earlier purchase was never confirmed. With none stored, or
	 * with reissue-in-pay turned off, the order request goes ahead at once.
	 */
	private void checkPayement(Hashtable<String, String> paymentHashtable){
		
		JSONObject purchaseInfoObj = GoogleWrapper.getPurchaseInfoFormSharedPerfences();
		LogD("purchaseInfo : " + purchaseInfoObj);
		boolean cfgReissueInPayFlag = GoogleWrapper.getCfgReissueInPay();
		if( purchaseInfoObj == null || purchaseInfoObj.length() <= 0 || !cfgReissueInPayFlag ){
			getPayOrderId(paymentHashtable);
		}else{
			if (GoogleWrapper.getInstance().getReissueDialogShow()){
				attentionPayment(paymentHashtable);
			}else{
				getPayOrderId(paymentHashtable);
			}
        	// Runs right after the dialog is shown, without waiting for the user's answer.
        	GoogleWrapper.reissue();
		}
	}
	
	/**
	 * Non-cancelable, so only Yes (continue to the order request) or No (result code 2) closes it.
	 * The style is looked up by name in the app's resources.
	 */
	private void attentionPayment(final Hashtable<String, String> paymentHashtable){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity, 
				mActivity.getResources().getIdentifier("plugin_google_rstyles", "style", mActivity.getPackageName())
  );

		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage("You haven't got the items you bought last time,still continue to purchase?");
		alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			getPayOrderId(paymentHashtable);
		}
		});
		alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			payResult(2, "User cancel because last purchase was fail");
        	}
		});
		alertDialogBuilder.show();		
	}
	
	/**
	 * orderID and orderId are separate parameters, and only orderId is logged. An HTTP error
	 * reports 101, a non-"ok" status 102 and a parse exception 103.
	 */
	public static void sendLocalPaymentOrder(String orderID, String productID, String productName, String productPrice,
												String orderId, String purchaseData){

		LogD("sendLocalPaymentOrder invoked! orderId:" + orderId);
		IAPWrapper.sendPaymentToServer(mActivity,
				GoogleWrapper.getPaymentInfoToRSDKServer(orderID, productID, productName, productPrice, orderId, purchaseData),
				false,
				new SdkHttpListener() {
					@Override
					public void onError() {
						LogD("-------------------error---------------------");
						payFaileResult(101,"server status fail");
					}

					@Override
					public void onResponse(String json) {
						LogD("sent:"+json);
						try {
							JSONObject jsonObject = new JSONObject(json);
							// This local orderId hides the parameter; it is the id the server
							// returned, and it becomes the success result and the key for deleting
							// the stored purchase.
							String orderId = jsonObject.optString("orderId");
							String status = jsonObject.optString("status");

							if("ok".equals(status)){
								payOkResult(100, orderId);
								GoogleWrapper.deletePurchaseInfoFromSharePerfences(orderId);
							}else{
								payFaileResult(102,"server status not ok");
							}
						} catch (Exception e) {
							e.printStackTrace();
							payFaileResult(103, e.getMessage());
						}

					}
				});
	}
	
	@Override
	public void payForProduct(final Hashtable<String, String> productInfo) {
		// The pay state is reset before the checks that run later on the main thread.
		RSDKIAP.getInstance().resetPayState();
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// Code 1 means the SDK or billing client is not ready, code 3 means no network.
				if(!GoogleWrapper.getInstance().isInited()){
					payResult(1, "init fail");
					return ;
				}
				if(!GoogleWrapper.getInstance().getBillingClient().isReady()){
					LogD("inited failed!Google BillingClient is not ready!");
					payResult(1, "inited failed,Google BillingClient is not ready!");
					return ;
				}
				if(!GoogleWrapper.getInstance().networkReachable(mContext)){
					payResult(3, "Network not available!");
					return ;
				}

				try {
                    String extInfo = productInfo
                            .get("Other");
                    // When "Other" is JSON with isSubPay true, the subscription path runs.
                    // Malformed "Other" JSON returns without reporting any result.
                    if (extInfo != null && !extInfo.equals("")){
                        JSONObject jObj = new JSONObject(extInfo);
                        boolean isSubPay = jObj.optBoolean("isSubPay");
                        if(isSubPay){
                            pullSubsPay(productInfo);
                            return;
                        }else{
                            checkPayement(productInfo);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
				
				checkPayement(productInfo);
			}
		});	
		
	}
	
	/**
	 * Uses only the cached subscription list; if that list is null or lacks Product_Id, it returns
	 * without a result. The account id is "<server>_<role>" and the profile id is
	 * "<subAppId>_<pid>".
	 */
	private void pullSubsPay(final Hashtable<String, String> paymentHashtable){
		String productId = paymentHashtable.get("Product_Id");
		String roleId = paymentHashtable.get("Role_Id");
		String pid = paymentHashtable.get("Pid");
		String serverId = paymentHashtable.get("Server_Id");
		String subAppId = RSDKPlatform.getInstance().getSubAppId();
		if(mSubsSkuDetailsList == null){
			return;
		}

		for (int i = 0; i < mSubsSkuDetailsList.size(); i++) {
			SkuDetails skuDetails = mSubsSkuDetailsList.get(i);
			if(productId.equals(skuDetails.getSku())){
				GoogleWrapper.getInstance().setCurrency(skuDetails.getPriceCurrencyCode());
				BillingFlowParams flowParams = BillingFlowParams.newBuilder()
						.setSkuDetails(skuDetails)
						.setObfuscatedAccountId(serverId+"_"+roleId)
						.setObfuscatedProfileId(subAppId+"_"+pid)
						.build();
				if (mBillingClient.isReady()) {
					mBillingClient.launchBillingFlow(mActivity, flowParams);
				}
				break;
			}
		}

	}

	
	
	@Override
	public void setDebugMode(boolean debug) 
	{
		LogD("setDebugMode(" + debug + ") invoked! it is not used.");
	}
	
	/**
	 * Runs initSDK on the main thread. A login success reports code 5, and a login failure or a
	 * false return from initSDK reports code 6.
	 */
	private void configDeveloperInfo(final Hashtable<String, String> curCPInfo)
	{
		LogD("configDeveloperInfo(" + curCPInfo.toString() + ")invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				ILoginCallback loginCallback = new ILoginCallback(){

					@Override
					public void onFailed(int code, String msg) {
						payResult(6, msg);
					}

					@Override
					public void onSuccessed(int code, String msg) {
						payResult(5, msg);

					}
				};
				boolean returnFlag = GoogleWrapper.getInstance().initSDK(mContext,"IAPOnlineGoogle",curCPInfo,mAdapter, loginCallback);
				if(!returnFlag){
					payResult(6, "initSDK false");
				}

			}
		});
		
	}

	/**
	 * Server_Id, the role fields and the product fields are required, and a missing one reports
	 * code 4; a missing Pid becomes "". A non-numeric count or price makes parseInt or parseFloat
	 * throw, and this method does not catch it.
	 */
	private void getPayOrderId(final Hashtable<String, String> paymentHashtable){
		String productId = paymentHashtable.get("Product_Id");

		String productName = paymentHashtable.get("Product_Name");
		String productPrice = paymentHashtable
				.get("Product_Price");
		String productCount = paymentHashtable
				.get("Product_Count");
		String roleId = paymentHashtable.get("Role_Id");
		String roleName = paymentHashtable.get("Role_Name");
		String serverId = paymentHashtable.get("Server_Id");
		String productType = paymentHashtable.get("Product_Type");
		String coinNum = paymentHashtable.get("Coin_Num");
		String pid = paymentHashtable.get("Pid");
		String  extInfo = paymentHashtable
				.get("EXT");

		if (pid == null){
			pid = "";
		}
		if (productId == null || productName == null || productPrice == null
				|| productCount == null || roleId == null || roleName == null
				|| serverId == null) {
			LogD("something is null");
			payResult(4,
					"something is null");
			return;
		}

		// The Google product id may be overridden by the platform product id from EXT
		String googleId = productId;
		// A non-empty Platform_Product_Id in EXT replaces the Google id. EXT that fails to parse
		// is ignored.
		if(extInfo!=null){
			try {
				JSONObject jsonObject = new JSONObject(extInfo);
				String platformProductId = jsonObject.optString("Platform_Product_Id");
				if(!"".equals(platformProductId)){
					googleId = platformProductId;
				}
			}catch (Exception e){
			}
		}

		this.googleProductId = googleId;
		if (extInfo == null) {
			extInfo = "";
		}
		// Count is raised to at least 1, each unit price to at least 0.01, and the total is
		// multiplied by the exchange rate. Example: count "0", price "0.005", rate "2": count
		// becomes 1, price 0.01, amount 0.02, realAmount "0.02".
		int count = Integer.parseInt(productCount);
		if (count < 1) {
			count = 1;
		}
		float minPrice = 0.01F;
		float fAmount = count
				* ((Float.parseFloat(productPrice) < minPrice) ? minPrice : Float
				.parseFloat(productPrice));
		float fRealAmount = Float.parseFloat(GoogleWrapper.mRMB_Exchange)
				* fAmount;
		mPayAmount = fRealAmount + "";

		DecimalFormat df = new DecimalFormat("0.00");
		String realAmount = df.format(fRealAmount);

		String strCount = String.valueOf(count);
		// The caller's table is changed here, so payInSDK and any later reader see the formatted
		// price, the clamped count and a non-null EXT.
		paymentHashtable.put("Product_Price",realAmount);
		paymentHashtable.put("Product_Count",strCount);
		paymentHashtable.put("EXT", extInfo);

		Hashtable<String, String> requestPayOrderIdHashTable = IAPWrapper
				.formatPayRequestData(
						realAmount,
						roleId,
						serverId,
						pid.equals("") ? (GoogleWrapper.getInstance()
								.getUserID() == null ? pid : GoogleWrapper
								.getInstance().getUserID()) : pid, productId,
						productName, coinNum, productType, strCount, extInfo);

		requestPayOrderIdHashTable.put("r_order_url",
				Wrapper.getSDKParm_r_order_url(GoogleWrapper.getInstance().getPluginName()));

		LogD("getSDKParm_r_order_url:"+Wrapper.getSDKParm_r_order_url(GoogleWrapper.getInstance().getPluginName()));

		IAPWrapper.getPayOrderId(mContext,
				requestPayOrderIdHashTable, new SdkHttpListener() {

					@Override
					public void onResponse(String response) {
						LogD("getPayOrderId onResponse:" + response);

						GetOrderIdCallbackDataInfo getOrderIdCallbackDataInfo =  IAPWrapper
								.handlerGetOrderIdDataFromServer(response);
						if(getOrderIdCallbackDataInfo != null){
							// The order id is kept both in memory and in SharedPreferences under
							// "RSDKOrderId", before the product id is adjusted.
							mOrderId = getOrderIdCallbackDataInfo.orderId;
							mActivity
									.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE)
									.edit()
									.putString("RSDKOrderId", mOrderId)
									.apply();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing status or data throws JSONException, which is caught
                                // here, so payInSDK still runs with the unchanged Product_Id.
                                String status = jsonObject.getString("status");
                                JSONObject data = jsonObject.getJSONObject("data");
                                if ("ok".equals(status) && data != null) {
                                    platform_product_id = data
                                            .optString("platform_product_id");
                                    if (!(TextUtils.isEmpty(platform_product_id))) {
                                        Log.d("paradoxie", "platform_product_id: " + platform_product_id);
                                        paymentHashtable.put("Product_Id", platform_product_id);
                                    }
                                }
                                // platform_product_id is a field, so when the status is not "ok"
                                // this check sees the value left by an earlier call.
                                if(!platform_product_id.isEmpty()){
                                    googleProductId = platform_product_id;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
							payInSDK(paymentHashtable);
						}else{
							payResult(1,
									"status error");
						}
						
					}

					@Override
					public void onError() {
						// Resetting the id keeps a failed request's old order from being attached
						// to a later flow.
						mOrderId = "";
						payResult(1,
								"getPayOrderId onError");
						
						
					}
				});
		
	}

    private String googleProductId = "";
    private String platform_product_id = "";
	/**
	 * Launches at once when the cached in-app list holds Product_Id; otherwise it fetches that
	 * product first. The catch only covers scheduling the runnable, because errors inside run()
	 * happen later.
	 */
	private void payInSDK(final Hashtable<String, String> paymentHashtable ){
		
		try {
			
			
			LogD("payForProduct(" + paymentHashtable.toString() + ")invoked!");
			PluginWrapper.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					int productsSize = (mSkuDetailsList != null ? mSkuDetailsList.size() : 0);
					String productId = paymentHashtable.get("Product_Id");
					boolean hasProduct = false;
					if (mSkuDetailsList != null && productsSize > 0) {
						for (int i = 0; i < productsSize; i++) {
							SkuDetails skuDetails = mSkuDetailsList.get(i);
							if (productId.equals(skuDetails.getSku())){
								GoogleWrapper.getInstance().setCurrency(skuDetails.getPriceCurrencyCode());
								BillingFlowParams flowParams = BillingFlowParams.newBuilder()
										.setSkuDetails(skuDetails)
										.setObfuscatedAccountId(mOrderId)
										.build();
								// If the client is not ready nothing launches, yet hasProduct
								// still stops the fetch fallback.
								if (mBillingClient.isReady()) {
									mBillingClient.launchBillingFlow(mActivity, flowParams);
								}
								hasProduct = true;
								break;
							}
						}
						if (!hasProduct) {
							getSkuDetail(productId);
						}
					}else{
						getSkuDetail(productId);
					}
				}
			});	
			
			
		} catch (Exception e) {
			LogE("payInSDK error",e);
			payFaileResult(103, e.getMessage());
		}
	} 
	
	protected static void LogE(String msg, Exception e) {
		if (e == null)
			Log.e(LOG_TAG, msg);
		else
			Log.e(LOG_TAG, msg, e);
	}

	/**
	 * Logging errors are caught so that a debug message can never break the pay flow.
	 */
	protected static void LogD(String msg) {
		try {
			Log.d(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error",e);
		}
	}
	
	/**
	 * Every outcome reaches the caller through IAPWrapper with mAdapter. Codes seen here: 0
	 * success, 1 failure, 2 user declined, 3 no network, 4 missing fields, 5 and 6 init results.
	 */
	public static void payResult(int code, String msg)
	{		
		LogD("payResult( " + code + ", " + msg + ") invoked!");
		IAPWrapper.onPayResult(mAdapter, code, msg);
	}
	
	/**
	 * Sends code 0 with a message like {"code":100,"msg":{"game_order_id":"<id>"}}.
	 */
	public static void payOkResult(int code, String orderId)
	{
		
		JSONObject paramJsonObject = new JSONObject();
		JSONObject paramJsonObjectMsg = new JSONObject();
		try {
			paramJsonObject.put("code", code);
			paramJsonObjectMsg.put("game_order_id", orderId);
			paramJsonObject.put("msg",paramJsonObjectMsg);
			payResult(0, paramJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Sends code 1 with a message like {"code":102,"msg":{"reason":"server status not ok"}}.
	 */
	public static void payFaileResult(int code, String reason)
	{
		JSONObject paramJsonObject = new JSONObject();
		JSONObject paramJsonObjectMsg = new JSONObject();
		try {
			paramJsonObject.put("code", code);
			paramJsonObjectMsg.put("reason", reason);
			paramJsonObject.put("msg",paramJsonObjectMsg);
			payResult(1,paramJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
}
