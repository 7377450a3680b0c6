/*
 * Checks the MyCard path against the portal: enableMyCardBilling gets a trade, and the ACTION_VIEW
 * intent that follows must carry its tradeId, the auth and the amount, signed with a hash the test
 * recomputes from the query. The second test pins the hash helpers to the standard digests of
 * "abc" and checks how DeviceInformation picks its id and builds its hash.
 */
package tw.com.beltetia.mycardsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.calbetor.moeplugin.UnityHost;
import com.quadetra.sdk.CriticalBilling;
import com.quadetra.sdk.CriticalRequest;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCardBillingTest {
	@Test
	public void myCardBillingOpensThePaymentPageForThePortalsTrade() throws Exception {
		UnityHost host = new UnityHost();
		// The login makes player1 the auth, which must come back as Character_ID.
		host.run("Initialize Game key", "Login", "page moe://login?auth=player1");
		final Map<String, JSONObject> trade = new HashMap<String, JSONObject>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("point", "50");
		params.put("productName", "Gems");
		CriticalBilling.enableMyCardBilling(host.top(), params, new CriticalRequest.IRequestStatusCallback() {
			public void onComplete(JSONObject data) {
				trade.put("trade", data);
			}
			public void fail(JSONObject data) {
			}
			public void exception(JSONException e) {
			}
		});
		// Waits for the trade request, runs its callback and records the intent it started.
		host.settle();

		Intent page = host.started.get(host.started.size() - 1);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		Uri uri = page.getData();
		// A default Connection is expected to use the test server.
		assertEquals("test.mycard.example", uri.getHost());
		assertEquals(trade.get("trade").getString("tradeId"), uri.getQueryParameter("CP_TxID"));
		assertEquals("player1", uri.getQueryParameter("Character_ID"));
		assertEquals("50", uri.getQueryParameter("Amount"));
		String query = uri.getEncodedQuery();
		// Hash is the last parameter; the signed text is the still-encoded query before it, as
		// callUniqueTransaction hashes it.
		String signed = query.substring(0, query.indexOf("&Hash="));
		assertEquals(new DeviceInformation(host.top()).getSHA1Hash(signed, new Connection().CompanySecurityKey), uri.getQueryParameter("Hash"));
	}

	@Test
	public void hashesAndTheDeviceIdWithAndWithoutAnImei() throws Exception {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DeviceInformation.SHA1("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Libraries.SHA1("abc"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", String.format("%064x", new BigInteger(1, Libraries.SHA256("abc"))));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", String.format("%032x", new BigInteger(1, Libraries.MD5("abc"))));

		Context context = RuntimeEnvironment.getApplication();
		DeviceInformation tablet = new DeviceInformation(context);
		// With no IMEI the id is 15 digits beginning with 36.
		assertTrue(tablet.getDeviceID().matches("36\\d{13}"));
		// getSHA1Hash(a, b) is the SHA1 of a, the device id and b joined by "|".
		assertEquals(DeviceInformation.SHA1("k1|" + tablet.getDeviceID() + "|k2"), tablet.getSHA1Hash("k1", "k2"));

		// Once the phone reports an IMEI, a new DeviceInformation uses it as the id.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		DeviceInformation phone = new DeviceInformation(context);
		assertEquals("356938035643809", phone.getDeviceID());
		assertEquals(DeviceInformation.SHA1("k1|356938035643809|k2"), phone.getSHA1Hash("k1", "k2"));
	}
}
