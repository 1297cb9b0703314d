package com.pelneren.qkmedia.util;

import static org.junit.Assert.assertEquals;

import com.pelneren.qkad.util.UtilHelper;

import org.junit.Test;

/**
 * The CDN address sent in the server lookup (1/1) is an int that the server reads back the way
 * qkad's UtilHelper.convertIPv4IntToStr does: first octet in the low byte.
 */
public class IPv4UtilTest {

	@Test
	public void firstOctetIsTheLowByte() {
		assertEquals(0x04030201, IPv4Util.ipToInt("1.2.3.4"));
		for (String ip : new String[] { "10.0.0.1", "127.0.0.1", "192.168.100.20", "1.2.3.127" }) {
			assertEquals(ip, UtilHelper.convertIPv4IntToStr(IPv4Util.ipToInt(ip)));
		}
		// a last octet of 128 or more sets the sign bit
		assertEquals(0xc8010a0a, IPv4Util.ipToInt("10.10.1.200"));
	}

	@Test
	public void textThatIsNoAddressGivesZero() {
		assertEquals(0, IPv4Util.ipToInt(""));
		assertEquals(0, IPv4Util.ipToInt("cdn.example"));
		assertEquals(0, IPv4Util.ipToInt("1.2.3"));
		assertEquals(0, IPv4Util.ipToInt("1.2.3.256"));
	}
}
