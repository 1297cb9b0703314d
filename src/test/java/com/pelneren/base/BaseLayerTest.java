package com.pelneren.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelneren.qkmedia.base.ViewException;
import com.pelneren.qkmedia.message.MessageProcessor;
import com.pelneren.qkmedia.message.TaskHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What every screen, holder and view rests on: view injection and the closable message handler. */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {
	static final int TITLE = 1;
	static final int BUTTON = 2;

	static class Parent {
		@ViewInject(id = TITLE)
		private TextView title;
	}

	static class Holder extends Parent {
		@ViewInject(id = BUTTON, click = "onClick")
		Button button;
		View clicked;

		private void onClick(View v) {
			clicked = v;
		}
	}

	static class BadHolder {
		@ViewInject(id = BUTTON, click = "missing")
		Button button;
	}

	private static FrameLayout layout() {
		Context context = RuntimeEnvironment.getApplication();
		FrameLayout root = new FrameLayout(context);
		TextView title = new TextView(context);
		title.setId(TITLE);
		Button button = new Button(context);
		button.setId(BUTTON);
		root.addView(title);
		root.addView(button);
		return root;
	}

	@Test
	public void injectionFillsInheritedFieldsAndBindsTheNamedClick() {
		FrameLayout root = layout();
		Holder holder = new Holder();
		ViewInjector.inject(holder, root);
		assertSame(root.findViewById(TITLE), ((Parent) holder).title);
		assertSame(root.findViewById(BUTTON), holder.button);
		holder.button.performClick();
		assertSame(holder.button, holder.clicked);
	}

	@Test
	public void aClickMethodThatIsNotThereIsReported() {
		try {
			ViewInjector.inject(new BadHolder(), layout());
			fail();
		} catch (ViewException expected) {
		}
	}

	@Test
	public void closedHandlerDropsQueuedWork() {
		final List<Integer> handled = new ArrayList<Integer>();
		TaskHandler handler = new TaskHandler(new MessageProcessor() {
			@Override
			public void handleMessage(Message msg) {
				handled.add(msg.what);
			}
		});
		handler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		handler.sendEmptyMessage(2);
		handler.postExt(new Runnable() {
			@Override
			public void run() {
				handled.add(3);
			}
		});
		handler.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(handler.postExt(new Runnable() {
			@Override
			public void run() {
				handled.add(4);
			}
		}));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, handled.size());
		assertEquals(1, (int) handled.get(0));
	}
}
