/*
 * Robolectric tests that call AppActivity's static bridge methods as Lua would. They check the
 * outcome through the log lines the stubs write under the tags Cocos2dxLuaJavaBridge, Tracking and
 * AppsFlyerLib. Each screen the code starts for result is answered with answer(), which plays a
 * result code and intent back into the activity.
 */
package org.cocos2dx.lua;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import util.IabHelper;

// GoogleService is a singleton and kept between tests: "not set up" is seen in billingFailures, before initGP.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppActivityTest {
	/**
	 * proid is the product the buy screen is started for; callBackInfo and price reach Tracking as
	 * setPayment(order-7, google pay, USD, 0.99).
	 */
	private static final String GEM = "{\"proid\":\"gem_100\",\"callBackInfo\":\"order-7\",\"price\":0.99}";
	/**
	 * Each test gets a new activity, whose onCreate builds a new PluginFacebook and hands this
	 * activity to GoogleService.
	 */
	private final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

	private List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
	}

	/**
	 * Takes the next screen started for result and feeds resultCode and data back under its
	 * request code; throws NullPointerException when nothing was started.
	 */
	private IntentForResult answer(int resultCode, Intent data) {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		return started;
	}

	/**
	 * The LoginManager stub signs the user in only for RESULT_OK with a user_id extra.
	 */
	private void login(String userId) {
		AppActivity.facebookLogin();
		answer(Activity.RESULT_OK, new Intent().putExtra("user_id", userId));
	}

	@Test
	public void billingFailures() {
		// Before initGP no buy screen starts and Lua gets 3; after it, a cancelled buy and an
		// unpaid RESULT_OK each give 2, and nothing reaches Tracking.
		AppActivity.pay(GEM, 5);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		AppActivity.initGP("key");
		AppActivity.pay(GEM, 5);
		IntentForResult buy = answer(Activity.RESULT_CANCELED, null);
		assertEquals(GoogleService.RC_REQUEST, buy.requestCode);
		assertEquals("gem_100", buy.intent.getStringExtra("sku"));
		AppActivity.pay(GEM, 5);
		answer(Activity.RESULT_OK, new Intent());
		assertEquals(asList("callLuaFunctionWithString(5, 3)", "callLuaFunctionWithString(5, 2)",
				"callLuaFunctionWithString(5, 2)"), log("Cocos2dxLuaJavaBridge"));
		assertEquals(0, log("Tracking").size());
	}

	@Test
	public void facebookConfigsReleasesReplacedCallback() {
		AppActivity.facebookConfigs(7, "{\"needPublish\":true}");
		// Replacing callback 7 with 8 releases 7 once; the current callback 8 is not released.
		AppActivity.facebookConfigs(8, "{}");
		assertEquals(asList("releaseLuaFunction(7)"), log("Cocos2dxLuaJavaBridge"));
	}

	@Test
	public void facebookLoginHandsUserIdToLua() {
		AppActivity.facebookConfigs(8, "{}");
		AppActivity.facebookLogin();
		// A cancelled login shows which permissions were asked for and calls no Lua function.
		Intent screen = answer(Activity.RESULT_CANCELED, null).intent;
		assertEquals(new HashSet<>(asList("public_profile", "user_friends", "email")),
				new HashSet<>(screen.getStringArrayListExtra("permissions")));
		assertEquals(0, log("Cocos2dxLuaJavaBridge").size());
		login("1001");
		assertEquals(asList("callLuaFunctionWithString(8, 1001)"), log("Cocos2dxLuaJavaBridge"));
		AppActivity.facebookLogout();
	}

	@Test
	public void facebookLogoutAsksForLoginAgain() {
		AppActivity.facebookLogout();
		login("1001");
		AppActivity.facebookLogout();
		AppActivity.facebookLogin();
		assertEquals("com.facebook.LOGIN", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void facebookShareLinkOrPicture() {
		AppActivity.facebookShare("{\"link\":\"https://example.com/game\"}");
		assertEquals("https://example.com/game", answer(Activity.RESULT_OK, null).intent.getDataString());
		// Without the Facebook app a picture is shared as its backLink; once com.facebook.katana
		// is installed, it goes out as a photo share with no link.
		String picture = "{\"picture\":\"/sdcard/shot.png\",\"backLink\":\"https://example.com/back\"}";
		AppActivity.facebookShare(picture);
		assertEquals("https://example.com/back", answer(Activity.RESULT_OK, null).intent.getDataString());
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebookApp);
		AppActivity.facebookShare(picture);
		Intent photo = answer(Activity.RESULT_OK, null).intent;
		assertEquals("com.facebook.SHARE", photo.getAction());
		assertNull(photo.getData());
	}

	@Test
	public void payForProduct() throws Exception {
		// Sets the billing stub's private paid flag so the purchase goes through, and clears it
		// after the answer.
		Field paid = IabHelper.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.set(null, true);
		AppActivity.initGP("key");
		AppActivity.pay(GEM, 5);
		answer(Activity.RESULT_OK, new Intent());
		paid.set(null, false);
		// A paid purchase gives Lua 0 then 1, one Tracking payment and one AppsFlyer event.
		assertEquals(asList("callLuaFunctionWithString(5, 0)", "callLuaFunctionWithString(5, 1)"), log("Cocos2dxLuaJavaBridge"));
		assertEquals(asList("setPayment(order-7, google pay, USD, 0.99)"), log("Tracking"));
		assertEquals(1, log("AppsFlyerLib").size());
		AppActivity.pay(GEM, 5);
		assertEquals("gem_100", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("sku"));
	}
}
