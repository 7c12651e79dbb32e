// Stand-in for Google Play billing (the service is not here): what a query found.
package com.example.android.trivialdrivesample.util;

import java.util.List;

public class Inventory
{
	private final List<Purchase> purchases;
	private final List<SkuDetails> skuDetails;

	Inventory(List<Purchase> purchases, List<SkuDetails> skuDetails) { this.purchases = purchases; this.skuDetails = skuDetails; }

	public List<Purchase> getAllPurchases() { return purchases; }
	public List<SkuDetails> getAllSkuDetails() { return skuDetails; }
}
