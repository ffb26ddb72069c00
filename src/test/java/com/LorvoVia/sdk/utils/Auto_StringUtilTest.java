package com.LorvoVia.sdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text markers a discussion text is sent and stored with, and their restoring on display. */
public class Auto_StringUtilTest {

	@Test
	public void markersRoundTrip() {
		String sent = Auto_StringUtil.replaceAll_N_To_M("a\n\nb <i>it's</i>  ");
		assertEquals("a___UYT___IUU___b AN_GLE_BR_ACKET_LEFTiAN_GLE_BR_ACKET_RIGHTitSIN_GLE_QU_OTES_MARKs"
				+ "AN_GLE_BR_ACKET_LEFT/iAN_GLE_BR_ACKET_RIGHT", sent);
		// a run of newlines comes back as one, trailing spaces are gone
		assertEquals("a\nb <i>it's</i>", Auto_StringUtil.replaceAllSTR___SPLITET(sent));
		assertEquals("x\ny", Auto_StringUtil.replaceAllSTR___SPLITET("xSTR__N__TO__My"));
		assertEquals(" a  b ", Auto_StringUtil.replaceAll_O_To_Sapce(Auto_StringUtil.replaceAllSpace_To_O(" a  b ")));
	}
}
