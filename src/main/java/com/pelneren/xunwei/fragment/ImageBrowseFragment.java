/*
 * Shows one image loaded from a URL passed in the fragment arguments, with an optional caption
 * under it. onViewInited reads the "imageUrl" and "text" arguments and hides the caption's scroll
 * view when the text is empty. It then hands the absolute URL to ImageLoader, whose listener
 * switches between the loading hint and the image view as loading starts, fails, completes or is
 * cancelled. Without arguments, only the loading drawable is set.
 */
package com.pelneren.xunwei.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.pelneren.base.BaseFragment;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.view.FontTextView;

public class ImageBrowseFragment extends BaseFragment {
	String imageUrl;
	@ViewInject(R.id.fragment_imagebrowse_image)
	ImageView img;

	@ViewInject(R.id.fragment_imagebrowse_loadinghint)
	RelativeLayout loadingHint;

	@ViewInject(R.id.fragment_imagebrowse_scollview)
	ScrollView txtScrollView;
	
	@ViewInject(R.id.fragment_imagebrowse_text)
	FontTextView txt;

	String text;
	@Override
	public int getContentLayoutId() {
		return R.layout.fragment_imagebrowse;
	}
	@SuppressLint("NewApi")
	@Override
	public void onViewInited(View rootView) {
		
		// The keys "imageUrl" and "text" must match the ones used by the code that builds this
		// fragment's arguments.
		Bundle bundle=getArguments();
		if(bundle!=null){
			imageUrl=bundle.getString("imageUrl");
			text=bundle.getString("text");
			
			txt.setText(text);
			if(text.isEmpty()){
				txtScrollView.setVisibility(View.GONE);
			}
			// ProtocolHelper.getAbsUrl turns the stored URL into the one actually loaded;
			// ImageLoader itself puts the loaded bitmap into img.
			ImageLoader.getInstance().displayImage(ProtocolHelper.getAbsUrl(imageUrl), img,new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					Logger.i(TAG,"imageload","imageUri={}",imageUri);
					// While loading, the image view is hidden and the hint shown, so the stretched
					// placeholder set below is not visible until a later callback shows the view
					// again.
					loadingHint.setVisibility(View.VISIBLE);
					img.setVisibility(View.GONE);

					img.setScaleType(ImageView.ScaleType.FIT_XY);
					img.setImageResource(R.drawable.loading);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Logger.i(TAG,"imageload","onLoadingFailed");
					loadingHint.setVisibility(View.GONE);
					img.setVisibility(View.VISIBLE);
					img.setScaleType(ImageView.ScaleType.FIT_XY);

					img.setImageResource(R.mipmap.ima_picture_failure);
				}
				@SuppressLint("NewApi")
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					Logger.i(TAG,"imageload","imageUri={},thread={}",imageUri,Thread.currentThread().getName());
					loadingHint.setVisibility(View.GONE);
					img.setVisibility(View.VISIBLE);
					// FIT_CENTER replaces the FIT_XY left by onLoadingStarted, so the loaded
					// bitmap keeps its aspect ratio instead of being stretched to the view.
					img.setScaleType(ImageView.ScaleType.FIT_CENTER);

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					Logger.i(TAG,"imageload"," ");
					loadingHint.setVisibility(View.GONE);
					img.setVisibility(View.VISIBLE);
					// Cancellation shows the same failure picture as a failed load but keeps
					// whatever scale type was set before.
					img.setImageResource(R.mipmap.ima_picture_failure);
				}});
		}else{
			img.setImageResource(R.drawable.loading);
		}
		
	}

	
}
