/*
 * Extends the Unity player activity so game scripts can call native login, user lookup, two
 * purchase flows, alert dialogs and two install trackers. Initialize must run first, because every
 * result goes back through UnityPlayer.UnitySendMessage to the game object named in
 * m_reciveObjectName, with a method name such as LoginSuccess or PurchaseFail and a string
 * payload. Login, user, purchase and dialog calls are posted to the UI thread with runOnUiThread,
 * and the SDK callbacks answer later. The static CriticalBilling.mHelper is shared with this
 * activity, which routes activity results to it and disposes it in onDestroy.
 */
package com.calbetor.moeplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.quadetra.sdk.CriticalBilling;
import com.quadetra.sdk.CriticalRequest;
import com.quadetra.sdk.CriticalSession;
import com.quadetra.sdk.LoginActivity;
import com.alteto.track.HodoTrack;
import com.alteto.track.TrackListener;
import com.kuadcpa.KuADCPA;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPluginActivity extends UnityPlayerActivity {
	/**
	 * Spinner shown while a verified Google purchase is being consumed; each consume callback
	 * dismisses it only if it is still showing.
	 */
	private ProgressDialog mProgress;  
	/**
	 * Name of the Unity game object that receives every callback message; static, so it is shared
	 * across instances, and it stays null until Initialize runs.
	 */
	static String m_reciveObjectName;
	/**
	 * Billing key sent as iabKey with every Google Play purchase; set by Initialize.
	 */
	static String m_iabKey;
	
	@Override 
	public void onDestroy() {
		super.onDestroy();
		if (CriticalBilling.mHelper != null)
			CriticalBilling.mHelper.dispose();
		// Cleared after disposal so the null check above skips a second dispose on a later call.
		CriticalBilling.mHelper = null;
	}

	
	/**
	 * Gives the billing helper first claim on results from the purchase screens; only results it
	 * reports as unhandled reach the base activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!CriticalBilling.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Stores the receiver object name and billing key in statics; call this before any method that
	 * reports back to Unity.
	 */
	void Initialize(final String reciveName, final String iabKey){
		m_reciveObjectName = reciveName;
		m_iabKey = iabKey;
	}
	
	/**
	 * Runs the SDK login on the UI thread; success sends LoginSuccess with the auth string from
	 * LoginActivity.getAuth(), a plain failure sends LoginFail with an empty string, and an
	 * exception sends LoginFail with its message.
	 */
	void Login()
	{
		final Activity activity = this;
		runOnUiThread(
		new Runnable(){
            @Override
            public void run(){
            	CriticalSession.login(activity, new CriticalSession.ISessionStatusCallback() {
					
					@Override
					public void success() {
						String auth = LoginActivity.getAuth();
						UnityPlayer.UnitySendMessage(m_reciveObjectName, "LoginSuccess", auth);
					}
					
					@Override
					public void fail(JSONObject data) {
						UnityPlayer.UnitySendMessage(m_reciveObjectName, "LoginFail", "");
					}
					
					@Override
					public void exception(Exception e) {
						UnityPlayer.UnitySendMessage(m_reciveObjectName, "LoginFail", e.getMessage());
					}
				});
			}
		});
		
	}
	/**
	 * Fetches the current user and forwards the response JSON as text in GetUserInfoSuccess or
	 * GetUserInfoFail; an exception sends its message instead.
	 */
	void GetUserInfo()
	{
		runOnUiThread(
				new Runnable(){
		            @Override
		            public void run(){
		            	CriticalSession.getUser(new CriticalRequest.IRequestStatusCallback() {
							
							@Override
							public void onComplete(JSONObject data) {
								UnityPlayer.UnitySendMessage(m_reciveObjectName, "GetUserInfoSuccess", data.toString());
							}
							
							@Override
							public void fail(JSONObject data) {
								UnityPlayer.UnitySendMessage(m_reciveObjectName, "GetUserInfoFail", data.toString());
							}
							
							@Override
							public void exception(JSONException e) {
								e.printStackTrace();
								UnityPlayer.UnitySendMessage(m_reciveObjectName, "GetUserInfoFail", e.getMessage());
							}
						});
					}
				});
	}
	
	/**
	 * Two-stage Google Play purchase: the billing call first, then, once it completes, a consume
	 * request carrying the product id and the point value read from the billing response. Only the
	 * consume result is reported as PurchaseComplete; a failure at either stage sends
	 * PurchaseFail.
	 */
	void PurchaseGoogle( final String productid, final int point ){
		final Activity activity = this;
		
		runOnUiThread(
		new Runnable() {
			
			@Override
			public void run() {
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("iabKey", m_iabKey);
				params.put("productId", productid);
				params.put("extraInfo", "verify");
				Log.i("moe plugin", "google billing : " + productid);
				CriticalBilling.goolePlayBilling(activity, params, new CriticalRequest.IRequestStatusCallback() {
					
					@Override
					public void onComplete(JSONObject data) {
						
	                    // The spinner appears only after billing succeeds and stays up until one
	                    // of the consume callbacks below dismisses it.
	                    mProgress = ProgressDialog.show(activity, "", "Please wait for few seconds...", true); 
						Map<String, String> params = new HashMap<String, String>();
						params.put("productId", productid);
						try {
							// If the billing response has no point entry, the JSONException is
							// caught and printed, and consume runs without a point parameter.
							params.put("point", String.valueOf(data.get("point")));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
						// The raw billing response is also sent to the game's UnityLog method.
						UnityPlayer.UnitySendMessage(m_reciveObjectName, "UnityLog", data.toString());
						CriticalBilling.consume(activity, params, new CriticalRequest.IRequestStatusCallback() {
							
							@Override
							public void onComplete(JSONObject data) {

								try {
									// Tags the consume response so the game can tell which
									// product, and which flow (Google), completed.
									data.put("productId",productid );
									data.put("type",  "Google");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								UnityPlayer.UnitySendMessage(m_reciveObjectName, "PurchaseComplete", data.toString());
								if (mProgress!= null && mProgress.isShowing()) {
					                mProgress.dismiss();
					            }

								
							}
							
							@Override
							public void fail(JSONObject data) {
								
								try {
									// Adds a consume fail key with an empty value as a marker
									// before the response goes to Unity.
									data.put("consume fail","" );
								} catch (JSONException e) {
									e.printStackTrace();
								}
								UnityPlayer.UnitySendMessage(m_reciveObjectName, "PurchaseFail", data.toString());
								if (mProgress!= null && mProgress.isShowing()) {
					                mProgress.dismiss();
					            }
							}
							
							@Override
							public void exception(JSONException e) {
								UnityPlayer.UnitySendMessage(m_reciveObjectName, "PurchaseFail", e.toString());
								if (mProgress!= null && mProgress.isShowing()) {
					                mProgress.dismiss();
					            }
							}
						});
					}
					
					// Billing-stage failure: no spinner has been shown yet, so there is nothing to
					// dismiss.
					@Override
					public void fail(JSONObject data) {
						UnityPlayer.UnitySendMessage(m_reciveObjectName, "PurchaseFail", data.toString());
					}
					
					@Override
					public void exception(JSONException e) {
						UnityPlayer.UnitySendMessage(m_reciveObjectName, "PurchaseFail", e.toString());
					}
				});
			}
		});
	}
	/**
	 * Single-stage purchase through enableGashBilling, sending the point count and the product id
	 * as productName; on completion the response is tagged with point, productId and type GASH
	 * before PurchaseComplete, and any failure sends PurchaseFail.
	 */
	void PurchaseGash(final String productid, final int point){
		final Activity activity = this;
		runOnUiThread(
		new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("point", String.valueOf(point));
				params.put("productName", productid);
				CriticalBilling.enableGashBilling(activity, params, new CriticalRequest.IRequestStatusCallback() {
					
					@Override
					public void onComplete(JSONObject data) {
						try {
							data.put("point",point );
							data.put("productId",productid );
							data.put("type",  "GASH");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						UnityPlayer.UnitySendMessage(m_reciveObjectName, "PurchaseComplete", data.toString());
					}
					
					@Override
					public void fail(JSONObject data) {
						UnityPlayer.UnitySendMessage(m_reciveObjectName, "PurchaseFail", data.toString());
					}
					
					@Override
					public void exception(JSONException e) {
						UnityPlayer.UnitySendMessage(m_reciveObjectName, "PurchaseFail", e.toString());
					}
				});
			}
		});
	}
	
	/**
	 * Shows a two-button dialog: the neutral button sends AlertDialogY and the negative one
	 * AlertDialogN, each carrying uniqueIndex as text so the game can match the answer to the
	 * dialog that asked. Closing it any other way sends nothing.
	 */
	void ShowAlertDialog( final int uniqueIndex, final String title,final String msg,final String y_btn_msg,final String n_btn_msg){
		final Activity activity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(activity);
				MyAlertDialog.setTitle(title);
				MyAlertDialog.setMessage(msg);
				MyAlertDialog.setNeutralButton(y_btn_msg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(m_reciveObjectName, "AlertDialogY", String.valueOf(uniqueIndex));
					}
				});
				MyAlertDialog.setNegativeButton(n_btn_msg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(m_reciveObjectName, "AlertDialogN",  String.valueOf(uniqueIndex));
					}
				});
				MyAlertDialog.show();
			}
		});
	}
	
	/**
	 * Initializes KuADCPA with the given app id and key, then starts tracking at once on the
	 * calling thread without waiting for the init listener, which only logs.
	 */
	void StartKuAD(final String appID,final String apiKey)
    {
    	KuADCPA.initialize(this, appID, apiKey, new KuADCPA.InitCompleteListener() {
			@Override
			public void initCompleteListener() {
				Log.i("KuAD","initCompleteListener");
			}
		});
		KuADCPA.startTracking();
    }
	
	/**
	 * Starts a HodoTrack run with the given tracking code; its outcome is only logged, never sent
	 * to Unity.
	 */
	void StartHODoTracking(final String trackingcode){
		HodoTrack hodoTrack = new HodoTrack(this);
		hodoTrack.setTrackCode(trackingcode);
		hodoTrack.setListener(new TrackListener() {	
			@Override
			public void onFailed(String msg) {
				Log.i("hodo track", "onFailed:"+msg);
			}
			@Override
			public void onDone() {
				Log.i("hodo track", "onDone");
			}
		});
		hodoTrack.start();
	}
}
