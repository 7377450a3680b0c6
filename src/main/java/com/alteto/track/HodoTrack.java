/*
 * Reports a one-time install event to a fixed URL. The constructor collects the device ID and
 * Wi-Fi MAC address into form parameters, and setTrackCode adds the track code. start then runs
 * run on a new thread, which POSTs the parameters as a UTF-8 form. A success is remembered in the
 * "hodotrack" preferences under the track code, so later start calls skip the upload. Results
 * reach the optional TrackListener through onDone or onFailed, called from the background thread.
 */
package com.alteto.track;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HodoTrack implements Runnable {
	private String url = "http://tracker.example/cpi/sendcpi.php";
	private HttpPost httpRequest = null;
	private HttpResponse httpResponse;
	private String trackCode;
	private Context context;
	private String version = "1.0.0";
	private String imei;
	private String macaddress;
	/**
	 * Form fields sent by run, filled first by the constructor and then by setTrackCode, so
	 * setTrackCode must be called before start.
	 */
	private List<NameValuePair> params;
	private Thread thread;
	private TrackListener listener;
	public HodoTrack(Context context){
		Log.d("track", "init");
		this.context = context;
		imei = getIMEI(context);
		macaddress = getMacAddress(context);
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid",imei));
		params.add(new BasicNameValuePair("macaddress",macaddress));
		params.add(new BasicNameValuePair("ostype","android"));
		params.add(new BasicNameValuePair("version",version));
	}
	public void setListener(TrackListener listener){
		this.listener = listener;
	}
	public void start(){
		SharedPreferences settings = context.getSharedPreferences(
                "hodotrack", Context.MODE_PRIVATE);
		// The flag is keyed by the track code and only run sets it true, after an HTTP 200; any
		// failure leaves it false so the next start tries again.
		boolean isUpload = settings.getBoolean(trackCode, false);
		if(!isUpload){
			Log.d("track", "start");
			thread = new Thread(this);
			thread.start();
		} else {
			Log.d("track", "dont start");
			// An already-sent code is reported through onFailed, so the listener hears back even
			// when no thread is started.
			if(listener != null)
				listener.onFailed("已經傳送過！");
		}
	}
	@Override
	public void run() {
		try {
			httpRequest = new HttpPost(url);
			HttpParams httpParameters = new BasicHttpParams();
			// Both timeouts are in milliseconds, so a silent server is given up on after about 10
			// seconds to connect and 10 more per read.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpRequest.setParams(httpParameters);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.d("track", "ok");
				String strResult = EntityUtils.toString(
						httpResponse.getEntity(), "utf-8");
				// commit writes synchronously, which does not block the UI because run executes on
				// its own thread.
				SharedPreferences settings = context.getSharedPreferences(
		                "hodotrack", Context.MODE_PRIVATE);
				SharedPreferences.Editor PE=settings.edit();
				PE.putBoolean(trackCode, true);
				PE.commit();
				if(listener != null)
					listener.onDone();
				Log.d("track", strResult);
			} else {
				Log.d("track", "failed!!");
				if(listener != null)
					listener.onFailed("連線失敗！");
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e("track", "" + e);
			// Exceptions such as a timeout or an unreachable host get the same failure message as
			// a non-200 status.
			if(listener != null)
				listener.onFailed("連線失敗！");
		}
	}
	public void setTrackCode(String trackCode){
		this.trackCode = trackCode; 
		// Each call appends another app_track_code pair rather than replacing one, so calling it
		// twice sends both values.
		params.add(new BasicNameValuePair("app_track_code",trackCode));
	}

	/**
	 * Any exception, such as a missing permission or no telephony service, is swallowed and leaves
	 * the empty-string default.
	 */
	private String getIMEI(Context context) {
		String imei = "";
		try {
			TelephonyManager telephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephony.getDeviceId();
		} catch (Exception e) {
		}
		return imei;
	}

	/**
	 * Any exception while reaching the Wi-Fi service or its connection info leaves the
	 * empty-string default.
	 */
	private String getMacAddress(Context context) {
		String macAddress = "";
		try {
			WifiManager wifiMan = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			macAddress = wifiInf.getMacAddress();
		} catch (Exception e) {
		}
		return macAddress;
	}
}
