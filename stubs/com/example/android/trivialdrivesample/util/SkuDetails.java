// Stand-in for Google Play billing (the service is not here): a product's details as JSON.
package com.example.android.trivialdrivesample.util;

import org.json.JSONObject;

public class SkuDetails
{
	private final String json;

	SkuDetails(String sku) { json = "{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"inapp\"}"; }

	public String getJson() { return json; }
}
