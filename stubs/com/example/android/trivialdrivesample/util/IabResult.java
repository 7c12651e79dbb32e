// Stand-in for Google Play billing (the service is not here): the outcome of a billing call.
package com.example.android.trivialdrivesample.util;

public class IabResult
{
	private final int response;
	private final String message;

	IabResult(int response, String message) { this.response = response; this.message = message; }

	public boolean isSuccess() { return response == 0; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return message + " (response: " + response + ")"; }
}
