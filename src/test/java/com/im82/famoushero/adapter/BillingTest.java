/*
 * Robolectric tests of MCGoogleAdapter's payments: Google Play purchases with and without a
 * billing service, MyCard payments through Piwi's billing activity, the owned-purchase check on
 * normal login, order ids and teardown. bindStandIn makes UnpaidBillingService answer the Play
 * Store's bind intent in process. Results are read from NativeCalls.calls, logs, toasts and
 * started activities.
 */
package com.im82.famoushero.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.UnpaidBillingService;
import com.im82.famoushero.GameTest;
import com.im82.famoushero.NativeCalls;
import com.im82.famoushero.SplLog;
import com.im82.famoushero.common.SplUserDefault;
import com.im82.famoushero.mgoogle.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import piwi.tw.inappbilling.ingame.PiwiBillingMainActivity;

public class BillingTest extends GameTest {

	/** The host's part: the Play Store's billing service is installed, and binds to the stand-in. */
	private void bindStandIn() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), new UnpaidBillingService(app));
	}

	private MCGoogleAdapter startAdapter() throws Exception {
		start();
		waitForInit();
		return (MCGoogleAdapter) activity.adapter;
	}

	private void buyOnGooglePlay(MCGoogleAdapter adapter) {
		// In these tests the sixth argument picks the channel: 1 for Google Play, and 2 for MyCard
		// in payWithMyCard. The 42 comes back as payFailed 42, and the 7 reaches Piwi as facextra.
		adapter.requestPayment("p1", "fhtw_gold_60", "Gold", "30", 1, 1, 7, 42);
		idle();
	}

	@Test
	public void withoutTheBillingServiceAPurchaseShowsTheError() throws Exception {
		buyOnGooglePlay(startAdapter());
		assertEquals(activity.getString(R.string.error_googleAlert), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unpaidPurchaseScreenEndsInPayFailed() throws Exception {
		bindStandIn();
		buyOnGooglePlay(startAdapter());
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		// The result must later be delivered under this same request code, 10001.
		assertEquals(10001, request.requestCode);
		Intent screenIntent = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
		assertEquals("fhtw_gold_60", screenIntent.getStringExtra("sku"));
		// Building the screen runs its onCreate, which sets a cancelled result with RESPONSE_CODE
		// 1 and finishes. That result is then handed back as the Play screen's answer.
		Activity screen = Robolectric.buildActivity(UnpaidBillingService.PurchaseScreen.class, screenIntent).create().get();
		deliverResult(10001, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(Arrays.asList("payFailed 42"), NativeCalls.calls);
	}

	@Test
	public void purchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
		bindStandIn();
		buyOnGooglePlay(startAdapter());
		// The result is OK, with response 0 and data for the requested SKU, so only the signature
		// check can make it fail.
		deliverResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"fhtw_gold_60\",\"purchaseToken\":\"t1\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
		assertEquals(Arrays.asList("payFailed 42"), NativeCalls.calls);
		assertFalse(logged(SplLog.TAG, "购买成功"));
	}

	private Intent payWithMyCard(MCGoogleAdapter adapter) {
		adapter.requestPayment("p1", "900001", "Gold", "30", 1, 2, 7, 42);
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void myCardPurchaseStartsPiwiForTheShortenedUser() throws Exception {
		MCGoogleAdapter.isFaceBookLogin = false;
		MCGoogleAdapter adapter = startAdapter();
		// Each pair is an account name and the userid expected for MyCard, with the mail domain
		// shortened: yahoo.com.tw to yct, hotmail.com to hc, gmail.com to gc.
		String[][] users = { { "mei@yahoo.com.tw", "mei@yct" }, { "mei@hotmail.com", "mei@hc" }, { "mei@gmail.com", "mei@gc" } };
		for (String[] user : users) {
			SplUserDefault.setSPValueForKey("USERNAME", user[0]);
			assertEquals(user[1], payWithMyCard(adapter).getStringExtra("userid"));
		}
		// After a Facebook login, the userid is the Facebook id of the stub's account with fb
		// appended.
		adapter.login();
		waitFor(() -> NativeCalls.calls.contains("callbackFB"));
		Intent piwi = payWithMyCard(adapter);
		assertEquals(PiwiBillingMainActivity.class.getName(), piwi.getComponent().getClassName());
		assertEquals("YJ", piwi.getStringExtra("product"));
		assertEquals("7", piwi.getStringExtra("facextra"));
		assertEquals("100004211873650fb", piwi.getStringExtra("userid"));
	}

	@Test
	public void normalLoginConsumesNothingWhenNothingIsOwned() throws Exception {
		bindStandIn();
		startAdapter().normallogin();
		waitFor(() -> logged(SplLog.TAG, "订单检查中"));
		assertFalse(logged(SplLog.TAG, "有没有消费的产品"));
	}

	@Test
	public void orderIdsSkipMissingPartsAndDestroyDisposesTheHelper() throws Exception {
		// Null parts are dropped along with their underscores. The 14 digits sit between the user
		// parts and the product id.
		assertTrue(MCGoogleAdapter.generateOrderId("google", "7", "hero", "900001", "30").matches("google_7_hero_\\d{14}_900001_30"));
		assertTrue(MCGoogleAdapter.generateOrderId("google", null, null, "900001", null).matches("google_\\d{14}_900001"));
		bindStandIn();
		MCGoogleAdapter adapter = startAdapter();
		adapter.destroy();
		assertNull(adapter.mHelper);
		// Destroy must unbind the single billing connection as well as clear the helper.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
