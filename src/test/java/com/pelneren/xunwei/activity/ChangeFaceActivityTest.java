package com.pelneren.xunwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelneren.qkmedia.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The new avatar: a picked or taken photo comes back scaled down to at most 320 pixels a side,
 * as image bytes under "bitmap" that AccountSettingActivity decodes and uploads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeFaceActivityTest {

	private static Bitmap returned(ShadowActivity shadow) {
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		byte[] bytes = shadow.getResultIntent().getByteArrayExtra("bitmap");
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Test
	public void pickedPhotoReturnsScaledDown() {
		Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		ChangeFaceActivity activity = Robolectric.setupActivity(ChangeFaceActivity.class);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));

		activity.findViewById(R.id.activity_change_face_album).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		assertTrue(activity.isFinishing());
		Bitmap face = returned(shadowOf(activity));
		assertEquals(320, face.getWidth());
		assertEquals(240, face.getHeight());
	}

	@Test
	public void cameraPhotoReturnsScaledDown() {
		ChangeFaceActivity activity = Robolectric.setupActivity(ChangeFaceActivity.class);
		activity.findViewById(R.id.activity_change_face_camera).performClick();
		Intent take = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		Bitmap preview = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(take, Activity.RESULT_OK, new Intent().putExtra("data", preview));

		Bitmap face = returned(shadowOf(activity));
		assertEquals(240, face.getWidth());
		assertEquals(320, face.getHeight());
	}

	@Test
	public void unreadablePhotoKeepsTheScreenOpen() {
		ChangeFaceActivity activity = Robolectric.setupActivity(ChangeFaceActivity.class);
		activity.findViewById(R.id.activity_change_face_album).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));

		assertFalse(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
