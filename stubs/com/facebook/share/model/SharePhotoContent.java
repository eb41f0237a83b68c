// Stand-in for the Facebook SDK's SharePhotoContent: the share service is not rebuilt, so the photos are not kept.
package com.facebook.share.model;

public class SharePhotoContent extends ShareContent {
	public static class Builder {
		public Builder addPhoto(SharePhoto photo) {
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent();
		}
	}
}
