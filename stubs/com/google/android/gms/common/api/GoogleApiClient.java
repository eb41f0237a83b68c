// Stand-in for Google Play services' GoogleApiClient: the listener types only.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle bundle);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
