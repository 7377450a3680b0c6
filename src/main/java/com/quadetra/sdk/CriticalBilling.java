/*
 * Runs four purchase paths and reports each outcome to a caller-supplied request callback. consume
 * and the two trade-id methods each make one server call through CriticalRequest and forward its
 * result. The card flows then open a payment screen using the caller's params or the server reply.
 * goolePlayBilling starts a Google Play chain that runs in this order: helper setup, inventory
 * query, server auth, purchase flow, consume, then a completion call to the server. Those stages
 * are static listeners that share the helper, activity, params, inventory and callback stored by
 * goolePlayBilling, and each new call replaces them.
 */
package com.quadetra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.solnelix.lib.GASHLibActivity;
import com.solnelix.lib.Trans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.beltetia.mycardsdk.Connection;
import tw.com.beltetia.mycardsdk.MyCardActivity;

public class CriticalBilling {
	/**
	 * Inventory from the latest query. mConsumeFinishedListener reads price and title from it, so
	 * it is set before any consume starts.
	 */
	public static Inventory inv;
	/**
	 * Params of the current Google Play purchase. The listeners call toString on "productId" and
	 * "extraInfo", so a missing key throws NullPointerException.
	 */
	public static Map<String, Object>params ;
	public static IabHelper mHelper;
	/**
	 * Replaced by every entry method. The Google Play listeners report only through this field,
	 * since they receive no callback argument.
	 */
	public static CriticalRequest.IRequestStatusCallback callback;
	public static Activity act;
	
	Connection connection = new Connection();
	/**
	 * Passes params unchanged to "billing/pointDeduct" and relays completion, failure or JSON
	 * exception through the static callback field set just before.
	 */
	public static void consume(final Activity act, final Map<String, String> params, CriticalRequest.IRequestStatusCallback billingCallback){
		callback = billingCallback;
		//進行點數扣除
		CriticalRequest.callApi("billing/pointDeduct", params, new CriticalRequest.IRequestStatusCallback(){
			
			@Override
			public void onComplete(JSONObject data) {
				callback.onComplete(data);
			}

			@Override
			public void fail(JSONObject data) {
				callback.fail(data);
			}
			@Override
			public void exception(JSONException e) {
				callback.exception(e);
			}
		});

	}
	
	/**
	 * Requests a trade id with an empty parameter map. It then opens GASHLibActivity with a Trans
	 * holding params' "point" as the amount, "productName", the api key and the auth token saved
	 * by LoginActivity.
	 */
	public static void enableGashBilling(final Activity act, final Map<String, String> params, final CriticalRequest.IRequestStatusCallback billingCallback){
		callback = billingCallback;
		Map<String, String>iabParams = new HashMap<String, String>();
		CriticalRequest.callApi("billing/getTradeId", iabParams, new CriticalRequest.IRequestStatusCallback() {
			
			@Override
			public void onComplete(JSONObject data) {
				// The caller's onComplete fires here for the trade-id reply, before the payment
				// screen opens. The payment's own result is not passed to this callback.
				billingCallback.onComplete(data);
				Trans trans = new Trans();
				trans.putNode(Trans.RETUEN_BUTTON_STRING, "返回");
				trans.putNode(Trans.AMOUNT,params.get("point") );//項目定價
				trans.putNode(Trans.PRODUCT_NAME, params.get("productName"));//項目名稱
				trans.putNode(Trans.TARGET_URL, "http://www.billing-portal.example/gash/appTrans");
				// getApiKey and getAuth return null until CriticalSession.login has read the key
				// and the login page has supplied a token.
				trans.putNode("apiKey",CriticalSession.getApiKey() );
				trans.putNode("auth",LoginActivity.getAuth());
				Intent i = new Intent(act, GASHLibActivity.class);
				i.putExtra("TRANS", trans);
				act.startActivity(i);
			}
			
			@Override
			public void fail(JSONObject data) {
				billingCallback.fail(data);
			}
			@Override
			public void exception(JSONException e) {
				billingCallback.exception(e);
			}
		});
	}
	
	/**
	 * Created on the first trade-id reply and reused afterwards, so it stays bound to the activity
	 * passed on that first call.
	 */
	static MyCardActivity mycardActivity;
	public static void enableMyCardBilling(final Activity act, final Map<String, String> params, final CriticalRequest.IRequestStatusCallback billingCallback){
		callback = billingCallback;
		Map<String, String>iabParams = new HashMap<String, String>();
		CriticalRequest.callApi("billing/getTradeId", iabParams, new CriticalRequest.IRequestStatusCallback() {
			
			@Override
			public void onComplete(JSONObject data) {
				billingCallback.onComplete(data);
				if(mycardActivity == null){
					mycardActivity = new MyCardActivity(act);
				}
				try {
					// Every key read here must be in the reply. A missing one throws
					// JSONException, which is only printed, and no transaction starts. A
					// non-numeric "point" throws NumberFormatException from parseInt, and nothing
					// here catches it.
					mycardActivity.changeCP_TxID(data.getString("tradeId"));
					mycardActivity.changeRealm_ID(data.getString("gid"));//伺服器代碼
					mycardActivity.changeRealm_Name(data.getString("gname"));
					mycardActivity.changeCharacter_ID(data.getString("uid"));
					mycardActivity.changeCharacter_Name(data.getString("uid"));
					mycardActivity.callUniqueTransaction(Integer.parseInt(params.get("point")), params.get("productName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail(JSONObject data) {
				billingCallback.fail(data);
			}
			@Override
			public void exception(JSONException e) {
				billingCallback.exception(e);
			}
		});
	}
	
	/**
	 * Builds a new IabHelper from params' "iabKey" and stores act, params and callback for the
	 * listeners. A failed setup reports ERR_CODE "1100" with the helper's message. A successful
	 * one queries the single "productId" SKU.
	 */
	public static void goolePlayBilling(final Activity act, final Map<String, Object> params, final CriticalRequest.IRequestStatusCallback statusCallback){
		mHelper = new IabHelper(act, params.get("iabKey").toString());
		callback = statusCallback;
		CriticalBilling.act = act;
		CriticalBilling.params = params;
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					JSONObject data = new JSONObject();
					try {
						data.put("ERR_CODE", "1100");
						data.put("ERR_MSG", result.getMessage());
						statusCallback.fail(data);
					} catch (JSONException e) {
						statusCallback.exception(e);
					}
				}else{
					Log.d("Critical Msg", "onIabSetupFinished complete");
					
					ArrayList<String> additionalSkuList = new ArrayList<String>();

					additionalSkuList.add(params.get("productId").toString());
					
					// The true flag also fetches SKU details, which the later steps need for price
					// and title.
					mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
				}
			}
		});
	}
	
	
	/**
	 * An unconsumed purchase of the product is consumed at once, so an item bought earlier but
	 * never consumed is delivered without a new purchase. Otherwise a failed query reports "1101"
	 * and a SKU without details reports "1102". A known SKU leads to a "billing/getAuth" call with
	 * the product id and store price.
	 */
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			Log.d("Critical Msg", "onQueryInventoryFinished start");

	        CriticalBilling.inv = inv;
	        final String productId = params.get("productId").toString();
	        
	        if (inv.hasPurchase(productId)) {
	        	Log.d("Critical Msg", "consumeAsync of onQueryInventoryFinished start");
		        mHelper.consumeAsync(inv.getPurchase(productId), mConsumeFinishedListener);
	        }else{
	        	if (result.isFailure()) {
					JSONObject data = new JSONObject();
					try {
						data.put("ERR_CODE", "1101");
						data.put("ERR_MSG", result.getMessage());
						callback.fail(data);
					} catch (JSONException e) {
						callback.exception(e);
					}
	        	}else{
	        		if(inv.getSkuDetails(productId) == null){
	        			JSONObject data = new JSONObject();
						try {
							data.put("ERR_CODE", "1102");
							data.put("ERR_MSG", "Invaild ProductId");
							callback.fail(data);
						} catch (JSONException e) {
							callback.exception(e);
						}
	        		}else{
    					Map<String, String>iabParams = new HashMap<String, String>();
    					iabParams.put("productId", productId);
    					Log.d("price",inv.getSkuDetails(productId).getPrice());
    					iabParams.put("price", inv.getSkuDetails(productId).getPrice());
    					CriticalRequest.callApi("billing/getAuth", iabParams, new CriticalRequest.IRequestStatusCallback(){
    								public void onComplete(JSONObject data){
    									try {
											// The chain continues only when ERR_CODE is 1. The
											// returned "billingAuth" becomes the purchase's
											// developer payload, which mConsumeFinishedListener
											// sends back to the server.
											if(data.getInt("ERR_CODE")==1){
												String billingAuth = data.getString("billingAuth");
												Log.d("billingAuth", billingAuth);
												Log.d("Critical Msg", "launchPurchaseFlow start");
												mHelper.launchPurchaseFlow(act, productId, 10001,   
														mPurchaseFinishedListener, billingAuth);
											}
										} catch (JSONException e) {
											callback.exception(e);
										}
    								}
									public void fail(JSONObject data){
		    							callback.fail(data);
    									
    								}
									public void exception(JSONException e){
		    							callback.exception(e);
    								}
    					});
	        		}
	        	}
	        }
	        
	    }
	};
	
	
	/**
	 * Checks failure first ("-101"), then whether the bought SKU equals params' productId
	 * ("-102"). Only a matching purchase goes on to consume.
	 */
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			Log.d("Critical Msg", "onIabPurchaseFinished");
			final String productId = params.get("productId").toString();
			if (result.isFailure()) {
				JSONObject data = new JSONObject();
				try {
					data.put("ERR_CODE", "-101");
					data.put("ERR_MSG", result.getMessage());
					callback.fail(data);
				} catch (JSONException e) {
					callback.exception(e);
				}
			}else if (!info.getSku().equals(productId)) {  
				JSONObject data = new JSONObject();
				try {
					data.put("ERR_CODE", "-102");
					data.put("ERR_MSG", "Invalid Product ID");
					callback.fail(data);
				} catch (JSONException e) {
					callback.exception(e);
				}
			}else{
				Log.d("Critical Msg", "consumeAsync of onIabPurchaseFinished start");
				mHelper.consumeAsync(info, mConsumeFinishedListener);
			}
		}
	};
	
	/**
	 * On a successful consume, sends the product id, the developer payload as billingAuth, the
	 * inventory's price and title and params' "extraInfo" to "billing/googleComplete", and relays
	 * that reply. A failed consume reports "-104". Consuming before reporting lets the same
	 * product be bought again.
	 */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("Critical Msg", "onConsumeFinished");
	        if (result.isSuccess()) {
	        	Log.d("Critical Msg", "onConsumeFinished success");
				Map<String, String>iabParams = new HashMap<String, String>();
				iabParams.put("productId", params.get("productId").toString());
				iabParams.put("billingAuth", purchase.getDeveloperPayload());
				// Looks up details by the purchase's own SKU. inv was queried for that one SKU on
				// both paths that reach here.
				iabParams.put("price", inv.getSkuDetails(purchase.getSku()).getPrice());
				iabParams.put("productName", inv.getSkuDetails(purchase.getSku()).getTitle());
				iabParams.put("extraInfo", params.get("extraInfo").toString());
				Log.d("price",inv.getSkuDetails(purchase.getSku()).getPrice());
				
				CriticalRequest.callApi("billing/googleComplete", iabParams, new CriticalRequest.IRequestStatusCallback(){
							public void onComplete(JSONObject data){
								callback.onComplete(data);
							}
							public void fail(JSONObject data){
    							callback.fail(data);
							}
							public void exception(JSONException e){
    							callback.exception(e);
							}
				});
	        }else {
	        	JSONObject data = new JSONObject();
	        	try {
					data.put("ERR_CODE", "-104");
					data.put("ERR_MSG", "Consume Fail");
					callback.fail(data);
				} catch (JSONException e) {
					callback.exception(e);
				}
	        }
	    }
	};
}
