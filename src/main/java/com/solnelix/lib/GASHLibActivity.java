/*
 * Opens a full-screen WebView that POSTs the fields of a Trans to that Trans's TARGET_URL and
 * shows the returned page. The Trans arrives as the TRANS intent extra. onCreate first sets window
 * flags and reads the screen size and locale in initConfig, then reads the extras, then builds the
 * layout in initView, which also starts the POST. An optional button below the page closes the
 * activity. GASHWebClient cancels any load that hits a certificate error, and messages reach the
 * log only when the showLog extra is true.
 */
package com.solnelix.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Locale;

public class GASHLibActivity extends Activity { 
	private String msg="Loading...",lang;
	private int ht,wt;
	private Trans trans;
	private boolean showLog=false;
	@Override 
    public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		log("onCreate");
		Intent i=getIntent();
		// initConfig calls requestWindowFeature, which Android accepts only before content is set,
		// so it has to run before initView calls setContentView.
		initConfig();
    	trans=(Trans)i.getSerializableExtra("TRANS");
    	// showLog is still false while the onCreate and initConfig messages are written, so those
    	// are not printed even when this extra is true.
    	showLog=i.getBooleanExtra("showLog", false);
    	initView();
	}
	private void initView(){
		LinearLayout mainLayout=new LinearLayout(this);
		mainLayout.setBackgroundColor(0xffe0e0e0);
		mainLayout.setPadding(5, 5, 5, 5);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new  android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT));
		WebView    webView = new WebView(this);
		webView.setInitialScale(75);
		webView.setWebViewClient(new GASHWebClient());
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		 webView.getSettings().setLoadWithOverviewMode(true); 
		String htmlForm=genHtmlTemplate(trans);
		log("send HTTP POST-----");
		log("inital WebClient");
		// With both children FILL_PARENT, LinearLayout takes away the overflow in proportion to
		// weight, so the smaller weight gets the larger share: in a 1000 px column the WebView
		// gets about 900 px and the button about 100 px. Without the button there is no overflow
		// and the WebView fills the column.
		LinearLayout.LayoutParams l= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,   
            android.view.ViewGroup.LayoutParams.FILL_PARENT,0.1f);  
		LinearLayout.LayoutParams l2= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,   
	            android.view.ViewGroup.LayoutParams.FILL_PARENT,0.9f);  
		mainLayout.addView(webView, l);
		// The button is added unless the label node is the literal text NULL; clicking it finishes
		// the activity and returns to the caller.
		if(!trans.getNode(Trans.RETUEN_BUTTON_STRING).equals("NULL")){
			Button but=new Button(this);
			but.setText(trans.getNode(Trans.RETUEN_BUTTON_STRING));
			but.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mainLayout.addView(but, l2);
		}
		setContentView(mainLayout);
		log("done");
		// The body is Trans.getPostData, a URL-encoded key=value& string, so the WebView sends the
		// same fields that the generated HTML form lists.
		webView.postUrl(trans.getNode(Trans.TARGET_URL),trans.getPostData().getBytes());
		log(htmlForm);
	}
	/**
	 * Builds a form with one hidden input per field from Trans.getHtmlFrom, plus a script that
	 * submits the form on load; initView writes the result to the log.
	 */
	private String genHtmlTemplate(Trans trans){
		String szHtml="";
		szHtml+="<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>\n";
		szHtml+="<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">";
		szHtml+="<form method=\"post\" action=\""+trans.getNode(Trans.TARGET_URL)+"\">\n";
		szHtml+=trans.getHtmlFrom();
		szHtml+="<input type='submit'>";
		szHtml+="</form>";
		szHtml+="<script type=\"text/javascript\">document.forms[0].submit();</script>\n";
		szHtml+="</body></html>";
		log("target url="+trans.getNode(Trans.TARGET_URL));
		log("POST INFO--------");
		log(trans.getHtmlFrom());
		log("--------");
		
		return szHtml;
	}
	private void initConfig(){
		log("initial config");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,       
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		Locale locale=Locale.getDefault();
			DisplayMetrics displaymetrics = new DisplayMetrics();   
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);   
			//設置螢幕的高度   
			ht=displaymetrics.heightPixels;   
			//寬度   
			 wt=displaymetrics.widthPixels;  
			 // Produces strings such as zh_TW; only zh_TW and zh_CN replace the default English
			 // loading text.
			 lang=locale.getLanguage()+"_"+locale.getCountry();
			 log("initial config lang="+lang+" h="+ht+" w="+wt);
			 if(lang.equals("zh_TW")){
				 msg="載入中...";
			 }else if(lang.equals("zh_CN")){
				 msg="载入中...";
			 }
	}
	/**
	 * Writes at info level under the GASH_SDK tag, only when showLog is true.
	 */
	private void log(String msg){
		if(showLog){
			Log.i("GASH_SDK", msg);
		}
	}
	private class GASHWebClient extends WebViewClient{
		boolean isFirst=true;
		@Override
		public void onReceivedSslError(
				WebView view,
				SslErrorHandler handler,
				SslError error
			)
		{
			log("onReceivedSslError "+view.getOriginalUrl()+"  "+error.toString());
			// Cancelling stops the load on any certificate error instead of proceeding over an
			// unverified connection.
			handler.cancel();
		}	
	}
}
