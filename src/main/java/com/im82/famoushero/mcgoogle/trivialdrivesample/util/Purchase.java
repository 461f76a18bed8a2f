/*
 * Parses one purchase's JSON from Google Play and keeps both the raw JSON and its signature,
 * because verification needs the exact text that was signed. Fields missing from the JSON read as
 * empty strings through optString. Malformed JSON makes the constructor throw JSONException.
 */
package com.im82.famoushero.mcgoogle.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play signs it: its JSON and the signature of that JSON.
 */
public class Purchase {

	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;
	private final String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// productId becomes the SKU that Inventory uses as its key.
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
