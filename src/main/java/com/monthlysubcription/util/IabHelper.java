/*
 * Drives a purchase through the Play Store billing service over its binder interface, in three
 * steps. First, startSetup binds the service and checks that API 3 supports in-app items. Next,
 * launchPurchaseFlow asks the service for a buy PendingIntent and starts it for a result. Last,
 * handleActivityResult reads that result back, checks its RSA signature against the key given to
 * the constructor and builds a Purchase. The calls must come in that order: setupDone gates
 * purchases, and asyncInProgress, requestCode and purchaseListener carry one pending purchase from
 * the launch to the activity's result. Every outcome, failures included, reaches the caller's
 * listener as an IabResult, never as a thrown exception.
 */
package com.monthlysubcription.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;

// In-app billing through the Play Store's billing service (API version 3)
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	/**
	 * The code for failures found on this side, as opposed to response codes passed through from
	 * the service.
	 */
	public static final int IABHELPER_ERROR = -1000;
	private static final String TAG = "IabHelper";
	private static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Set when the service connects and cleared when it disconnects.
	 */
	public IInAppBillingService mService;
	private final Context context;
	private final String publicKey;
	private boolean debugLogging;
	/**
	 * Set only after a zero response from isBillingSupported; nothing in this class resets it.
	 */
	private boolean setupDone;
	/**
	 * True from the launch of a buy intent until handleActivityResult, a failed launch or
	 * flagEndAsync clears it; while it is true, a second launchPurchaseFlow is refused.
	 */
	private boolean asyncInProgress;
	/**
	 * The request code of the pending purchase, matched against the one handed to
	 * handleActivityResult.
	 */
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context, String base64PublicKey) {
		// Keeps the application context so that the helper holds no activity; bindService and
		// getPackageName go through it.
		this.context = context.getApplicationContext();
		publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	private void log(String message) {
		if (debugLogging) {
			Log.d(TAG, message);
		}
	}

	/**
	 * The listener hears back right away when bindService returns false, and otherwise later, from
	 * onServiceConnected, with the outcome of the support check.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_ERROR,
							"Billing service unavailable on device"));
					return;
				}
				try {
					// Asks about version 3 of the billing API for in-app items; any non-zero
					// answer goes to the listener as the result's code.
					int response = mService.isBillingSupported(3, context.getPackageName(),
							ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response,
								"In-app billing not supported"));
						return;
					}
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_ERROR,
							"RemoteException while setting up in-app billing"));
					return;
				}
				// Reached only on a zero response, so purchases are possible only from this point
				// on.
				setupDone = true;
				log("Billing set up");
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Setup successful"));
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// The explicit package limits the bind to the Play Store app's billing service.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(IABHELPER_ERROR,
					"Billing service unavailable on device"));
		}
	}

	public void flagEndAsync() {
		asyncInProgress = false;
	}

	/**
	 * Refuses without calling the service when setup hasn't finished or another purchase is
	 * pending. Otherwise the listener hears back here on a non-zero response or a failed launch,
	 * else later from handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!setupDone) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR,
					"Billing is not set up"), null);
			return;
		}
		if (asyncInProgress) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR,
					"Another purchase is under way"), null);
			return;
		}
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, context.getPackageName(),
					sku, ITEM_TYPE_INAPP, extraData);
			// Checked first, so BUY_INTENT is read only on a zero response.
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response,
						"Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The state for handleActivityResult is set before the intent starts, so the result
			// can be matched to this launch.
			asyncInProgress = true;
			this.requestCode = requestCode;
			purchaseListener = listener;
			log("Launching buy intent for " + sku);
			// The three zeros are the flags mask, the flag values and the extra flags; the result
			// comes back to act's onActivityResult under requestCode.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
					new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			// Cleared again so that a failed launch doesn't block the next purchase.
			asyncInProgress = false;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR,
					"Failed to launch the purchase flow: " + e), null);
		}
	}

	// Reads the result of the purchase flow; false when requestCode is not the flow's
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A foreign request code, or no purchase launched yet, leaves the result to the activity's
		// own handling.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		// Cleared before the listener runs, so the listener may start another purchase.
		asyncInProgress = false;
		IabResult result;
		Purchase purchase = null;
		// The cases in order are cancel, no OK or no data, a service error code, missing fields, a
		// bad signature and unparsable JSON; only the last branch can yield a Purchase with a zero
		// code.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled");
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			result = new IabResult(IABHELPER_ERROR, "No purchase data");
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// A missing RESPONSE_CODE extra is read as success, leaving the decision to the
			// purchase data and its signature.
			int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Purchase failed");
			} else if (purchaseData == null || signature == null) {
				result = new IabResult(IABHELPER_ERROR, "No purchase data or signature");
			} else if (!verify(purchaseData, signature)) {
				result = new IabResult(IABHELPER_ERROR, "Signature not verified");
			} else {
				try {
					purchase = new Purchase(purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_ERROR, "Bad purchase data");
				}
			}
		}
		purchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	// Whether signature is the RSA with SHA-1 signature of data by the public key
	private boolean verify(String data, String signature) {
		try {
			// Decodes the key on every call; it must be the base64 of an X.509
			// SubjectPublicKeyInfo, as X509EncodedKeySpec requires.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The signature covers the exact UTF-8 bytes of the JSON string, so the data must
			// reach this point unaltered.
			verifier.update(data.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Any exception from decoding, building the key or verifying counts as unverified; the
			// reason is logged only when debug logging is on.
			log("Signature not verified: " + e);
			return false;
		}
	}
}
