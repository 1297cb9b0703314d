package com.pelneren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The IMSI of a phone without a SIM: its serial kept enciphered by the native cipher (libencode). */
@RunWith(RobolectricTestRunner.class)
public class PhoneHelperTest {
	static {
		System.loadLibrary("encode");
	}

	@Test
	public void theStoredSerialIsReadBackAndForeignCipherTextIsReplaced() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		clearCache(); // an earlier test's app may have read it already
		String imsi = PhoneHelper.getIMSI(context);
		assertTrue(imsi, imsi.matches("[0-9]{15}"));

		// the serial is in the file as cipher text only
		File file = new File(context.getFilesDir(), "sys/imsi.i");
		String stored = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(stored, stored.contains("serial_flag="));
		assertFalse(stored, stored.contains(imsi.substring(5)));

		// a new start reads the serial back through the cipher
		clearCache();
		assertEquals(imsi, PhoneHelper.getIMSI(context));

		// cipher text under another key reads as no serial: a new one is made and stored
		for (File copy : new File[] {file, new File(android.os.Environment.getExternalStorageDirectory(), "sys/imsi.i")}) {
			FileOutputStream out = new FileOutputStream(copy);
			out.write("serial_flag=q83gOZxtPXyUwdOqG5M1Tg==\n".getBytes("UTF-8"));
			out.close();
		}
		clearCache();
		String fresh = PhoneHelper.getIMSI(context);
		assertTrue(fresh, fresh.matches("[0-9]{15}"));
		assertNotEquals(imsi, fresh);
		clearCache();
		assertEquals(fresh, PhoneHelper.getIMSI(context));
	}

	private static void clearCache() throws Exception {
		Field cache = PhoneHelper.class.getDeclaredField("mIMSI");
		cache.setAccessible(true);
		cache.set(null, null);
	}
}
