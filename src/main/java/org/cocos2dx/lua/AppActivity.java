/*
 * Lets the Cocos2d-x game's Lua code reach Google Play billing and Facebook. Lua calls the static
 * methods, which parse the JSON text they receive and hand it to the GoogleService singleton or to
 * the PluginFacebook kept in a static field. onCreate has to run before any Facebook call, because
 * it creates that PluginFacebook. The lifecycle overrides pass resume and destroy to GoogleService
 * and every activity result to both services. Text that is not valid JSON is only logged, so no
 * Lua callback is made for it.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity: Lua calls its static methods through the LuaJavaBridge.
 */
public class AppActivity extends Cocos2dxActivity {
	private static final String TAG = "AppActivity";
	/**
	 * Replaced on each onCreate; until the first one, the Facebook methods below throw
	 * NullPointerException.
	 */
	private static PluginFacebook pluginFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleService.getInstance().initWithActivity(this);
		pluginFacebook = new PluginFacebook(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GoogleService.getInstance().onResume();
	}

	@Override
	protected void onDestroy() {
		GoogleService.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GoogleService.getInstance().onActivityResult(requestCode, resultCode, data);
		pluginFacebook.onActivityResult(requestCode, resultCode, data);
	}

	public static void initGP(String base64EncodedPublicKey) {
		GoogleService.getInstance().initGP(base64EncodedPublicKey);
	}

	public static void pay(String info, int luaFuncId) {
		try {
			GoogleService.getInstance().onPay(new JSONObject(info), luaFuncId);
		} catch (JSONException e) {
			Log.e(TAG, "pay: " + e);
		}
	}

	public static void facebookLogin() {
		pluginFacebook.loginToFacebook();
	}

	public static void facebookLogout() {
		pluginFacebook.logoutFacebook();
	}

	public static void facebookShare(String info) {
		try {
			JSONObject json = new JSONObject(info);
			Bundle requestInfos = new Bundle();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				requestInfos.putString(key, json.getString(key));
			}
			pluginFacebook.shareToFacebook(requestInfos);
		} catch (JSONException e) {
			Log.e(TAG, "facebookShare: " + e);
		}
	}

	public static void facebookConfigs(int callback, String configs) {
		try {
			pluginFacebook.changeConfigs(callback, new JSONObject(configs));
		} catch (JSONException e) {
			Log.e(TAG, "facebookConfigs: " + e);
		}
	}
}
