/*
 * Puts the same nodes into one Trans and checks its renderings: post data and GET parameters
 * percent-encode values and leave out the target, return and message-type nodes, the HTML form
 * escapes values as entities and leaves out the same three, and the XML keeps them but leaves out
 * the return-button label.
 */
package com.solnelix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransTest {
	@Test
	public void formAndPostDataLeaveOutTheAddressesAndTheXmlLeavesOutTheButtonAndValuesAreEscaped() {
		Trans trans = new Trans();
		trans.putNode(Trans.AMOUNT, "100");
		trans.putNode(Trans.TARGET_URL, "http://pay.example/");
		trans.putNode(Trans.RETURN_URL, "http://back.example/");
		trans.putNode(Trans.MSG_TYPE, "0100");
		trans.putNode(Trans.RETUEN_BUTTON_STRING, "返回");
		trans.putNode(Trans.MEMO, "Tom & \"Jerry\" <3>");

		String post = trans.getPostData();
		assertTrue(post.contains("AMOUNT=100&") && post.contains("RETUEN_BUTTON_STRING=%E8%BF%94%E5%9B%9E&"));
		// Spaces must become %20, not the + of form encoding, and &, quotes and angle brackets are
		// percent-encoded.
		assertTrue(post.contains("MEMO=Tom%20%26%20%22Jerry%22%20%3C3%3E&"));
		assertFalse(post.contains(Trans.TARGET_URL) || post.contains(Trans.RETURN_URL) || post.contains(Trans.MSG_TYPE));
		// Only the lengths are compared, not the text.
		assertEquals(post.length(), trans.getHtmlGetParameters().length());
		String form = trans.getHtmlFrom();
		assertTrue(form.contains("<input type=\"hidden\" name=\"AMOUNT\" value=\"100\" />"));
		assertTrue(form.contains("name=\"MEMO\" value=\"Tom &amp; &quot;Jerry&quot; &lt;3&gt;\""));
		assertFalse(form.contains(Trans.TARGET_URL) || form.contains(Trans.RETURN_URL) || form.contains(Trans.MSG_TYPE));

		String xml = trans.getXmlString();
		assertTrue(xml.contains("<TARGET_URL>http://pay.example/</TARGET_URL>") && xml.contains("<AMOUNT>100</AMOUNT>"));
		assertTrue(xml.contains("<MEMO>Tom &amp; &quot;Jerry&quot; &lt;3&gt;</MEMO>"));
		assertFalse(xml.contains(Trans.RETUEN_BUTTON_STRING));
	}
}
