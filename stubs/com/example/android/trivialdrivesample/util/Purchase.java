// Stand-in for Google Play billing (the service is not here): a purchase made in this store.
// No store signs here, so the signature is empty.
package com.example.android.trivialdrivesample.util;

import java.util.UUID;

import org.json.JSONObject;

public class Purchase
{
	private final String sku, payload, json;

	Purchase(String sku, String payload)
	{
		this.sku = sku;
		this.payload = payload;
		json = "{\"productId\":" + JSONObject.quote(sku) + ",\"developerPayload\":" + JSONObject.quote(payload)
			+ ",\"purchaseToken\":\"" + UUID.randomUUID() + "\"}";
	}

	public String getSku() { return sku; }
	public String getDeveloperPayload() { return payload; }
	public String getItemType() { return "inapp"; }
	public String getSignature() { return ""; }
	public String getOriginalJson() { return json; }
	public String toString() { return "Purchase: " + json; }
}
