/*
 * Two ways of fitting an image to its view, plus a mapping from an ImageView's own scale type.
 */
package com.pelneren.qkad.base.imageloader.core.assist;

import android.widget.ImageView;

/**
 * 描述目标视图的图像比例适合
 */
public enum  ViewScaleType {
	/**
	 * 对图像的缩放，使其紧贴视图的内边界，那么原始图像比例保持不变
	 */
	FIT_INSIDE,

	/**
	 * 缩放图像，滑动的时候保证不会在像素之间完成视图大小，原始图像比例保持不变。可能有个裁剪部分的图像
	 */
	CROP;

	/** 返回一个ImageView的指定的ViewScaleType */
	public static ViewScaleType fromImageView(ImageView imageView) {
		// FIT_CENTER, FIT_XY, FIT_START, FIT_END and CENTER_INSIDE keep the whole image visible.
		// CENTER, CENTER_CROP and MATRIX fall through to CROP.
		switch (imageView.getScaleType()) {
		case FIT_CENTER:
		case FIT_XY:
		case FIT_START:
		case FIT_END:
		case CENTER_INSIDE:
			return FIT_INSIDE;
		}
		return CROP;
	}
}
