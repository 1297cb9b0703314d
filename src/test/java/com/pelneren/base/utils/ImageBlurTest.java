package com.pelneren.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The native Gaussian blur (libimageblur, built by the pom) on raw ARGB pixels. It runs in the
 * Robolectric sandbox that the share screen's test (xunwei ShareTest) loads the library in: a JNI
 * library loads in one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBlurTest {

	private static final int W = 20, H = 5;

	@Test
	public void aSharpEdgeSpreadsOverTheRadius() {
		// left half opaque black, right half opaque white
		int[] pixels = new int[W * H];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = i % W < W / 2 ? 0xff000000 : 0xffffffff;
		}
		ImageBlur.gaussBlur(pixels, W, H, 3);

		for (int y = 0; y < H; y++) {
			int[] row = Arrays.copyOfRange(pixels, y * W, (y + 1) * W);
			// beyond the radius nothing changes
			assertEquals(0xff000000, row[0]);
			assertEquals(0xffffffff, row[W - 1]);
			// both sides of the edge turn grey, and the row rises from dark to light
			int left = row[W / 2 - 1] & 0xff, right = row[W / 2] & 0xff;
			assertTrue("left " + left, left > 0 && left < 128);
			assertTrue("right " + right, right > 128 && right < 255);
			for (int x = 1; x < W; x++) {
				assertTrue((row[x] & 0xff) >= (row[x - 1] & 0xff));
				assertEquals("alpha stays opaque", 0xff, row[x] >>> 24);
				assertEquals("channels blur alike", row[x] & 0xff, (row[x] >> 16) & 0xff);
			}
		}
	}

	@Test
	public void aFlatImageStaysFlat() {
		int[] pixels = new int[W * H];
		Arrays.fill(pixels, 0x80336699);
		ImageBlur.gaussBlur(pixels, W, H, 4);
		int[] expected = new int[W * H];
		Arrays.fill(expected, 0x80336699);
		assertArrayEquals(expected, pixels);
	}
}
