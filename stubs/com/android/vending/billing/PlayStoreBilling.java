// Stand-in for the Play Store's billing service on the device. It answers
// unpaid: billing is supported, but no buy intent is given (the user cancels)
// and nothing is owned to consume. Only a test's own call to setBuyIntent
// makes it offer a purchase screen.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

public class PlayStoreBilling extends IInAppBillingService.Stub {
	private static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1,
			RESULT_ITEM_NOT_OWNED = 8;
	private PendingIntent buyIntent;

	public void setBuyIntent(PendingIntent buyIntent) {
		this.buyIntent = buyIntent;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku,
			String type, String developerPayload) {
		Bundle answer = new Bundle();
		// The sku, type and payload are ignored, so every item gets the same answer; the real
		// service answers per item.
		answer.putInt("RESPONSE_CODE", buyIntent == null ? RESULT_USER_CANCELED : RESULT_OK);
		answer.putParcelable("BUY_INTENT", buyIntent);
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return RESULT_ITEM_NOT_OWNED;
	}
}
