// Stand-in for Reyun's Tracking SDK: logs the payment it would report.
package com.reyun.tracking.sdk;

import android.util.Log;

public class Tracking {
	public static void setPayment(String transactionId, String paymentType, String currency, float amount) {
		Log.i("Tracking", "setPayment(" + transactionId + ", " + paymentType + ", " + currency + ", " + amount + ")");
	}
}
