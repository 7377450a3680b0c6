/*
 * Shows the portal login page in a portrait WebView with a loading dialog. The result arrives
 * either from the page's JavaScript bridge or from a redirect to a "moe" URL carrying an "auth"
 * query parameter. The token is kept in a static field so billing code can read it through getAuth
 * after this screen closes. Other URLs load in the same WebView, with the bridge attached only for
 * the portal host.
 */
package com.quadetra.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private WebView webView;
	private ProgressDialog loading;
	private static String auth;
	private static CriticalSession.ISessionStatusCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        loading = ProgressDialog.show(this, "Loading...", "請稍候");
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(this), "android");
        // CriticalSession.login must run first. Otherwise string concatenation puts the text
        // "null" in the apiKey query.
        webView.loadUrl("https://www.billing-portal.example/api/login/platform?apiKey=" + CriticalSession.getApiKey());
        
        
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		
        			if (loading.isShowing()) {
        				loading.dismiss();
        			}
        		
        	}
        	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        		// the "moe" scheme carries the login result back to the app
        		String[] urlAry = urlString.split("://");
        		if(urlAry[0].equals("moe")){
        			Uri uri = Uri.parse(urlString);
        			// A redirect carrying auth counts as success. Any other moe URL reports
        			// ERR_CODE -100, "Login Fail", and both cases close the screen.
        			if(uri.getQueryParameter("auth") != null){
        				auth = uri.getQueryParameter("auth");
        				CriticalSession.callback.success();
        			}else{
        				JSONObject data = new JSONObject();
        				try {
							data.put("ERR_CODE", -100);
							data.put("ERR_MSG", "Login Fail");
						} catch (JSONException e) {
							
							e.printStackTrace();
							CriticalSession.callback.exception(e);
							finish();
							return false;
						}
        				CriticalSession.callback.fail(data);
        			}
        			finish();
        		}else{
        			// the bridge is for the portal's own pages alone
        			if ("www.billing-portal.example".equals(Uri.parse(urlString).getHost())) {
        				// Changes to the bridge take effect on the next page load, so they are
        				// made before loadUrl below.
        				webView.addJavascriptInterface(new JavaScriptInterface(LoginActivity.this), "android");
        			} else {
        				webView.removeJavascriptInterface("android");
        			}
        			if (!loading.isShowing()) {
                       loading = ProgressDialog.show(LoginActivity.this, "Loading...", "請稍候");
                    }
                    // Loading here and returning true keeps navigation inside this WebView, and
                    // the loading dialog is shown again until onPageFinished dismisses it.
                    webView.loadUrl(urlString);
                    return true;
        		}
        		
                
                return false;
        	}
        });
        
        
        setContentView(webView);
    }
    
    public static void setAuth(String auth){
    	LoginActivity.auth = auth;
    }
    public static String getAuth(){
    	return auth;
    }
    
}
