/*
 * Tests the coin shop dialog and in-app purchases under Robolectric. Purchases are driven in three
 * ways: shop buttons against the billing stub's default unpaid answer, direct calls to
 * mPurchaseFinishedListener, and onActivityResult with hand-made purchase data. Coins are checked
 * as totalscore in Device.userinfo(), and ad removal as adfree. Device.billing is the stub whose
 * buy intent a test can set.
 */
package com.torretra.syteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.monthlysubcription.util.IabResult;
import com.monthlysubcription.util.Purchase;
import com.syteza.Application.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		activity = Device.launch();
	}

	@After
	public void tearDown() {
		Device.server.stop();
	}

	private Dialog openShop() {
		activity.findViewById(R.id.buycoinbtn).performClick();
		// The latest dialog shown, or null if the click showed none.
		return ShadowDialog.getLatestDialog();
	}

	private void bought(String sku) throws Exception {
		// Bypasses the Play Store: the listener gets a result with code 0 and a purchase whose
		// JSON holds only productId and a token, so only the crediting is tested.
		activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "paid"),
				new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t\"}"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theShopShowsFivePacksAndCloses() {
		Dialog shop = openShop();
		assertTrue(shop.isShowing());
		// Runs the pending main-looper work so the dialog is laid out before positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (int pack : new int[] { R.id.coin100btn, R.id.coin250btn, R.id.coin750btn,
				R.id.coin2000btn, R.id.coin5000btn }) {
			ViewGroup row = (ViewGroup) shop.findViewById(pack);
			assertTrue(row.isShown());
			// the pack's name and its price stand apart, not drawn over each other
			assertTrue(row.getChildAt(0).getRight() < row.getChildAt(1).getLeft());
		}
		// The Close label is the first child of closebtn's parent, not closebtn itself.
		TextView close = (TextView) ((ViewGroup) shop.findViewById(R.id.closebtn).getParent()).getChildAt(0);
		assertTrue(close.isShown());
		assertEquals("Close", close.getText().toString());
		shop.findViewById(R.id.closebtn).performClick();
		assertFalse(shop.isShowing());
	}

	@Test
	public void aPackUnpaidOnThePlayStoreFails() {
		// By default the stub gives no buy intent, so the request ends as cancelled and the shop
		// reports failure.
		openShop().findViewById(R.id.coin750btn).performClick();
		assertEquals("Failed to purchase items.", ShadowToast.getTextOfLatestToast());
		// The totalscore key must not exist at all, so a failure may not even write an unchanged
		// total.
		assertFalse(Device.userinfo().contains("totalscore"));
	}

	@Test
	public void withoutTheBillingServiceSetupAndPurchasesFail() throws Exception {
		// Registers a null component and service for the billing bind intent, so the next launch
		// finds no usable billing service.
		shadowOf(Device.app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND")
						.setPackage("com.android.vending"), null, null);
		// Relaunched so that billing setup runs again with the bind above in place.
		activity = Device.launch();
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& String.valueOf(shadowOf((AlertDialog) d).getMessage())
						.startsWith("Error: Problem setting up in-app billing")));
		openShop().findViewById(R.id.coin100btn).performClick();
		assertEquals("Failed to purchase items.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPurchaseAddsItsCoinsAdFreeAndAchievement() throws Exception {
		bought("coins100");
		// 200 is the starting 100 plus the 100 pack, and the 100 pack leaves ads on.
		assertEquals(200, Device.userinfo().getInt("totalscore", 0));
		assertFalse(Device.userinfo().getBoolean("adfree", false));
		assertTrue(ShadowLog.getLogsForTag("Swarm").stream()
				.anyMatch(l -> l.msg.equals("achievement unlocked: 21983")));
		bought("coins250");
		// 450 is 200 plus the 250 pack, and this pack turns ads off.
		assertEquals(450, Device.userinfo().getInt("totalscore", 0));
		assertTrue(Device.userinfo().getBoolean("adfree", false));
	}

	@Test
	public void aPurchaseWhoseSignatureDoesNotVerifyFails() {
		// With a buy intent set, the stub answers OK, so the flow waits for the Play Store's
		// result instead of failing at once.
		Device.billing.setBuyIntent(PendingIntent.getActivity(activity, 0, new Intent(),
				PendingIntent.FLAG_IMMUTABLE));
		openShop().findViewById(R.id.coin5000btn).performClick();
		assertNull(ShadowToast.getTextOfLatestToast()); // the Play Store's screen is up
		// Sends back what the Play Store would return: purchase data for coins5000 and a signature
		// string that the test expects to fail verification.
		activity.onActivityResult(MyApplication.REQ5000, Activity.RESULT_OK, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins5000\",\"purchaseToken\":\"t\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
		assertEquals("Failed to purchase items.", ShadowToast.getTextOfLatestToast());
		// The rejected purchase must credit nothing.
		assertFalse(Device.userinfo().contains("totalscore"));
	}
}
