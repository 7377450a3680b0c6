/*
 * Reads telephony and build details in the constructor and uses them to build a device id and a
 * SHA-1 signature. The id is the IMEI when the telephony service returns one, and otherwise
 * TabletLogin, a digit string built from the lengths of build properties. getSHA1Hash joins two
 * caller keys around that id with | separators and hashes the result, returning lowercase hex.
 */
package tw.com.beltetia.mycardsdk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInformation {
	String IMEI;
	String DeviceSoftwareVersion;
	String CountryCode;
	String NetworkOperator;
	String SimSerial;
	String TabletLogin;
	int BuildVersionSDK ;
	String Manufacturer;
	String Brand;
	String Model ;
	/**
	 * Set in the constructor when getDeviceId returns non-null; decides whether IMEI or
	 * TabletLogin serves as the device id.
	 */
	Boolean hasIMEI = false;
	/**
	 * Starts false and is read by the constructor before anything else can change it, so the
	 * println dump below does not run.
	 */
	boolean showComments = false;
	public DeviceInformation(Context ctx){
		
		TelephonyManager telephonyManager  = ((TelephonyManager)ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
		IMEI = telephonyManager.getDeviceId();
		if (IMEI != null){
			hasIMEI = true;
		}
		
		DeviceSoftwareVersion = telephonyManager.getDeviceSoftwareVersion();
		CountryCode = telephonyManager.getNetworkCountryIso(); 
		NetworkOperator = telephonyManager.getNetworkOperator();
		SimSerial = telephonyManager.getSimSerialNumber();
		
		BuildVersionSDK = android.os.Build.VERSION.SDK_INT;
		Manufacturer = android.os.Build.MANUFACTURER;
		Brand = android.os.Build.BRAND;
		Model = android.os.Build.MODEL;
		// Each term is a string length mod 10, so it adds exactly one digit; for example a BRAND
		// of samsung (7 chars) adds 7, and a 10-character MODEL adds 0.
		TabletLogin = "36"+
		Build.BOARD.length()%10+ Build.BRAND.length()%10 +
		Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
		Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
		Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
		Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
		Build.TAGS.length()%10 + Build.TYPE.length()%10 +
		Build.USER.length()%10;
		// "36" followed by 13 digits
		
		if (showComments){
			System.out.println("IMEI #: " + IMEI);
			System.out.println("Device Software Version: " + DeviceSoftwareVersion);
			System.out.println("Device Network Country Code: " + CountryCode);
			System.out.println("Get Network Operator #: " + NetworkOperator);
			System.out.println("Get Sim Serial Number: " + SimSerial);
			System.out.println("Build Version SDK: " + BuildVersionSDK);
			System.out.println("Manufacturer: " + Manufacturer);
			System.out.println("Brand: " + Brand);
			System.out.println("Model: " + Model);
			System.out.println("Tablet Login: " + TabletLogin);
		}
	}
	
	/**
	 * Writes each byte as two lowercase hex digits, high nibble first: the loop body runs twice,
	 * switching to the low nibble after the first pass, so byte 0x3A gives '3' then 'a'. Masking
	 * after the unsigned shift keeps the high nibble in 0 to 15 even for negative bytes.
	 */
	private static String convertToHex(byte[] data) { 
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do { 
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while(two_halfs++ < 1);
        } 
        return buf.toString();
    } 

    /**
     * Encodes text as ISO-8859-1 (one byte per char), hashes it with SHA-1 and returns 40 hex
     * characters.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  { 
        MessageDigest md;  
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash; 
        md.update(text.getBytes("iso-8859-1"), 0, text.length()); 
        sha1hash = md.digest(); 
        return convertToHex(sha1hash); 
    }
    
    /**
     * For example, keys a and b with IMEI 123 hash the string a|123|b. If hashing throws, the
     * stack trace is printed and the empty string is returned.
     */
    String getSHA1Hash(String key1,String key2)
    {
    	 String consolidated=""; 
    	 String result = "";
    	 if (hasIMEI){
    		 consolidated =  key1 + "|" + IMEI + "|" + key2;
    	 }
    	 else{
    		 consolidated =  key1 + "|" + TabletLogin +  "|" + key2;
    	 }

		 try {
	         result = SHA1(consolidated);
	     } catch (NoSuchAlgorithmException e) {
	    	 e.printStackTrace();
	     }
		 catch (UnsupportedEncodingException e) {
	    	 e.printStackTrace();
	     }
    	 return result;
    }
    
 
    /**
     * Same choice as getSHA1Hash: the IMEI when present, otherwise TabletLogin.
     */
    String getDeviceID(){
    	if (hasIMEI){
    		return IMEI;
    	}
   		return TabletLogin;
    }
}
