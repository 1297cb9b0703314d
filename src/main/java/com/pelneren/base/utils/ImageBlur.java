/*
 * Blurs a Bitmap by shrinking it to a quarter of its size, running the native gaussBlur in place
 * on its packed ARGB int pixels, and scaling the result back up fourfold. Working at quarter size
 * reduces the native work and widens the blur's reach in original pixels. Rounding can make the
 * output differ slightly in size from the input. Both public methods share this path; one wraps
 * the result in a Drawable.
 */
package com.pelneren.base.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 作用： 图片高斯模糊
 */
public class ImageBlur {
	
	/**
	 * 对每一个pixels进行运算
	 * @param pixels
	 * @param w
	 * @param h
	 * @param radius
	 */
	public static native void gaussBlur(int[] pixels,int w, int h, int radius);
	
	static {
		// Runs once at class load. gaussBlur cannot be called if the library fails to load.
		System.loadLibrary("imageblur");
	}
	
	/**
	 * Returns a new filtered Bitmap; b itself is not changed.
	 */
	private static Bitmap scaleBitma(float scale,Bitmap b) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap tmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(),b.getHeight(), matrix, true);
		return tmp;
	}

	/**
	 * 对Bitmap中的每一个像素进行运算
	 * @param bmp
	 * @param radius
	 * @return
	 */
	public static Drawable getBlurDrawable(Bitmap bmp, int radius) {
		Bitmap tmp = scaleBitma(0.25f, bmp);
		
		int[] inPixels = new int[tmp.getWidth()* tmp.getHeight()];
		
		tmp.getPixels(inPixels, 0, tmp.getWidth(), 0, 0, tmp.getWidth(),tmp.getHeight());
		
		// Overwrites inPixels in place; setPixels then copies the blurred values back into tmp.
		gaussBlur(inPixels, tmp.getWidth(), tmp.getHeight(), radius);
		
		tmp.setPixels(inPixels, 0, tmp.getWidth(), 0, 0, tmp.getWidth(),tmp.getHeight());
		
		Bitmap tmp2 = scaleBitma(4f, tmp);
		
		// Uses the constructor without Resources, so the Drawable carries no screen density.
		Drawable drawable = new BitmapDrawable(tmp2);
		
		return drawable;
	}

	/**
	 * 对Bitmap中的每一个像素进行运算
	 * @param bmp
	 * @param radius
	 * @return
	 */
	public static Bitmap getBlurBitmap(Bitmap bmp, int radius) {
		Bitmap tmp = scaleBitma(0.25f, bmp);
		
		int[] inPixels = new int[tmp.getWidth()* tmp.getHeight()];
		
		tmp.getPixels(inPixels, 0, tmp.getWidth(), 0, 0, tmp.getWidth(),
				tmp.getHeight());
		
		gaussBlur(inPixels, tmp.getWidth(), tmp.getHeight(), radius);
		
		tmp.setPixels(inPixels, 0, tmp.getWidth(), 0, 0, tmp.getWidth(),
				tmp.getHeight());
		
		Bitmap tmp2 = scaleBitma(4f, tmp);
		return tmp2;
	}

}
