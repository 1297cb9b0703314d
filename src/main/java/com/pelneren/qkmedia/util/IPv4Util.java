package com.pelneren.qkmedia.util;

/**
 * Dotted IPv4 text to the int the lookup protocol carries. The first octet is the low byte, the
 * order that qkad's UtilHelper.convertIPv4IntToStr reads back: "1.2.3.4" gives 0x04030201.
 */
public class IPv4Util {

	/**
	 * Returns 0 for text that is not four numbers from 0 to 255 separated by dots.
	 */
	public static int ipToInt(String ip) {
		if (ip == null) {
			return 0;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			return 0;
		}
		int result = 0;
		try {
			for (int i = 0; i < 4; i++) {
				int octet = Integer.parseInt(parts[i]);
				if (octet < 0 || octet > 255) {
					return 0;
				}
				result |= octet << (8 * i);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return result;
	}
}
