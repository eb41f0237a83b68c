// Stand-in for the Facebook SDK's LoginManager: the login screen's RESULT_OK with the extra "user_id" signs that user in.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	public static final int LOGIN_REQUEST_CODE = 64206;
	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
			String userId = data == null ? null : data.getStringExtra("user_id");
			// Every other outcome gives onCancel here; the SDK reports login failures through
			// onError.
			if (resultCode == Activity.RESULT_OK && userId != null) {
				AccessToken.setCurrentAccessToken(new AccessToken(userId));
				callback.onSuccess(new LoginResult());
			} else {
				callback.onCancel();
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
