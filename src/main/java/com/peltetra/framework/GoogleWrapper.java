/*
 * Bridges the game to Google Play Billing through one shared instance. initSDK stores the context,
 * listener and config flags, then on the main thread builds the purchase listener and connects the
 * BillingClient. A finished purchase is acknowledged if it is a subscription, or else consumed and
 * passed to handlePurchase, which reports it at once or first looks up its price; sendGPPayResult
 * then posts the order to the server. Each order is saved in SharedPreferences before it is sent
 * and deleted when the server answers "ok", so reissue can resend what is left. Static fields hold
 * the client, timing stamps and the store shared by all these callbacks.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pttracker.engine.controller.DataHandle;
import com.peltetra.Util.SdkHttpListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleWrapper{

	/**
	 * Static because the static getPaymentInfoToRSDKServer reads it to build the notify URL; it is
	 * set only by the first initSDK call.
	 */
	private static String mPluginName;

	private String mClassName;
	private String mPluginId;
	private final String SDK_VERSION = "";
	private final String PLUGIN_VERSION = "0_";
	/**
	 * Set and cleared only by the getAccessToken callbacks.
	 */
	private boolean isLogined = false;
	/**
	 * Guards initSDK, so the context, listener and billing setup are applied once per process.
	 */
	private boolean isInited = false;

	private String sUid = "";
	private ILoginCallback mListener;
	private String userIDPrefix = "";
	private String userType = "";
	private Context mContext;

	private InterfaceUser mUserAdapter = null;
	private InterfaceIAP mIAPAdapter = null;
	private String r_sdkserver_name = "";
	private String r_token = "";
	private String r_refresh_token = "";
	private String r_pid = "";
	private String r_nickname = "";
	private String r_userType = "1";
	private String r_customData = "";
	private String r_login_time = "";
	private String r_sign = "";
	private String r_platform_sdk_data = "";
	private String r_ext1 = "";
	private String r_ext2 = "";
	private String r_ext3 = "";

	private String currency = "";

	/**
	 * Static and true unless a config value of exactly "false" turns it off; it is exposed through
	 * getCfgReissueInPay.
	 */
	private static boolean cfgReissueInPay = true; 

	private static final String LOG_TAG = "GoogleWrapper";
	private static final String SHARED_PERFENCES_KEY = "paymentInfo";
	private static final String SHARED_PERFENCES_VALUE = "unconsumedProductInfo";

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built object.
	 */
	private static volatile GoogleWrapper mInstance;
	/**
	 * Static so the static consume, query and reissue helpers can reach it; it stays null until
	 * init runs on the main thread.
	 */
	private static BillingClient billingClient;
	private PurchasesUpdatedListener mPurchasesUpdatedListener;
	private AcknowledgePurchaseParams acknowledgePurchaseParams;
	/**
	 * Millisecond stamps kept as strings. Each new purchase or consume overwrites them, so
	 * concurrent purchases share the latest values.
	 */
	private static String mPurchasedCallbackTime = "";
	private static String mConsumeStart = "";
	private static String mConsumeEnd = "";
	/**
	 * Read from the "RMB_Exchange" config; a missing or empty value becomes "1".
	 */
	public static String mRMB_Exchange = "";

	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and the second
	 * check stops two racing threads from each building one.
	 */
	public static GoogleWrapper getInstance() {
		if (mInstance == null) {
			synchronized (GoogleWrapper.class) {
				if (mInstance == null)
					mInstance = new GoogleWrapper();
			}
		}

		return mInstance;
	}

	/**
	 * Stores the adapter before the isInited check, so later calls can still register a user or
	 * IAP adapter. Only the first call stores the context, listener and config and starts billing.
	 * For example, a first call with a user adapter and a second with an IAP adapter set both
	 * fields, and the second call returns true at once. The return value is always true.
	 */
	public boolean initSDK(Context context, String className, Hashtable<String, String> cpInfo, Object adapter, ILoginCallback listener) {
		Log.d(LOG_TAG, "initSDK: GOOGLE_WRAPPER: " + className);

		if (adapter instanceof InterfaceUser) {
			mUserAdapter = (InterfaceUser) adapter;
		} else if (adapter instanceof InterfaceIAP) {
			mIAPAdapter = (InterfaceIAP) adapter;
		}

		if (isInited)
			return isInited;

		this.mListener = listener;

		isInited = true;
		this.mContext = context;
		this.mClassName = className;
		// The plugin id and name are looked up from the class name; the name also becomes the
		// server name sent in the token request.
		this.mPluginId = PluginWrapper.getSuportPluginId(className);
		mPluginName = PluginWrapper.getSuportPluginname(this.mClassName);
		r_sdkserver_name = mPluginName;

		mRMB_Exchange = cpInfo.get("RMB_Exchange");
		if (mRMB_Exchange == null || mRMB_Exchange.equals("")) {
			mRMB_Exchange = "1";
		}

		// 配置init方法中，billling_connected后是否调用reissue方法
		// google_reissue_in_init 的值为 false，则配置为 false，其他（空 or true）都配置为 true
		String reissueInInitConfig = cpInfo.get("google_reissue_in_init");
        if ("false".equals(reissueInInitConfig)) {
            cfgReissueInInit = false;
        }

        // 配置是否弹出重新补单的界面
		// google_reissue_dialog_show 的值为 false，则配置为 false，其他（空 or true）都配置为 true
		String reissueDialogShowConfig = cpInfo.get("google_reissue_dialog_show");
        if ("false".equals(reissueDialogShowConfig)) {
            cfgReissueDialogShow = false;
        }

		// Only the exact string "false" disables this flag; a missing value or "False" leaves it
		// true. Being static, the flag outlives this instance.
		String reissueInPayConfig = cpInfo.get("google_reissue_in_pay");
        if ("false".equals(reissueInPayConfig)) {
            cfgReissueInPay = false;
        }

		// The activity callback registered here ends the billing connection on destroy.
		setActivityCallback();

		// init初始一定要写在主线程中！！！
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// The listener must exist before init, because init hands it to the client
				// builder; reversing these calls would build the client with a null listener.
				createPurchaseListener();
				init();
			}
		});

		return isInited;
	}

	/**
	 * Returns null until the main-thread init has run.
	 */
	protected BillingClient getBillingClient() {
		return billingClient;
	}

	protected PurchasesUpdatedListener getPurchasesUpdatedListener() {
		return mPurchasesUpdatedListener;
	}

	/**
	 * Instance fields written by initSDK before init reads them on the main thread.
	 */
	private boolean cfgReissueInInit = true; 
	private boolean cfgReissueDialogShow = true;
	/** iap功能的初始化工作 */
	private void init() {
		// The stored context is cast to Activity, so initSDK must receive an Activity or this
		// throws ClassCastException. Because billingClient is static, every build replaces the
		// shared client.
		billingClient = BillingClient.newBuilder((Activity)mContext).setListener(mPurchasesUpdatedListener).enablePendingPurchases()
				.build();
		LogD("-----test------");
		// A newly built client is not yet connected, so this branch is the normal path.
		if (!billingClient.isReady()) {
			Log.d(LOG_TAG, "BillingClient: Start connection...");
			
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingServiceDisconnected() {
					// A disconnect is only logged and traced here; the client is not reconnected
					// in this method.
					GoogleWrapper.LogE("onBillingServiceDisconnected——GW",null);
					DataHandle.traceGooglePay(DataHandle.DataHandleErrorCode.BILLING_SERVICE_DISCONNECTED.value, DataHandle.DataHandleErrorCode.BILLING_SERVICE_DISCONNECTED.name(),"GoogleWrapper_init_onBillingServiceDisconnected");
				}

				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					// Every setup result is traced before the response code is checked.
					DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(),"GoogleWrapper_init_onBillingSetupFinished");

					int responseCode = billingResult.getResponseCode();
					LogD("onBillingSetupFinished: " + responseCode + " "
							+ billingResult.getDebugMessage());
					if (responseCode == BillingClient.BillingResponseCode.OK) {
						// Only an OK setup reaches the init listener, with code 0; any other
						// result is only traced and logged.
						mListener.onSuccessed(0, billingResult.toString());

                        // With the config flag off, setup still reports success but the stored
                        // orders and unconsumed purchases are left alone.
                        if (!cfgReissueInInit) return;

						// Stored orders are resent first; cleanUnconsumedProduct then consumes and
						// reports purchases that Play still holds.
						reissue();

                        // 检查未被consume的订单，并且做consume操作
						cleanUnconsumedProduct(true);
					}
				}
			});
		}
	}

	public void userLogin(ILoginCallback listener) {
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * Builds the request from the r_ fields, which stay at their defaults except the server name
	 * set in initSDK. A reply the handler can parse sets the login state (prefix, user type, id)
	 * and reports code 2. A reply it cannot parse, or a network error, clears isLogined and
	 * reports code 5.
	 */
	public void getAccessToken(final ILoginCallback listener) {
		Hashtable<String, String> pInfo = UserWrapper.getAccessTokenInfo(r_sdkserver_name, r_token, r_refresh_token, r_pid, r_nickname,
				r_userType, r_customData, r_login_time, r_sign, r_platform_sdk_data, r_ext1, r_ext2, r_ext3);
		LogD("getAccessTokenParams:" + pInfo.toString());
		// 发送token给服务器端验证
		UserWrapper.getAccessToken(mContext, pInfo, new SdkHttpListener() {

			@Override
			public void onResponse(String response) {
				LogD("getAccessToken response:" + response);
				LoginCallbackDataInfo loginCallbackDataInfo = UserWrapper.handlerLoginDataFromServer(response);

				// A null result from the handler means the server reply was rejected.
				if (loginCallbackDataInfo != null) {
					isLogined = true;
					userIDPrefix = loginCallbackDataInfo.pid_prefix;
					userType = loginCallbackDataInfo.user_type;
					sUid = loginCallbackDataInfo.pid;
					listener.onSuccessed(2, loginCallbackDataInfo.toString());
				} else {
					isLogined = false;
					listener.onFailed(5, "getAccessToken error");
				}
			}

			@Override
			public void onError() {
				isLogined = false;
				listener.onFailed(5, "getAccessToken onError");
			}
		});
	}

	public String getPluginId() {
		return mPluginId;
	}

	public String getUserID() {
		return sUid;
	}

	public String getPluginName() {
		return mPluginName;
	}

	public boolean isLogined() {
		return isLogined;
	}

	public boolean isInited() {
		return isInited;
	}

	/**
	 * Concatenates prefix and id; before a successful login both are empty, so the result is "".
	 */
	public String getUserIDWithPrefix() {
		LogD("getUserIDWithPrefix() invoked! return: " + getUserIDPrefix() + getUserID());
		return getUserIDPrefix() + getUserID();
	}

	public String getUserIDPrefix() {
		LogD("getUserIDPrefix() invoked! return: " + userIDPrefix);
		return userIDPrefix;
	}

	public String getLoginUserType() {
		LogD("getLoginUserType() invoked! return: " + userType);
		return userType;
	}

	/**
	 * Of all the lifecycle hooks registered here, only onDestroy has any effect.
	 */
	protected void setActivityCallback() {
		PluginWrapper.setActivityCallback(new IActivityCallback(){

			@Override
			public void onSaveInstanceState(Bundle outState) {
			}

			@Override
			public void onResume() {
			}

			@Override
			public void onRestart() {
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
			}

			@Override
			public void onDestroy() {
				Log.d(LOG_TAG, "ON_DESTROY");

				// The connection is ended only while the client is ready; a client that never
				// connected is left as it is.
				if(billingClient.isReady()) {
					Log.d(LOG_TAG, "BillingClient can only be used once -- closing connection");
					billingClient.endConnection();
				}
			}

			@Override
			public void onNewIntent(Intent intent) {
			}
			
			@Override
			public void onStop() {
			}
			@Override
			public void onStart() {
				
			}
			@Override
			public void onConfigurationChanged(Configuration newConfig) {
				
			}
			@Override
			public void onBackPressed() {
				
			}
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {

			}
			@Override
			public void onCreate(Bundle savedInstanceState) {
				
			}

			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

			}
		});
	}

	/**
	 * Builds the table posted to the order server. The consume start and end stamps come from the
	 * most recent consume, and clientRequestTime is the moment this is called. Hashtable refuses
	 * null values, so every argument must be non-null; the static stamps start as "" for this
	 * reason.
	 */
	public static Hashtable<String, String> getPaymentInfoToRSDKServer(String amount, String currency,
			String data, String signature, String orderId, String purchasedCallbackTime) {
		Hashtable<String, String> pInfo = new Hashtable<String, String>();
		pInfo.put("server_url", Wrapper.getSDKParm_r_nofify_url(mPluginName));
		pInfo.put("amount", amount);
		pInfo.put("currency", currency);
		pInfo.put("data", data);
		pInfo.put("signature", signature);
		pInfo.put("orderId", orderId);
		pInfo.put("purchasedCallbackTime", purchasedCallbackTime);
		pInfo.put("clientRequestTime", String.valueOf(System.currentTimeMillis()));
		pInfo.put("consumeStart", mConsumeStart);
		pInfo.put("consumeEnd", mConsumeEnd);

		return pInfo;
	}

	/**
	 * Returns false when there is no active network or when any exception is thrown while
	 * checking; otherwise it returns whether the active network is available.
	 */
	public boolean networkReachable(Context context) {
		try {
			// 获得网络连接服务
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = connManager.getActiveNetworkInfo();

			if (info == null) {
				return false;
			}
			return info.isAvailable();
		} catch (Exception e) {
			Log.e("getActiveNetworkInfo", e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * With a null exception the overload without a throwable is used, so nothing is printed as a
	 * stack trace.
	 */
	protected static void LogE(String msg, Exception e) {
		if (e == null) {
			Log.e(LOG_TAG, msg);
		} else {
			Log.e(LOG_TAG, msg, e);
		}
	}

	/**
	 * An exception thrown by Log.d is passed to LogE instead of reaching the caller.
	 */
	protected static void LogD(String msg) {
		try {
			Log.d(LOG_TAG, msg);
		} catch (Exception e) {
			LogE(msg, e);
		}
	}

	private void createPurchaseListener() {

		// OK results are handled per purchase. A purchase whose first SKU matches a loaded
		// subscription is acknowledged, and the loop stops. Any other purchase is consumed with
		// the pending order id. When no subscription list is loaded, only the first purchase is
		// handled. For example, purchases [A, B] with no subscription list consume only A. With a
		// subscription list holding S, purchases [S, A] acknowledge S and never reach A.
		mPurchasesUpdatedListener = new PurchasesUpdatedListener() {

			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				if (billingResult == null) {
					Log.d(LOG_TAG, "onPurchasesUpdated: null BillingResult");
					return;
				}

				int responseCode = billingResult.getResponseCode();
				String debugMessage = billingResult.getDebugMessage();
				Log.d(LOG_TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);
				switch (responseCode) {
					case BillingClient.BillingResponseCode.OK:
						// The stamp is taken before consuming and is later sent as
						// purchasedCallbackTime.
						mPurchasedCallbackTime = String.valueOf(System.currentTimeMillis());
						// 如果状态是正常，开始购买
						if (purchases != null) {
							for (Purchase purchase : purchases) {
							    LogD("purchase!!! + purchased time is " + purchase.getPurchaseTime());
								boolean hasSubsList = IAPOnlineGoogle.mSubsSkuDetailsList != null
										&& IAPOnlineGoogle.mSubsSkuDetailsList.size() != 0;
								boolean isSubscribe = false;
								if(hasSubsList){
									for(int i=0;i<IAPOnlineGoogle.mSubsSkuDetailsList.size();i++){
										SkuDetails subsDetail = IAPOnlineGoogle.mSubsSkuDetailsList.get(i);
										// Only the first SKU of each purchase is compared, so the
										// purchase must carry at least one SKU.
										if(purchase.getSkus().get(0).equals(subsDetail.getSku())){
											isSubscribe = true;
											break;
										}
									}
								}

								if(isSubscribe){
									//订阅逻辑处理
									handlSubPurchase(purchase);
									break;
								}
								// 其他消耗类充值
								consumePurchaseAndSetOrderId(purchase, IAPOnlineGoogle.getmOrderIdThenClear());
								if(!hasSubsList){
									//说明没有设置要订阅的商品，只处理第一个购买
									break;
								}
							}
						} else {
							Log.d(LOG_TAG, "onPurchasesUpdated: null purchase list");
							// An OK result with no purchase list consumes nothing;
							// processPurchases only logs.
							processPurchases(null);
						}
						break;
					case BillingClient.BillingResponseCode.USER_CANCELED:
						// A cancel goes straight to the IAP adapter with code 2. The other
						// failures below use payFaileResult with code 5, and the default case adds
						// the raw response code.
						IAPWrapper.onPayResult(IAPOnlineGoogle.mAdapter, 2, "user canceled");
						Log.i(LOG_TAG, "onPurchasesUpdated: User canceled the purchase");
						break;
					case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
						IAPOnlineGoogle.payFaileResult(5,"item already owned");
						Log.i(LOG_TAG, "onPurchasesUpdated: The user already owns this item");
						break;
					case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
						IAPOnlineGoogle.payFaileResult(5,"developer error");
						Log.e(LOG_TAG, "onPurchasesUpdated: Developer error means that Google Play "
								+ "does not recognize the configuration. If you are just getting started, "
								+ "make sure you have configured the application correctly in the "
								+ "Google Play Console. The SKU product ID must match and the APK you "
								+ "are using must be signed with release keys.");
						break;
					default:
						IAPOnlineGoogle.payFaileResult(5,"sdk error code is "+responseCode);
				}
			}
		};
	}
   //订阅方式消耗类充值逻辑处理
	private void handlSubPurchase(Purchase purchase){
		// Acts only on a PURCHASED subscription that is not yet acknowledged. An acknowledge OK
		// reports payResult 0, and any other acknowledge code reports failure 5 with that code. An
		// already acknowledged purchase produces no pay callback, and pending or unspecified
		// states are only logged.
		LogD("acknowledgePurchase："+"===="+purchase.getPurchaseToken());
		LogD("获取订阅的状态==="+purchase.getPurchaseState());
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			
			LogD("google subs pay success");
			if (!purchase.isAcknowledged()) {
				// The params are kept in a field that each acknowledgement overwrites.
				acknowledgePurchaseParams =
						AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						LogD("acknowledgePurchase: "+billingResult.getResponseCode()+" "+billingResult.getDebugMessage());
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							IAPOnlineGoogle.payResult(0,"Pay Success");
						} else {
							IAPOnlineGoogle.payFaileResult(5,"acknowledge error code is "+billingResult.getResponseCode());
						}
					}
				});
			}
		}else if(purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE){
			LogD("SUBS  UNSPECIFIED_STATE");
		}else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
			LogD("SUBS  PENDING");
			//没有做处理
		}
	}
	
	private static void consumePurchaseAndSetOrderId(Purchase purchase, final String orderId) {
		String purchaseToken = purchase.getPurchaseToken();
		ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

		// The start stamp is taken just before the asynchronous consume; the end stamp is set in
		// its callback. Both are sent with the order.
		mConsumeStart = String.valueOf(System.currentTimeMillis());
		billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String outToken) {
				mConsumeEnd = String.valueOf(System.currentTimeMillis());

				int responseCode = billingResult.getResponseCode();
				String debugMessage = billingResult.getDebugMessage();

				LogD("responseCode:" + responseCode);
				LogD("debugMessage:" + debugMessage);
				LogD("mOrderId:" + orderId);
				LogD("string:" + outToken);
				// handlePurchase runs whatever the consume response code is. It filters on the
				// purchase state instead, and always treats this as a new purchase rather than a
				// resend.
				handlePurchase(purchase, orderId, false);
			}
		});
	}
	/** consume成功后，服务器进行验证 */
	private static void handlePurchase(Purchase purchase, String orderId, boolean reIssue) {
		// A purchase that is neither PURCHASED nor acknowledged, such as a pending one, is dropped
		// without any callback.
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
			
			String obfuscatedAccountId = "";
			String productID = "";
			try {
				// A non-empty account id field in the purchase JSON replaces the order id passed
				// in. When cleanUnconsumedProduct passes "", this is the only source of an order
				// id.
				JSONObject jb = new JSONObject(purchase.getOriginalJson());
				obfuscatedAccountId = jb.optString("obfuscatedAccountId");
				if (!obfuscatedAccountId.isEmpty()) {
					LogD("obfuscatedAccountId:" + obfuscatedAccountId);
					orderId = obfuscatedAccountId;
				}
				// If the JSON cannot be parsed, the product id stays "" and the order id is left
				// unchanged.
				productID = jb.optString("productId");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String purchaseToken = purchase.getPurchaseToken();
			String purchaseOriginalJson = purchase.getOriginalJson();
			String purchaseDeveloperPayload = purchase.getDeveloperPayload();
			String purchaseSignature = purchase.getSignature();

			LogD("purchaseToken:" + purchaseToken);
			LogD("OriginalJson:" + purchaseOriginalJson);
			LogD("developerPayload:" + purchaseDeveloperPayload);
			LogD("purchaseSignature:" + purchaseSignature);

			// A resent purchase, or one whose amount is unknown, takes its price from the product
			// details before reporting; a new purchase is sent with the amount of its order.
			if (reIssue || "".equals(IAPOnlineGoogle.mPayAmount)) {
				queryPriceAndPurchase(productID, orderId, purchase, reIssue);
			} else {
				sendGPPayResult(purchaseOriginalJson, purchaseToken, purchaseSignature, orderId, reIssue);
			}
		}
	}

	/**
	 * Looks up the one product as an in-app SKU, and the first matching detail sets the shared
	 * amount before sending. For example, 4990000 micros / 1000000f gives "4.99", and 1000000
	 * gives "1.0". Failures use code 4 for a missing price and 5 for a client that is not ready; a
	 * resend adds 100 to each, giving 104 and 105.
	 */
	private static void queryPriceAndPurchase(String productId, String orderId, Purchase purchase, boolean reIssue) {
        ArrayList<String> moreSkuList = new ArrayList<String>();
		moreSkuList.add(productId);

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(moreSkuList).setType(BillingClient.SkuType.INAPP);
		
		if (billingClient.isReady()) {
			billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult,
						List<SkuDetails> skuDetailsList) {
					// A null detail list returns without any pay callback.
					if (skuDetailsList == null) {
						return;
					}
					for (SkuDetails skuDetails : skuDetailsList) {
						if (productId.equals(skuDetails.getSku())) {
							// mPayAmount is static, so this value is also what sendGPPayResult
							// reads and what later orders see until it is changed.
							IAPOnlineGoogle.mPayAmount = String.valueOf(skuDetails.getPriceAmountMicros()/1000000f);
							sendGPPayResult(purchase.getOriginalJson(),
									purchase.getPurchaseToken(),
									purchase.getSignature(), orderId, reIssue);
							return;
						}
					}
                    if (!reIssue) {
                        IAPOnlineGoogle.payFaileResult(
                                4, productId + " amount not exists");
                    }
                    if (reIssue) {
                        IAPOnlineGoogle.payFaileResult(
								104, productId + " amount not exists");
                    }
				}
			});
		} else {
            if (!reIssue) {
                IAPOnlineGoogle.payFaileResult(
						5, "billing client not ready");
            }
            if (reIssue) {
                IAPOnlineGoogle.payFaileResult(
						105, "billing client not ready");
            }
		}
	}

	/**
	 * All stored orders live in one JSON string, keyed by order id, in the "paymentInfo"
	 * preferences file. This returns null when nothing is stored or the string cannot be parsed.
	 * It needs IAPOnlineGoogle.mActivity to be set.
	 */
	public static JSONObject getPurchaseInfoFormSharedPerfences() {
		LogD("getPurchaseInfoFormSharedPerfences invoked!");

		SharedPreferences sharedPreferences =
				IAPOnlineGoogle.mActivity.getSharedPreferences(SHARED_PERFENCES_KEY, Context.MODE_PRIVATE);

		String purchaseInfo = sharedPreferences.getString(SHARED_PERFENCES_VALUE, "");
		JSONObject jsonObject = null;
		if (!purchaseInfo.isEmpty()) {
			try {
				jsonObject = new JSONObject(purchaseInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	/**
	 * Read, change, write: saving an order id that is already stored replaces its earlier entry.
	 * apply() writes to disk in the background.
	 */
	public static void savePurchaseInfo2SharedPerfences(String orderId, String purchaseInfo) {
		LogD("savePurchaseInfo2SharedPerfences invoked! orderId:" + orderId);
		LogD("savePurchaseInfo2SharedPerfences invoked! purchaseInfo:" + purchaseInfo);

		JSONObject jsonObject = getPurchaseInfoFormSharedPerfences();

		if (jsonObject != null) {
			try {
				jsonObject.put(orderId, purchaseInfo);
				LogD("purchaseInfoSet size:" + jsonObject.length());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			jsonObject = new JSONObject();
			try {
				jsonObject.put(orderId, purchaseInfo);
				LogD("purchaseInfoSet size:0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The preferences are also kept in a static field, but the read and delete methods fetch
		// their own each time.
		localPaymentInfo =
				IAPOnlineGoogle.mActivity.getSharedPreferences(SHARED_PERFENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = localPaymentInfo.edit();
		editor.putString(SHARED_PERFENCES_VALUE, jsonObject.toString());
		editor.apply();
	}

	private static SharedPreferences localPaymentInfo;

	/**
	 * Removing an order id that is not stored, or deleting from an empty store, leaves the store
	 * as it was.
	 */
	public static void deletePurchaseInfoFromSharePerfences(String orderId) {
		LogD("deletePurchaseInfoFromSharePerfences invoked! orderId:" + orderId);

		SharedPreferences sharedPreferences =
				IAPOnlineGoogle.mActivity.getSharedPreferences(SHARED_PERFENCES_KEY, Context.MODE_PRIVATE);

		String purchaseInfo = sharedPreferences.getString(SHARED_PERFENCES_VALUE, "");
		if (!purchaseInfo.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(purchaseInfo);
				jsonObject.remove(orderId);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(SHARED_PERFENCES_VALUE, jsonObject.toString());
				editor.apply();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 发起GP充值请求 */
	public static void sendGPPayResult(String data,
                                       String purchaseToken, String signature, final String orderId, final boolean reIssue) {
		// The amount is taken from the shared static at call time, so it reflects the last value
		// written by the order or the price lookup.
		String amount = IAPOnlineGoogle.mPayAmount;
		Log.e(LOG_TAG, "amount = " + amount);

		JSONObject pInfo = new JSONObject();
		try {
            pInfo.put("amount", amount);
            pInfo.put("data", data);
            pInfo.put("signature", signature);
            pInfo.put("orderId", orderId);
            pInfo.put("currency", getInstance().getCurrency());
            pInfo.put("purchasedCallbackTime", mPurchasedCallbackTime);
        } catch (JSONException e) {
			e.printStackTrace();
		}

		// The order is saved before it is sent, so a failed request or a crash leaves an entry for
		// reissue to resend.
		savePurchaseInfo2SharedPerfences(orderId, pInfo.toString());
		// 发送订单到服务器验证
		Hashtable<String, String> pf = getPaymentInfoToRSDKServer(amount, getInstance().getCurrency(), data, signature, orderId,
				mPurchasedCallbackTime);
		IAPWrapper.sendPaymentToServer(IAPOnlineGoogle.mActivity, pf, true, new SdkHttpListener() {

			@Override
			public void onResponse(String response) {
                IAPOnlineGoogle.LogD("sent:" + response);
                JSONObject jsonObject = null;
                try {
                    // A reply that cannot be parsed throws and reports failure 3, or 103 for a
                    // resend. A missing status reads as "", which takes the failure path. For
                    // example, {"status":"fail","msg":"x"} reports failure 2 with "x".
                    jsonObject = new JSONObject(response);
					final String status = jsonObject.optString("status");
					if(status.equals("ok")) {
						//Success
						if (!reIssue) {
							IAPOnlineGoogle.payOkResult(0, orderId);
						}
						if (reIssue) {
							IAPOnlineGoogle.payOkResult(100, orderId);
						}
						// The entry is deleted under the order id echoed in the reply, so it is
						// removed only when the server returns the same id.
						deletePurchaseInfoFromSharePerfences(jsonObject.optString("orderId"));
                    }else{
                        //Failed
						if (!reIssue) {
							IAPOnlineGoogle.payFaileResult(2,
									jsonObject.optString("msg"));
						}
						if (reIssue) {
							IAPOnlineGoogle.payFaileResult(102,
									jsonObject.optString("msg"));
						}
					}
				} catch (Exception e) {
                	e.printStackTrace();
					if (!reIssue) {
						IAPOnlineGoogle.payFaileResult(3,
								e.getMessage());
					}
					if (reIssue) {
						IAPOnlineGoogle.payFaileResult(103,
								e.getMessage());
					}
				}
			}

			@Override
			public void onError() {
				LogD("-------------------error---------------------");
				if (!reIssue) {
					IAPOnlineGoogle.payFaileResult(1,
												"server status fail");
				}
				if (reIssue) {
					IAPOnlineGoogle.payFaileResult(101,
												"server status fail");
				}
			}
		});
	}

	/** 触发重新补单 */
	public static void handleReissue() {
		// Repeats the post-setup recovery on demand: resend the stored orders, then consume and
		// report what Play still holds.
		reissue();
		cleanUnconsumedProduct(true);
	}

	/** 重新补单 */
	public static void reissue() {
		LogD("reissue invoked!");
		// Each stored entry must hold non-empty amount, data, signature and orderId. An empty
		// field skips it through continue, and a missing key makes getString throw, which skips it
		// through the catch. A complete entry is resent with an empty callback time.
		JSONObject unconsumeProductInfo = getPurchaseInfoFormSharedPerfences();
		if (unconsumeProductInfo != null && unconsumeProductInfo.length() > 0) {
			LogD("unconsumeProductInfo : " + unconsumeProductInfo.toString());

			Iterator<String> iterator = unconsumeProductInfo.keys();

			while (iterator.hasNext()) {
				String key = iterator.next();
				LogD("key : " + key);
				try {
					String value = unconsumeProductInfo.optString(key);
					LogD("unconsumePurchaseInfo : " + value);

					if (!value.isEmpty()) {
						JSONObject jsonObject = new JSONObject(value);
						String amount = jsonObject.getString("amount");
						String currency = jsonObject.getString("currency");
						String data = jsonObject.getString("data");
						String signature = jsonObject.getString("signature");
						String orderId = jsonObject.getString("orderId");

                        if (amount.equals("") || data.equals("")
                                || signature.equals("") || orderId.equals("")) {
                            LogD("something is empty~");
                            continue;
                        }
                        LogD("params is complete");
                        IAPOnlineGoogle.sendLocalPaymentOrder(amount, currency,
								data, signature, orderId, "");
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Handle unconsumed products 处理未消耗商品 */
	private static void cleanUnconsumedProduct(final boolean reIssue) {
		Log.d(LOG_TAG,"cleanUnconsumedProduct invoked!");

		// Nothing is queried when billing is not set up or not connected, so calling this before
		// setup finishes does nothing.
		if (billingClient == null || !billingClient.isReady()) {
			Log.e(LOG_TAG,"billingClient is null or not ready~");
			return;
		}

		// Every owned in-app purchase is consumed and then reported with an empty order id and the
		// given reIssue flag. With reIssue true, handlePurchase always looks up the price first.
		// The consume stamps are shared, so with several purchases they hold the latest start and
		// end.
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener(){

			@Override
			public void onQueryPurchasesResponse(BillingResult result,List<Purchase> purchaseDataList){
				DataHandle.traceGooglePay(result.getResponseCode(), result.getDebugMessage(),"onQueryPurchasesResponse");
				if(purchaseDataList != null && purchaseDataList.size()>0){
					Log.d(LOG_TAG,"purchaseDataList.size = "+ purchaseDataList.size());
					for (int i = 0; i < purchaseDataList.size(); i++) {
						Purchase purchase = purchaseDataList.get(i);
                        String token = purchase.getPurchaseToken();
                        Log.d(LOG_TAG, "cleanUnconsumedProduct: " + i + " token:" + purchase);
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();

                        mConsumeStart = String.valueOf(System.currentTimeMillis());
                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult result, String outToken) {
                            	mConsumeEnd = String.valueOf(System.currentTimeMillis());
                                DataHandle.traceGooglePay(result.getResponseCode(), result.getDebugMessage(),"onConsumeResponse");
                                int responseCode = result.getResponseCode();
                                String debugMessage = result.getDebugMessage();

                                LogD("responseCode:" + responseCode);
                                LogD("debugMessage:" + debugMessage);
                                LogD("mOrderId:");
                                LogD("string:" + outToken);
                                // The consume response code is not checked; handlePurchase filters
                                // on purchase state.
                                handlePurchase(purchase, "", reIssue);
                            }
                        });
					}
				}
			}

		});
	}

	

	// 查询商品交易明细
	private static void queryPurchaseHistoryAsync() {
		// Records are only logged; nothing is consumed or reported from the history.
		billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
				new PurchaseHistoryResponseListener() {
					@Override
					public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
								purchaseHistoryRecords != null) {
							for (PurchaseHistoryRecord purchase : purchaseHistoryRecords) {
								LogD("purchase:" + purchase);
							}
						}
					}
				});
	}

	private void processPurchases(List<Purchase> purchases) {
		if (purchases != null) {
			Log.d(LOG_TAG, "processPurchases: " + purchases.size() + " purchase(s)");
		} else {
			Log.d(LOG_TAG, "processPurchases: with no purchases");
		}

		if (isUnchangedPurchaseList(purchases)) {
			Log.d(LOG_TAG, "processPurchases: Purchase list has not changed");
			return;
		}

	}

	/**
	 * Empty until setCurrency is called. Every order sent reads it through getInstance, including
	 * orders saved for reissue.
	 */
	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public boolean getReissueDialogShow() {
		return cfgReissueDialogShow;
	}

	public static boolean getCfgReissueInPay() {
		return cfgReissueInPay;
	}

	private boolean isUnchangedPurchaseList(List<Purchase> purchases) {
		return false;
	}

	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	public String getSDKVersion() {
		return SDK_VERSION;
	}


}
