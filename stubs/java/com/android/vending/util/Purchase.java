/*
 * Stand-in for the billing helper's purchase record (see IabHelper); only a test makes one.
 */
package com.android.vending.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String sku;
	private final String orderId;
	private final String developerPayload;
	private final String signature;
	private final String originalJson;

	public Purchase(String sku, String orderId, String developerPayload, String signature) {
		this.sku = sku;
		this.orderId = orderId;
		this.developerPayload = developerPayload;
		this.signature = signature;
		try {
			originalJson = new JSONObject().put("orderId", orderId).put("productId", sku)
					.put("developerPayload", developerPayload).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Always "inapp" in this stub, unlike the helper's Purchase, which gives back the item type it
	 * was built with.
	 */
	public String getItemType() {
		return IabHelper.ITEM_TYPE_INAPP;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getSignature() {
		return signature;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String toString() {
		return "PurchaseInfo(type:inapp):" + originalJson;
	}
}
