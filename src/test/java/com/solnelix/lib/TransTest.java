package com.solnelix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransTest {
	@Test
	public void formAndPostDataLeaveOutTheAddressesAndTheXmlLeavesOutTheButton() {
		Trans trans = new Trans();
		trans.putNode(Trans.AMOUNT, "100");
		trans.putNode(Trans.TARGET_URL, "http://pay.example/");
		trans.putNode(Trans.RETURN_URL, "http://back.example/");
		trans.putNode(Trans.MSG_TYPE, "0100");
		trans.putNode(Trans.RETUEN_BUTTON_STRING, "返回");

		String post = trans.getPostData();
		assertTrue(post.contains("AMOUNT=100&") && post.contains("RETUEN_BUTTON_STRING=返回&"));
		assertFalse(post.contains(Trans.TARGET_URL) || post.contains(Trans.RETURN_URL) || post.contains(Trans.MSG_TYPE));
		assertEquals(post.length(), trans.getHtmlGetParameters().length());
		String form = trans.getHtmlFrom();
		assertTrue(form.contains("<input type=\"hidden\" name=\"AMOUNT\" value=\"100\" />"));
		assertFalse(form.contains(Trans.TARGET_URL) || form.contains(Trans.RETURN_URL) || form.contains(Trans.MSG_TYPE));

		String xml = trans.getXmlString();
		assertTrue(xml.contains("<TARGET_URL>http://pay.example/</TARGET_URL>") && xml.contains("<AMOUNT>100</AMOUNT>"));
		assertFalse(xml.contains(Trans.RETUEN_BUTTON_STRING));
	}
}
