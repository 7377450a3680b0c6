/*
 * Holds a flat set of string fields in a Hashtable and renders them for a web request: as
 * URL-encoded pairs for a query or POST body, as hidden HTML form inputs, or as an XML document
 * under a TRANS root. The static constants are the key names. Each renderer walks the table's keys
 * in Hashtable order, not in the order of the putNode calls. Because the class is Serializable, it
 * can travel as an Intent extra, which is how GASHLibActivity receives it.
 */
package com.solnelix.lib;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class Trans implements Serializable{
	/**
	 * Key names for putNode and getNode. TARGET_URL, RETURN_URL and MSG_TYPE are left out of the
	 * request fields, and RETUEN_BUTTON_STRING is left out of the XML.
	 */
	public static String MSG_TYPE="MSG_TYPE";
	public static String PCODE="PCODE";
	public static String CID="CID";
	public static String COID="COID";
	public static String CUID="CUID";
	public static String PAID="PAID";
	public static String AMOUNT="AMOUNT";
	public static String ERQC="ERQC";
	public static String RETURN_URL="RETURN_URL";
	public static String ORDER_TYPE="ORDER_TYPE";
	public static String ERP_ID="ERP_ID";
	public static String MID="MID";
	public static String BID="BID";
	public static String MEMO="MEMO";
	public static String PRODUCT_NAME="PRODUCT_NAME";
	public static String PRODUCT_ID="PRODUCT_ID";
	public static String USER_ACCTID="USER_ACCTID";
	public static String TARGET_URL="TARGET_URL";
	public static String RETUEN_BUTTON_STRING="RETUEN_BUTTON_STRING";
	private Hashtable<String,String> xmlTable=new Hashtable<String,String>();
	/**
	 * Hashtable throws NullPointerException on a null key or value, so every field needs a
	 * non-null value.
	 */
	public void putNode(String key, String value) {
		xmlTable.put(key, value);
	}
	public void getErqc(){
		
	} 
	/**
	 * Returns null for a key that was never put.
	 */
	public String getNode(String key){
		return xmlTable.get(key);
	}
	/**
	 * Each pair ends with &, so fields A=1 and B=x y give something like A=1&B=x%20y& in table
	 * order; an empty table gives an empty string.
	 */
	public String getHtmlGetParameters(){
		String parameters="";
		Enumeration <String>e=xmlTable.keys();
		
		while(e.hasMoreElements()){
			String key=e.nextElement();
			if(!key.equals(Trans.TARGET_URL) && !key.equals(Trans.RETURN_URL) && !key.equals(Trans.MSG_TYPE)){
				String value=Uri.encode(xmlTable.get(key));
				parameters+=key+"="+value+"&";
			}
		}
		return parameters;
	}
	public String getHtmlFrom(){
		String parameters="";
		Enumeration <String>e=xmlTable.keys();
		
		while(e.hasMoreElements()){
			String key=e.nextElement();
			if(!key.equals(Trans.TARGET_URL) && !key.equals(Trans.RETURN_URL) && !key.equals(Trans.MSG_TYPE)){
				// htmlEncode escapes quotes and angle brackets, so a value cannot close the value
				// attribute early.
				String value=TextUtils.htmlEncode(xmlTable.get(key));
				parameters+="<input type=\"hidden\" name=\""+key+"\" value=\""+value+"\" />\n";
			}
		}
		return parameters;
	}
	/**
	 * Produces the same string as getHtmlGetParameters; GASHLibActivity sends its bytes as the
	 * POST body.
	 */
	public String getPostData(){
		String parameters="";
		Enumeration <String>e=xmlTable.keys();
		
		while(e.hasMoreElements()){
			String key=e.nextElement();
			if(!key.equals(Trans.TARGET_URL) && !key.equals(Trans.RETURN_URL) && !key.equals(Trans.MSG_TYPE)){
				String value=Uri.encode(xmlTable.get(key));
				parameters+=key+"="+value+"&";
			}
		}
		return parameters;
	}
	public String getXmlString(){
		String xmlDoc="";
		Enumeration <String>e=xmlTable.keys();
		while(e.hasMoreElements()){
			String key=e.nextElement();
			// Unlike the request renderers, this keeps TARGET_URL, RETURN_URL and MSG_TYPE and
			// drops only the button label.
			if(!key.equals(Trans.RETUEN_BUTTON_STRING)){
				String value=TextUtils.htmlEncode(xmlTable.get(key));
				// Keys become element names unchanged, so they must be valid XML names; only the
				// values are escaped.
				xmlDoc+="<"+key+">"+value+"</"+key+">\n";
			}
		}
		xmlDoc="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TRANS>\n"+xmlDoc+"\n</TRANS>";
		return xmlDoc;
	}
}
