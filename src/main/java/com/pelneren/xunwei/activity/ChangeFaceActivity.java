package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.view.MyToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * @desc：换头像页面
 * Picks a photo from the gallery or takes one with the camera, scales it down and returns it as
 * JPEG bytes under "bitmap"; AccountSettingActivity decodes and uploads them.
 */
@ContentView(R.layout.activity_change_face)
public class ChangeFaceActivity extends BaseActivity {
    private static final int PICK_PHOTO = 1;
    private static final int TAKE_PHOTO = 2;
    /**
     * Longest side of the returned picture in pixels; the server answers 413 to a large upload.
     */
    private static final int MAX_SIZE = 320;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.str_change_face_title));
    }

    @OnClick({R.id.activity_change_face_album, R.id.activity_change_face_camera, R.id.activity_change_face_cancel})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_change_face_album:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
                break;
            case R.id.activity_change_face_camera:
                // Without EXTRA_OUTPUT the camera returns a small preview bitmap under "data".
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
                break;
            case R.id.activity_change_face_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the gallery or the camera leaves this screen open for another choice.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == PICK_PHOTO && data.getData() != null) {
            bitmap = decode(data.getData());
        } else if (requestCode == TAKE_PHOTO) {
            bitmap = data.getParcelableExtra("data");
        }
        if (bitmap == null) {
            showToast("读取图片失败", MyToast.ToastType.wrong);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        scale(bitmap).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        Intent intent = new Intent();
        intent.putExtra("bitmap", bytes.toByteArray());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reads the size first, so a large photo is decoded at a power-of-two fraction of it.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decode(uri, options);
        } catch (IOException e) {
            Logger.w(TAG, "face", "ERROR ! uri={}, e={}", uri, e.getMessage());
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream is = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }

    private static Bitmap scale(Bitmap bitmap) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= MAX_SIZE) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * MAX_SIZE / longest),
                Math.max(1, bitmap.getHeight() * MAX_SIZE / longest), true);
    }
}
