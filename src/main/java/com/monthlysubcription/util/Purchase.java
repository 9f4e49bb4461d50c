/*
 * Parses purchase JSON once in the constructor and keeps the raw text for toString.
 */
package com.monthlysubcription.util;

import org.json.JSONException;
import org.json.JSONObject;

// A purchase, read from the purchase data's JSON
public class Purchase {
	private final String sku;
	private final String token;
	private final String json;

	public Purchase(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		this.json = json;
		// optString gives an empty string, not null, when productId or purchaseToken is absent;
		// only malformed JSON throws.
		sku = object.optString("productId");
		token = object.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase: " + json;
	}
}
