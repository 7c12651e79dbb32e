// Stand-in for Google Play Games sign-in (the service is not here): connects when the player is
// signed in on this device (`signedIn`, set by a test or the example), else reports a failure
// whose resolution is the sign-in screen.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
	public static boolean signedIn = false;
	public boolean connected;

	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failedListener;

	public interface ConnectionCallbacks
	{
		void onConnected(android.os.Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener { void onConnectionFailed(ConnectionResult result); }

	public static class Builder
	{
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {}
		public Builder addConnectionCallbacks(ConnectionCallbacks c) { client.callbacks = c; return this; }
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { client.failedListener = l; return this; }
		public Builder addApi(String api) { return this; }
		public Builder addScope(String scope) { return this; }
		public GoogleApiClient build() { return client; }
	}

	public void connect()
	{
		connected = signedIn;
		if (signedIn) { callbacks.onConnected(null); }
		else { failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent("com.google.android.gms.SIGN_IN"))); }
	}

	public void disconnect() { connected = false; }
}
