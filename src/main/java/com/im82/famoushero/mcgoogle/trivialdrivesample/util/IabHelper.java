/*
 * Wraps the Play Store's billing service, at API version 3, for in-app items. startSetup binds the
 * service, and once its listener reports success the other calls use mService. launchPurchaseFlow
 * opens the purchase screen and parks its listener; the activity must pass its onActivityResult to
 * handleActivityResult, which verifies the signed purchase data and calls the parked listener
 * once. queryInventoryAsync and consumeAsync run the blocking service calls on new threads and
 * post their listeners to the main looper through mHandler. verifyPurchase checks each purchase
 * against the RSA public key given to the constructor.
 */
package com.im82.famoushero.mcgoogle.trivialdrivesample.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (API 3) through the Play Store's billing service. Every purchase is
 * checked against the public key given to the constructor; one whose signature does not verify
 * is refused. Listeners are called on the main thread.
 */
public class IabHelper {

	/**
	 * Codes from the billing service are 0 or positive; this class's own failures use negative
	 * codes from -1001, so both kinds fit in one IabResult.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Item type and bundle keys that the billing service reads and returns; they must match its
	 * protocol exactly.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Posts listener calls to the main looper, whatever thread did the work.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Request code of the pending purchase, matched again in handleActivityResult.
	 */
	private int mRequestCode;
	/**
	 * Non-null only while a purchase screen is open; handleActivityResult clears it before calling
	 * it, so each result is delivered once.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, so the service binding is not tied to the activity that
		// was passed in.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the billing service and asks whether in-app billing 3 is supported. When no service
	 * answers the bind intent, setup finishes as billing unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// setPackage limits the bind to the Play Store's own service, so no other app answering
		// this action is bound.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// With no matching service the listener still runs, posted to the main looper, so the
		// caller always gets a setup result.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			mHandler.post(new Runnable() {
				public void run() {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
				}
			});
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Turns the binder into the AIDL interface that all later calls use.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Any exception from the support check becomes IABHELPER_REMOTE_EXCEPTION, so
					// setup still finishes with a result.
					response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing v3 support: " + response);
				listener.onIabSetupFinished(new IabResult(response, "Setup finished."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Cleared when the service process goes away; a new connection arrives through
				// onServiceConnected.
				mService = null;
			}
		};
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void dispose() {
		// Unbinds only if startSetup got as far as binding.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Starts the Play Store's purchase screen for the SKU; its result comes back through
	 * handleActivityResult with the same request code.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// The returned bundle carries a response code and, on success, the PendingIntent for
			// the purchase screen.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// The request code and the listener are stored before the screen launches, because the
			// result can arrive as soon as the screen closes.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
					0, 0, 0);
		} catch (Exception e) {
			// Any exception here drops the parked listener and is reported as
			// IABHELPER_SEND_INTENT_FAILED.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
					"Failed to send intent: " + e), null);
		}
	}

	/**
	 * Reads the purchase screen's result. Returns false when it is not the result of the pending
	 * purchase.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or with no purchase pending, are left for the
		// caller's other handling.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared first, so a second delivery of the same result returns false.
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// An absent response code counts as OK, so the outcome then rests on resultCode and on the
		// signed data.
		int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		// A purchase is read only when both the activity result and the billing response are OK.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase;
			try {
				// Missing or invalid purchase JSON throws here and is reported as
				// IABHELPER_BAD_RESPONSE.
				purchase = new Purchase(purchaseData, dataSignature);
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data"), null);
				return true;
			}
			// A purchase that fails verification is still passed to the listener, marked
			// VERIFICATION_FAILED, so the caller can see its SKU.
			if (!verifyPurchase(purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Lists the owned purchases whose signatures verify, off the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// A new thread for each call keeps the blocking getPurchases call off the main thread.
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try {
					String continueToken = null;
					// The service returns purchases in pages; each page's continuation token
					// drives the loop, and a null token ends it after the last page.
					do {
						Bundle owned = mService.getPurchases(3, mContext.getPackageName(),
								ITEM_TYPE_INAPP, continueToken);
						int response = owned.getInt(RESPONSE_CODE);
						// A failed page stops the loop, but purchases from earlier pages stay in
						// the inventory that reaches the listener.
						if (response != BILLING_RESPONSE_RESULT_OK) {
							result = new IabResult(response, "Error refreshing inventory.");
							break;
						}
						ArrayList<String> purchases = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
						ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
						for (int i = 0; i < purchases.size(); i++) {
							// A purchase that fails verification is logged and left out instead of
							// failing the whole query.
							if (verifyPurchase(purchases.get(i), signatures.get(i))) {
								// The inventory is keyed by SKU, so a later purchase of the same
								// SKU replaces an earlier one.
								inventory.addPurchase(new Purchase(purchases.get(i), signatures.get(i)));
							} else {
								logDebug("Purchase signature verification failed: " + purchases.get(i));
							}
						}
						continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
					} while (continueToken != null);
				} catch (Exception e) {
					// Any exception, malformed JSON included, replaces the result with
					// IABHELPER_REMOTE_EXCEPTION.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes the purchase by its token, off the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					// The purchase is consumed by its token; the result carries the service's
					// response code, or IABHELPER_REMOTE_EXCEPTION if the call throws.
					response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * True only when the signature is the SHA1withRSA signature of the data by the public key.
	 */
	boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is rebuilt from its Base64 X.509 form on every call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(android.util.Base64.decode(mSignatureBase64, android.util.Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(android.util.Base64.decode(signature, android.util.Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Purchase not verified: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		// Messages reach logcat only after enableDebugLogging(true).
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
