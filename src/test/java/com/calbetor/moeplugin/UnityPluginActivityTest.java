/*
 * Drives the plug-in only through UnityHost's command lines and reads what the game received from
 * the Unity log through message. Each test replays Initialize and Login itself where it needs
 * them, and state outside the host is changed with reflection or Robolectric shadows.
 */
package com.calbetor.moeplugin;

import static com.calbetor.moeplugin.UnityHost.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.android.util.IabHelper;
import com.quadetra.sdk.CriticalBilling;
import com.quadetra.sdk.JavaScriptInterface;
import com.quadetra.sdk.LoginActivity;
import com.solnelix.lib.GASHLibActivity;
import com.solnelix.lib.Trans;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The calls that Unity makes, run as Unity runs them: through UnityHost. */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginActivityTest {
	/**
	 * JUnit makes a new instance per test, so each test has its own host, which clears the auth
	 * and starts a fresh UnityPluginActivity on its first run.
	 */
	UnityHost host = new UnityHost();

	@Test
	public void loginAnswersWithTheAuthOfThePortalsPage() throws Exception {
		host.run("Initialize Game key", "Login");
		assertTrue(host.top() instanceof LoginActivity);
		host.run("page moe://login?auth=player1");
		assertEquals("player1", message("LoginSuccess"));
		assertFalse(host.top() instanceof LoginActivity);

		host.run("Login", "page moe://login");
		assertEquals("", message("LoginFail"));

		host.run("Login");
		WebView webView = UnityHost.find(host.top().getWindow().getDecorView(), WebView.class, null);
		assertEquals("https://www.billing-portal.example/api/login/platform?apiKey=demo-api-key", shadowOf(webView).getLastLoadedUrl());
		// Away from the portal's page the interface named android must not be registered; back on
		// that page, calling its login plays the part of the page's script.
		host.run("page https://elsewhere.example/");
		assertNull(shadowOf(webView).getJavascriptInterface("android"));
		host.run("page https://www.billing-portal.example/api/login/platform");
		((JavaScriptInterface) shadowOf(webView).getJavascriptInterface("android")).login("player2");
		assertEquals("player2", message("LoginSuccess"));
		assertEquals("player2", LoginActivity.getAuth());

		// With the package's metadata cleared, Login must fail with a non-empty message and not
		// open LoginActivity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.calbetor.moeplugin").applicationInfo.metaData = null;
		host.run("Login");
		assertNotEquals("", message("LoginFail"));
		assertFalse(host.top() instanceof LoginActivity);
	}

	@Test
	public void getUserInfoNeedsALogin() throws Exception {
		host.run("Initialize Game key", "GetUserInfo");
		// ERR_CODE 2 is what the portal answers to a request without an auth.
		assertEquals("2", new JSONObject(message("GetUserInfoFail")).getString("ERR_CODE"));

		host.run("Login", "page moe://login?auth=player1", "GetUserInfo");
		assertEquals("player1", new JSONObject(message("GetUserInfoSuccess")).getString("uid"));
	}

	@Test
	public void purchaseGoogleFailsUnpaidOrForAnUnknownProduct() throws Exception {
		host.run("Initialize Game key", "Login", "page moe://login?auth=player1", "PurchaseGoogle point_100 100");
		// IabHelper answers unpaid unless paid is set, which the plug-in must report as -101; an
		// unknown product must give 1102 below.
		assertEquals("-101", new JSONObject(message("PurchaseFail")).getString("ERR_CODE"));
		host.run("PurchaseGoogle point_999 100");
		assertEquals("1102", new JSONObject(message("PurchaseFail")).getString("ERR_CODE"));
	}

	@Test
	public void purchaseGoogleCompletesWhenPaidAndTheHelperIsDisposedWithTheActivity() throws Exception {
		// paid is package-private and static, so it is set by reflection and put back in a
		// finally, so that later tests see unpaid purchases even if this run throws.
		Field paid = IabHelper.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.setBoolean(null, true);
		try {
			host.run("Initialize Game key", "Login", "page moe://login?auth=player1", "PurchaseGoogle point_100 100");
		} finally {
			paid.setBoolean(null, false);
		}
		JSONObject complete = new JSONObject(message("PurchaseComplete"));
		assertEquals("Google", complete.getString("type"));
		assertEquals("point_100", complete.getString("productId"));
		// 30 follows from the price: the portal keeps only its digits, and point_100 is listed at
		// NT$30.
		assertEquals("30", complete.getString("point"));
		assertEquals(30, new JSONObject(message("UnityLog")).getInt("point"));

		// Destroying the activity is expected to dispose of the helper and clear the static
		// mHelper.
		host.unity.pause().stop().destroy();
		assertNull(CriticalBilling.mHelper);
	}

	@Test
	public void purchaseGashCompletesAndOpensThePaymentPage() throws Exception {
		host.run("Initialize Game key", "Login", "page moe://login?auth=player1", "PurchaseGash gem_100 100");
		JSONObject complete = new JSONObject(message("PurchaseComplete"));
		assertEquals("GASH", complete.getString("type"));
		assertEquals(100, complete.getInt("point"));

		GASHLibActivity gash = (GASHLibActivity) host.top();
		Trans trans = (Trans) gash.getIntent().getSerializableExtra("TRANS");
		assertEquals("100", trans.getNode(Trans.AMOUNT));
		assertEquals("gem_100", trans.getNode(Trans.PRODUCT_NAME));
		assertEquals("player1", trans.getNode("auth"));
		// Tapping the button with this label, the text TransTest puts as RETUEN_BUTTON_STRING,
		// must finish the GASH activity.
		host.run("tap 返回");
		assertTrue(gash.isFinishing());
	}

	@Test
	public void alertDialogSendsTheButtonAndItsIndex() throws Exception {
		// The numeric first argument reaches the int parameter through UnityHost.call; the
		// dialog's id comes back as the message of the tapped button's callback.
		host.run("Initialize Game key", "ShowAlertDialog 7 Title Message Yes No", "tap Yes");
		assertEquals("7", message("AlertDialogY"));
		host.run("ShowAlertDialog 8 Title Message Yes No", "tap No");
		assertEquals("8", message("AlertDialogN"));
	}

	@Test
	public void kuADIsInitializedAndTracks() throws Exception {
		host.run("StartKuAD app1 kuad-key");
		assertEquals("initialize appID=app1 apiKey=kuad-key", ShadowLog.getLogsForTag("KuADCPA").get(0).msg);
		assertEquals("startTracking", ShadowLog.getLogsForTag("KuADCPA").get(1).msg);
	}

	@Test
	public void hodoTrackingPostsOncePerCode() throws Exception {
		host.run("StartHODoTracking code1");
		assertEquals("onDone", ShadowLog.getLogsForTag("hodo track").get(0).msg);
		// The tracker's answer, "sent code1", is logged under the tag track.
		assertTrue(ShadowLog.getLogsForTag("track").stream().anyMatch(item -> item.msg.equals("sent code1")));
		host.run("StartHODoTracking code1");
		assertEquals("onFailed:已經傳送過！", ShadowLog.getLogsForTag("hodo track").get(1).msg);
	}
}
