/*
 * Stand-in for the in-app billing helper (Google Play billing is not rebuilt). Its store
 * answers unpaid: a purchase flow ends cancelled, and nothing is owned. Only a test's own call
 * (setCatalogue, setSetupResponse, addOwnedPurchase) may change what the store knows or owns.
 * Results come back on the main thread, as the real helper delivers them.
 */
package com.android.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final String ITEM_TYPE_INAPP = "inapp";

	private static final Set<String> catalogue = new LinkedHashSet<String>();
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	private static int setupResponse = BILLING_RESPONSE_RESULT_OK;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean setupDone = false;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** A fresh store that sells these products and holds no purchase. */
	public static synchronized void setCatalogue(Collection<String> skus) {
		owned.clear();
		catalogue.clear();
		catalogue.addAll(skus);
	}

	/** The response setup reports; anything but OK leaves the helper unable to query. */
	public static synchronized void setSetupResponse(int response) {
		setupResponse = response;
	}

	public static synchronized void addOwnedPurchase(Purchase purchase) {
		owned.put(purchase.getSku(), purchase);
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		final int response;
		synchronized (IabHelper.class) {
			response = setupResponse;
		}
		setupDone = response == BILLING_RESPONSE_RESULT_OK;
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Billing setup failed."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List moreSkus, final QueryInventoryFinishedListener listener) {
		final IabResult result;
		final Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			if (!setupDone) {
				result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up.");
			} else {
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				for (Purchase p : owned.values()) inventory.addPurchase(p);
				if (querySkuDetails && moreSkus != null) {
					for (Object sku : moreSkus) {
						if (catalogue.contains(sku)) inventory.addDetails((String) sku);
					}
				}
			}
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	/** The store answers unpaid: owned items report already-owned, anything else is cancelled. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		final IabResult result;
		synchronized (IabHelper.class) {
			if (!setupDone) {
				result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up.");
			} else if (owned.containsKey(sku)) {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned.");
			} else {
				result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
			}
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, null);
			}
		});
	}

	/** No purchase flow hands a result back through the activity here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result;
		synchronized (IabHelper.class) {
			result = owned.remove(purchase.getSku()) != null
					? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
					: new IabResult(8, "Item not owned: " + purchase.getSku());
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}
}
