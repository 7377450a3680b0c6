/*
 * Gives the login page's JavaScript three actions: close the screen, hand back an auth token, or
 * show an error dialog. The token is stored, success is reported through CriticalSession.callback,
 * and the screen closes.
 */
package com.quadetra.sdk;

import android.app.AlertDialog;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface{
	
	private LoginActivity activity;
	public JavaScriptInterface(LoginActivity activity) {
	    this.activity = activity;
	}
	@JavascriptInterface
	public void closeActivity(){
        activity.finish();
	}
	
	@JavascriptInterface
	public void login(String auth){
		activity.setAuth(auth);
		CriticalSession.callback.success();
		activity.finish();
	}
	
	@JavascriptInterface
	public void alert(String errMsg){ 
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(activity);
		MyAlertDialog.setTitle("錯誤");
		MyAlertDialog.setMessage(errMsg);
		MyAlertDialog.show();
	}

}
