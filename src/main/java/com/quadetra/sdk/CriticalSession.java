/*
 * Keeps login state. login reads the api key from the app's manifest meta-data, stores the
 * caller's callback and opens LoginActivity, whose page later reports success or failure through
 * that callback. getUser calls "user/getUser" with no parameters.
 */
package com.quadetra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CriticalSession {
	public static ISessionStatusCallback callback;
	private static String apiKey;
	
	public static void login(final Activity act, ISessionStatusCallback callback){
		ApplicationInfo ai = null;
		try {
			
			ai = act.getApplicationContext().getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			// If the manifest has no meta-data block, metaData is null and the resulting exception
			// goes to the callback argument without opening the login screen.
			apiKey = ai.metaData.getString("com.quadetra.apiKey");
			Intent loginIntent = new Intent();
			loginIntent.setClass(act, LoginActivity.class);
			// Stored only after the key is read, so a failed login leaves the previous static
			// callback in place.
			CriticalSession.callback = callback;
			act.startActivity(loginIntent);
		} catch (Exception e) {
			e.printStackTrace();
			callback.exception(e);
		}
		
		

	}
	
	public static String getApiKey(){
		return apiKey;
	}
	
	public static void getUser(CriticalRequest.IRequestStatusCallback reqCallback){
		Map<String, String>params = new HashMap<String, String>();
		CriticalRequest.callApi("user/getUser", params, reqCallback);
	}
	
	public interface ISessionStatusCallback{
		public abstract void success();
		public abstract void fail(JSONObject data);
		public abstract void exception(Exception e);
	}

}
