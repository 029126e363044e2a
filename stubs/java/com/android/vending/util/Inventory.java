/*
 * Stand-in for the billing helper's inventory (see IabHelper): the products the store knows and
 * the purchases it holds.
 */
package com.android.vending.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Inventory {
	private final Set<String> details = new HashSet<String>();
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	/**
	 * Only the sku is kept, unlike the helper's Inventory, which stores a SkuDetails for each
	 * product.
	 */
	void addDetails(String sku) {
		details.add(sku);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasDetails(String sku) {
		return details.contains(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public List<String> getAllOwnedSkus(String itemType) {
		List<String> result = new ArrayList<String>();
		for (Purchase p : purchases.values()) {
			if (p.getItemType().equals(itemType)) result.add(p.getSku());
		}
		return result;
	}
}
