/*
 * Static digest helpers: SHA1 returns a lowercase hex string, while SHA256 and MD5 return the raw
 * digest bytes.
 */
package tw.com.beltetia.mycardsdk;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

 public class Libraries {
 
	 /**
	  * Two hex digits per byte, high nibble first, as in DeviceInformation's converter.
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
	     * Unlike the two byte-array helpers, this one lets a missing algorithm or charset
	     * propagate as a checked exception.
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
		 * Hashes the string's bytes in the platform default charset and returns 32 bytes, or null
		 * after printing the stack trace if SHA-256 is unavailable.
		 */
		public static byte[] SHA256(String str){
			MessageDigest md = null;
			byte[] messageDigest = null; 
			
			try {
	            md = MessageDigest.getInstance ("SHA-256"); 
	            md.update (str.getBytes()); 
	            messageDigest = md.digest ();
	    	} catch (NoSuchAlgorithmException error) {
				error.printStackTrace();
			}
            return messageDigest;
		}
		
		 /**
		  * Returns the 16-byte MD5 digest of the default-charset bytes, or null if MD5 is
		  * unavailable.
		  */
		 public final static byte[] MD5(String s)
		 {
			 MessageDigest md = null;
			 byte[] messageDigest = null;
			 try {
				md = MessageDigest.getInstance("MD5"); 
				md.update(s.getBytes()); 
                messageDigest = md.digest();
                return messageDigest;
			} catch (NoSuchAlgorithmException error) {
				error.printStackTrace();
			} 
			return messageDigest;
		 }	
	
	
}
