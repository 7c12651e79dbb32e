// Stand-in for Google Play billing (the service is not here): holds purchases until consumed.
// Nothing is charged, so a purchase is made only when `paid` is set, and only a test sets it.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper
{
	public static boolean paid = false;

	private final List<Purchase> held = new ArrayList<Purchase>();
	private boolean debugLog;
	private OnIabPurchaseFinishedListener purchaseListener;
	private int requestCode;
	private String sku, payload;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	/**
	 * The context and key are ignored, whereas the sample helper keeps the key to verify purchase
	 * signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {}

	public void enableDebugLogging(boolean enable) { debugLog = enable; }

	/**
	 * Reports success at once, whereas the sample helper binds to the billing service and reports
	 * only after it connects.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) { listener.onIabSetupFinished(new IabResult(0, "Setup successful.")); }

	/**
	 * Calls the listener on the caller's thread before returning, unlike the sample helper, which
	 * queries on a background thread.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
	{
		List<SkuDetails> details = new ArrayList<SkuDetails>();
		if (querySkuDetails) {
			for (String s : moreSkus) { if (!s.isEmpty()) details.add(new SkuDetails(s)); }
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(new ArrayList<Purchase>(held), details));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		this.sku = sku;
		payload = extraData;
		purchaseListener = listener;
		this.requestCode = requestCode;
		act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (purchaseListener == null || requestCode != this.requestCode) return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (debugLog) Log.d("IabHelper", "Purchase result " + resultCode + ", paid " + paid);
		if (resultCode != Activity.RESULT_OK) { listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null); }
		else if (!paid) { listener.onIabPurchaseFinished(new IabResult(6, "Not paid."), null); }
		else {
			Purchase purchase = new Purchase(sku, payload);
			held.add(purchase);
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		boolean consumed = held.remove(purchase);
		listener.onConsumeFinished(purchase, consumed ? new IabResult(0, "Successful consume.") : new IabResult(8, "Item not owned."));
	}

	public void dispose() { purchaseListener = null; }
}
