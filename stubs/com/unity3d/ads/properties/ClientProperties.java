// Stand-in for Unity Ads' ClientProperties: nothing here initialises Unity Ads, so the context stays null.
package com.unity3d.ads.properties;

import android.content.Context;

public class ClientProperties {
	private static Context applicationContext;

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
