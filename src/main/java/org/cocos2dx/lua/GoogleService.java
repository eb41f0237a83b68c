/*
 * Wraps the in-app billing helper for a Lua game: initGP sets the helper up once, then each onPay
 * call stores the product id, price and pass-through data and queries the inventory. From the
 * inventory result it either consumes an already-owned item or launches the purchase flow. Results
 * go back to one Lua function id through the Cocos2dx bridge as short string codes. A successful
 * purchase is reported to two tracking SDKs, then the inventory is queried again so the new item
 * gets consumed. iap_is_ok gates payments and disposal; isPaySuccess makes onActivityResult return
 * early from a purchase success until the next successful consume.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.reyun.tracking.sdk.Tracking;
import com.unity3d.ads.properties.ClientProperties;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

/**
 * Google Pay（谷歌支付）
 */
public class GoogleService implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	// debug tag, for logging
	public static final String TAG = "GoogleService";

	/**
	 * Last request object from Lua; onPay reads proid, callBackInfo and price from it.
	 */
	private JSONObject dict;

	/**
	 * Lua function id from the latest onPay; every later result code is sent to it, so a second
	 * onPay before the first payment finishes takes over the remaining answers.
	 */
	private int callBackLuaFuncId;

	// (arbitrary) request code for the purchase flow
	public static final int RC_REQUEST = 10001;

	// The helper object
	public IabHelper mHelper = null;

	private static GoogleService instance;

	/**
	 * Lazily creates the shared instance on the first call; initWithActivity must run before the
	 * billing methods, which all use activity.
	 */
	public static GoogleService getInstance() {
		if (instance == null)
			instance = new GoogleService();
		return instance;
	}

	private AppActivity activity;

	public void initWithActivity(AppActivity _activity) {
		this.activity = _activity;
	}

	/**
	 * Set by each onPay and read later by the purchase listener for tracking, where it is reported
	 * as a USD amount.
	 */
	float price;
	String proId;
	/**
	 * Sent as the developer payload of the purchase flow and used as the transaction/content id in
	 * both tracking calls.
	 */
	private String extraData = "";

	private boolean iap_is_ok = false; //商店初始化是否成功

	/**
	 * Creates the helper with the given key and starts asynchronous setup; iap_is_ok turns true
	 * only when setup reports success, so an onPay before that or after a failed setup answers Lua
	 * with code 3.
	 */
	public void initGP(String base64EncodedPublicKey) {
		Log.e(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(this.activity, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		Log.e(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.e(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					Log.e(TAG, "Setup fail.");
					return;
				} else {
					iap_is_ok = true;
					Log.e(TAG, "Setup success.");
				}
			}
		});
	}

	/**
	 * Stores the Lua callback and the request, then on an initialized store reads proid,
	 * callBackInfo and price before querying the inventory; optString yields an empty string and
	 * optDouble yields NaN when a key is missing.
	 */
	public void onPay(JSONObject ob, int luaFuncId) {
		callBackLuaFuncId = luaFuncId;
		Log.e(TAG, "onPay :" + ob.toString());

		dict = ob;
		if (iap_is_ok) {
			proId = dict.optString("proid"); //Get商品的ID
			extraData = dict.optString("callBackInfo"); //透传发货信息
			price = (float) dict.optDouble("price"); //Get充值价格（用于算报表）
			queryInventory();
		} else {
			Log.e(TAG, "查寻库存失败,GooglePlay初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
			callbackLua("3", callBackLuaFuncId);
		}
	}

	//查询库存回调：已有未消耗的商品则先消耗，否则开始支付
	private IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			// On a query failure only a log line is written and no code goes to Lua for this
			// payment.
			Log.e(TAG, "查询库存回调" + inventory);

			if (result.isFailure()) {
				// Handle failure
				Log.e(TAG, "查询库存失败: " + result);
			} else {
				Log.e(TAG,
						"查询库存成功" + inventory.getPurchase(proId));

				// Kept for consumePurchase; null when proId is not owned.
				purchase = inventory.getPurchase(proId);

				// An owned, unconsumed proId is consumed on the UI thread and no purchase flow
				// starts for this call; after checkPay's second query this is the branch that
				// consumes the item just bought.
				if (inventory.hasPurchase(proId)) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							consumePurchase();
						}
					});
				} else {
					startPay(proId);
				}
			}

		}
	};

	/**
	 * If another async operation is running, the exception is only logged and no query starts.
	 */
	private void queryInventory() {
		Log.e(TAG, "Query inventory start");
		try {
			mHelper.queryInventoryAsync(queryInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	private void startPay(String skuInfo) {

		Log.e(TAG, "开始支付 skuInfo ："+skuInfo);

		try {
			// The result returns through onActivityResult, where handleActivityResult dispatches
			// it to purchaseListener; RC_REQUEST is the request code onActivityResult accepts.
			mHelper.launchPurchaseFlow(activity, skuInfo, RC_REQUEST, purchaseListener, extraData);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	//支付回调
	private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			Log.e(TAG,"支付回调 结果: " + result.getMessage() + ", 商品: " + purchase);

			if (result.isFailure()) {
				Log.e(TAG, "支付失败: " + result);
				// Code 2 tells Lua the purchase failed.
				callbackLua("2", callBackLuaFuncId);
				return;
			} else {
				Log.e(TAG, "支付成功");
				// Code 0 is sent at once; checkPay later sends code 1 for the same payment from
				// the UI thread.
				callbackLua("0", callBackLuaFuncId);

				Log.e(TAG, "Signal : " + purchase.getSignature());
				Log.e(TAG, "OriginalJson :" + purchase.getOriginalJson());
				Log.e(TAG, purchase.toString());

				// The price from onPay is reported in USD to both tracking SDKs, with extraData as
				// the identifier.
				Tracking.setPayment(extraData, // transaction_id
						"google pay",      // payment_type
						"USD",             // currency
						price);            // price

				Map<String, Object> revenueValues = new HashMap<String, Object>();
				revenueValues.put("af_revenue", price);
				revenueValues.put("af_content_type", "google pay");
				revenueValues.put("af_content_id", extraData);
				revenueValues.put("af_currency", "USD");
				AppsFlyerLib.getInstance().trackEvent(
						ClientProperties.getApplicationContext(),
						"af_purchase",
						revenueValues);


				checkPay(purchase);
			}
		}
	};

	//支付完成后通知lua，并重新查询库存以消耗该商品(耗品)
	private void checkPay(Purchase purchase) {
		String proData = purchase.getOriginalJson();
		String proSign = purchase.getSignature();

		JSONObject resJson = new JSONObject();

		try {
			resJson.put("INAPP_PURCHASE_DATA", proData);
			resJson.put("INAPP_DATA_SIGNATURE", proSign);

			//通知lua支付结果
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callbackLua("1", callBackLuaFuncId);
				}
			});

			// Set before the second query so onActivityResult returns early until consumeListener
			// clears it after a successful consume.
			isPaySuccess = true;
			// This query now finds the new purchase as owned, so the inventory listener consumes
			// it.
			queryInventory();


		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private Purchase purchase;//记录购买成功的商品数据
	private IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			// Only a successful consume clears isPaySuccess; after a failed one, onActivityResult
			// keeps returning early.
			if (result.isSuccess()) {
				Log.e(TAG, "消耗商品成功");
				isPaySuccess = false;
			} else {
				Log.e(TAG, "消耗商品失败 原因: "+result);
			}
		}
	};

	/**
	 * Passes info as the string argument of the Lua function luaFuncId.
	 */
	public static void callbackLua(String info, int luaFuncId) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncId, info);
	}

	private void consumePurchase() {
		try {
			mHelper.consumeAsync(purchase, consumeListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Google API client callbacks have empty bodies, so connection events cause no action
	 * here.
	 */
	@Override
	public void onConnected(@Nullable Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	public void onResume() {

	}

	/**
	 * Disposes the helper only when setup succeeded; otherwise the helper is left as it is.
	 */
	public void onDestroy() {
		if (iap_is_ok) {
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}

	}

	private boolean isPaySuccess = false;

	/**
	 * Forwards billing results to the helper, returning early while isPaySuccess is set, for
	 * request codes other than RC_REQUEST, or before initGP has created mHelper.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (isPaySuccess) {
			return;
		}

		if (requestCode != RC_REQUEST || mHelper == null) {
			return;
		}
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
		} else {
			Log.e(TAG, "onActivityResult handled by IABUtil.");
		}
	}

}
