// Stand-in for the Facebook SDK's GraphRequest, the Graph service not rebuilt: a "me" request answers the token's user id.
package com.facebook;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

public class GraphRequest {
	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private final Bundle parameters = new Bundle();

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	/**
	 * Answers at once on the calling thread and ignores the parameters; the SDK's executeAsync
	 * sends the request in the background.
	 */
	public void executeAsync() {
		if (accessToken == null) {
			callback.onCompleted(null, new GraphResponse(new FacebookRequestError("An access token is required.")));
			return;
		}
		callback.onCompleted(new JSONObject(Map.of("id", accessToken.getUserId())), new GraphResponse(null));
	}
}
