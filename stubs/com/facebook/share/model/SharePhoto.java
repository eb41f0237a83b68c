// Stand-in for the Facebook SDK's SharePhoto: the share service is not rebuilt, so the photo is not kept.
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {
	public static class Builder {
		public Builder setBitmap(Bitmap bitmap) {
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto();
		}
	}
}
