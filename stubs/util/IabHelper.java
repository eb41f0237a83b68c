// Stand-in for the Google Play billing helper and its store, which are not rebuilt here. The store runs in
// process and answers unpaid: only the tests set its paid field, by reflection, to let a purchase go through.
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IabHelper {
	private static boolean paid = false;

	private final Map<String, Purchase> owned = new HashMap<>();
	private int requestCode;
	private String sku;
	private String payload;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/**
	 * The key is ignored, so no purchase signature is checked, unlike the billing helper.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Setup succeeds at once; the helper binds to the billing service and answers later.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	private void checkNotWaiting() throws IabAsyncInProgressException {
		if (purchaseListener != null) {
			throw new IabAsyncInProgressException("A purchase of " + sku + " is in progress.");
		}
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		checkNotWaiting();
		listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), new Inventory(owned));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		checkNotWaiting();
		this.sku = sku;
		this.requestCode = requestCode;
		this.payload = extraData;
		purchaseListener = listener;
		act.startActivityForResult(new Intent("util.IabHelper.BUY").putExtra("sku", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != this.requestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		// The outcome rests only on the result code and the paid flag; the intent's purchase data
		// is ignored, unlike the helper, which reads it.
		if (resultCode != Activity.RESULT_OK || !paid) {
			listener.onIabPurchaseFinished(new IabResult(false, "Purchase of " + sku + " not paid."), null);
			return true;
		}
		Purchase purchase = new Purchase(new JSONObject(Map.of("productId", sku, "developerPayload", payload)).toString(), "");
		owned.put(sku, purchase);
		listener.onIabPurchaseFinished(new IabResult(true, "Success"), purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		checkNotWaiting();
		boolean consumed = owned.values().remove(purchase);
		listener.onConsumeFinished(purchase, new IabResult(consumed, consumed ? "Successful consume" : "Not owned"));
	}

	public void dispose() throws IabAsyncInProgressException {
		purchaseListener = null;
	}
}
