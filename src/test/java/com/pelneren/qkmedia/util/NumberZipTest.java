package com.pelneren.qkmedia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The varint of every UDP request and reply body, against bytes worked out by hand. */
public class NumberZipTest {

	private static byte[] zip(long n) {
		byte[] buf = new byte[16];
		int len = NumberZip.numberZip(buf, 0, n);
		assertEquals(n, NumberZip.numberUnzip(buf, 0)[1]);
		assertEquals(len, NumberZip.numberUnzip(buf, 0)[0]);
		return Arrays.copyOf(buf, len);
	}

	@Test
	public void eachLengthHasItsPrefix() {
		assertArrayEquals(new byte[] {0x38}, zip(56));
		assertArrayEquals(new byte[] {(byte) 0x80, (byte) 0x82}, zip(130));
		assertArrayEquals(new byte[] {(byte) 0xbf, (byte) 0xff}, zip(0x3fff));
		// 20000 = 0x4e20 needs 15 bits, one more than the two-byte form holds
		assertArrayEquals(new byte[] {(byte) 0xc0, 0x4e, 0x20}, zip(20000));
		assertArrayEquals(new byte[] {(byte) 0xf0, (byte) 0xee, 0x6b, 0x28, 0x00}, zip(4000_000_000L));
		assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
				(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff}, zip(-1));
	}
}
