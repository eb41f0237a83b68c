// Stand-in for the Facebook SDK's ShareDialog: starts the share screen for result; photos need the Facebook app.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;
	private int requestCode;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public boolean canShow(ShareContent content) {
		if (content instanceof ShareLinkContent) {
			return ((ShareLinkContent) content).getContentUrl() != null;
		}
		try {
			activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
		this.callback = callback;
		this.requestCode = requestCode;
		callbackManager.registerCallback(requestCode, (resultCode, data) -> {
			if (resultCode == Activity.RESULT_OK) {
				callback.onSuccess(new Sharer.Result());
			} else {
				callback.onCancel();
			}
		});
	}

	public void show(ShareContent content) {
		if (!canShow(content)) {
			callback.onError(new FacebookException("This content can't be shared: no Facebook app."));
			return;
		}
		// Starts a plain com.facebook.SHARE screen carrying only a link's URL; the SDK opens the
		// Facebook app or a web dialog.
		Intent intent = new Intent("com.facebook.SHARE");
		if (content instanceof ShareLinkContent) {
			intent.setData(((ShareLinkContent) content).getContentUrl());
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
