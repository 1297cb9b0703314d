/*
 * Keeps one counter per command/sub-command pair, keyed like "10-0". The first call returns 0 and
 * each later call returns one more, wrapping from 127 to -128.
 */
package com.pelneren.qkmedia.protocol;

import java.util.HashMap;
import java.util.Map;

public class ProtocolSequence {
	static Map<String, Byte> sceqMap = new HashMap<String, Byte>();

	public static byte getSequence(int cmd, int subCmd) {
		String key = cmd + "-" + subCmd;
		byte sceq = 0;
		if (sceqMap.containsKey(key)) {
			sceq = sceqMap.get(key);
			sceq++;
		}

		sceqMap.put(key, sceq);
		return sceq;
	}
}
