/*
 * Checks the two failure paths of callApi; the callback collects whatever it gets into answers in
 * arrival order, and UnityHost.settle waits for the request thread and runs the main looper before
 * each assertion.
 */
package com.quadetra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbetor.moeplugin.UnityHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CriticalRequestTest {
	final List<Object> answers = new ArrayList<Object>();
	final CriticalRequest.IRequestStatusCallback callback = new CriticalRequest.IRequestStatusCallback() {
		public void onComplete(JSONObject data) {
			answers.add(data);
		}
		public void fail(JSONObject data) {
			answers.add(data);
		}
		public void exception(JSONException e) {
			answers.add(e);
		}
	};

	@Test
	public void anAnswerThatIsNoJsonIsAnExceptionAndNoAnswerAFailure() throws Exception {
		// An unknown api gets an error page whose body is no JSON, so the answer is a
		// JSONException.
		CriticalRequest.callApi("no/such/api", new HashMap<String, String>(), callback);
		new UnityHost().settle();
		assertTrue(answers.get(0) instanceof JSONException);

		// No server: the portal is reached through a proxy where nothing listens.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			CriticalRequest.callApi("user/getUser", new HashMap<String, String>(), callback);
			new UnityHost().settle();
		} finally {
			// Cleared in a finally so that later connections in the same JVM skip the proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// The refused connection makes post throw, so the answer is the built ERR_CODE -1 object.
		assertEquals(-1, ((JSONObject) answers.get(1)).getInt("ERR_CODE"));
	}
}
