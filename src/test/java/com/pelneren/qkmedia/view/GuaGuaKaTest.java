package com.pelneren.qkmedia.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The lottery's scratch card opens the prize only once most of the cover is scratched off, once
 * per draw.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuaGuaKaTest {
	private final int[] completes = new int[1];

	private GuaGuaKa card() {
		GuaGuaKa card = new GuaGuaKa(RuntimeEnvironment.getApplication(), null);
		card.layout(0, 0, 200, 100);
		card.setOnGuaGuaKaCompleteListener(new GuaGuaKa.OnGuaGuaKaCompleteListener() {
			@Override
			public void complete() {
				completes[0]++;
			}
		});
		return card;
	}

	/** One stroke through the points, as x, y pairs. */
	private static void stroke(GuaGuaKa card, float... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
			card.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Zigzag rows 15 px apart with a 20 px wide stroke: the whole card. */
	private static void scratchAll(GuaGuaKa card) {
		stroke(card, 0, 0, 200, 0, 200, 15, 0, 15, 0, 30, 200, 30, 200, 45, 0, 45, 0, 60, 200, 60,
				200, 75, 0, 75, 0, 90, 200, 90, 200, 100, 0, 100);
	}

	@Test
	public void completesOnceWhenMostlyScratchedUntilReset() {
		GuaGuaKa card = card();
		stroke(card, 10, 50, 190, 50);
		assertEquals("one line is not enough", 0, completes[0]);

		scratchAll(card);
		assertEquals(1, completes[0]);
		scratchAll(card);
		assertEquals(1, completes[0]);

		card.reset();
		stroke(card, 10, 50, 190, 50);
		assertEquals(1, completes[0]);
		scratchAll(card);
		assertEquals(2, completes[0]);
	}
}
