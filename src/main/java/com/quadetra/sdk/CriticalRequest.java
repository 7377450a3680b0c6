/*
 * Builds a form-encoded POST from the session's apiKey, the signed-in auth and the caller's
 * parameters, sends it on a new thread, and hands the answer back through a Handler on the main
 * looper. post does the HTTP exchange and encode the escaping; callApi joins them and picks the
 * callback.
 */
package com.quadetra.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the portal's API off the UI thread and answers on the UI thread: ERR_CODE 1 goes to
 * onComplete, any other ERR_CODE to fail, an answer that is no JSON to exception, and no answer
 * at all to fail with ERR_CODE -1.
 */
public class CriticalRequest {
	/**
	 * callApi appends the api name to this base, so "user/getUser" posts to .../api/user/getUser.
	 */
	private static final String API_URL = "http://www.billing-portal.example/api/";

	/**
	 * apiKey and auth are read once, on the caller's thread, before the request thread starts, so
	 * a login that finishes later is not seen by this call.
	 */
	public static void callApi(final String api, final Map<String, String> params, final IRequestStatusCallback callback){
		final String apiKey = CriticalSession.getApiKey();
		final String auth = LoginActivity.getAuth();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null whenever building the body or the exchange throws, a null params map
				// included, and null later becomes the ERR_CODE -1 failure.
				String answer = null;
				try {
					// apiKey and auth lead, then the params in the map's iteration order; with no
					// login, auth goes out empty, as "auth=".
					String body = "apiKey=" + encode(apiKey) + "&auth=" + encode(auth);
					for (Map.Entry<String, String> param : params.entrySet()) {
						body += "&" + encode(param.getKey()) + "=" + encode(param.getValue());
					}
					answer = post(API_URL + api, body);
				} catch (Exception e) {
					Log.e("CriticalRequest", api + ": " + e);
				}
				final String result = answer;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Only a thrown exception gives null; an empty answer is not null,
							// fails JSON parsing and reaches exception.
							if (result == null) {
								JSONObject data = new JSONObject();
								data.put("ERR_CODE", -1);
								data.put("ERR_MSG", "Connection Fail");
								callback.fail(data);
								return;
							}
							JSONObject data = new JSONObject(result);
							// optInt gives 0 for a missing or non-numeric ERR_CODE, so such an
							// answer goes to fail.
							if (data.optInt("ERR_CODE") == 1) {
								callback.onComplete(data);
							} else {
								callback.fail(data);
							}
						} catch (JSONException e) {
							callback.exception(e);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Null becomes an empty value; anything else is UTF-8 form-encoded, so "a b&c" becomes
	 * "a+b%26c".
	 */
	private static String encode(String value) throws UnsupportedEncodingException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connect and read each time out after 10 seconds; a timeout throws and ends as the -1
		// failure.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// An error page is an answer too: its body is read like any other.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String answer = "";
		// readLine drops line ends, so a body of several lines is joined with nothing between
		// them.
		for (String line; (line = reader.readLine()) != null; ) {
			answer += line;
		}
		reader.close();
		return answer;
	}

	public interface IRequestStatusCallback{
		public abstract void onComplete(JSONObject data);
		public abstract void fail(JSONObject data);
		public abstract void exception(JSONException e);
	}
}
