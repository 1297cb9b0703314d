package com.pelneren.qkad.base.imageloader.core.decode;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * 图片解码接口
 */
public interface ImageDecoder {

	/**
	 * 解码图片
	 * 
	 * @param imageDecodingInfo
	 * @throws IOException
	 */
	Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException;
}
