/*
 * Pages one full-width image per URL in imgsUrl, inflating a fresh view for every page and keeping
 * no cache. instantiateItem inflates a page, binds its image and spinner through a Holder, and
 * starts loadImage; the loader's callbacks swap spinner and image and tag the image 1 on success
 * or 0 on failure or cancel. Tapping an image tagged 0 retries the same URL. Loaded images are
 * sized to the screen width with the height scaled to keep their aspect ratio.
 */
package com.pelneren.xunwei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.view.CustomSpiner;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter{

	private final String TAG=ImagePagerAdapter.class.getSimpleName();
	Context context;
	ArrayList<String> imgsUrl;
	LayoutInflater inflater = null;
	private ImageLoader imageLoader;
	public ImagePagerAdapter(Context context,ArrayList<String> imgsUrl){
		this.context=context;
		this.imgsUrl=imgsUrl;
		inflater=LayoutInflater.from(context);
		imageLoader=ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return imgsUrl==null ? 0 : imgsUrl.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page's key is its own root view, which instantiateItem returns.
		return arg0 == arg1;
	}

	@Override
	public int getItemPosition(Object object) {
		// The inherited result is POSITION_UNCHANGED, so notifyDataSetChanged keeps existing pages
		// rather than rebuilding them.
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with no parent, so the item layout's root layout parameters are not applied;
		// the view is then added to the pager.
		View rootView=inflater.inflate(R.layout.details_imageshow_item, null);
		Holder holder=new Holder(rootView);
		// Stored so the first load and every retry from the click handler read the same URL.
		holder.position=position;
		loadImage(holder);
		((ViewPager) container).addView(rootView);
		return rootView;
	}

	private class Holder extends BaseHolder
	{
		@ViewInject(R.id.full_image)
		ImageView full_image;
		@ViewInject(R.id.progress)
		CustomSpiner progress;
		int position;
		public Holder(View contentView){
			super(contentView);
		}
		@OnClick({R.id.full_image})
		private void onClick(View v){
			switch(v.getId()){
				case R.id.full_image:
					// tag 0 means the last load failed or was cancelled, so retry
					if((Integer)full_image.getTag()==0) {
						// Retries with this same holder, so the result lands on the page that was
						// tapped.
						ImagePagerAdapter.this.loadImage(this);
					}
					break;
				default:
					break;
			}
		}
	}

	private void loadImage(Holder holder){
		// Stored paths are turned into absolute URLs with ProtocolHelper.getAbsUrl before loading.
		imageLoader.displayImage(ProtocolHelper.getAbsUrl(imgsUrl.get(holder.position)), holder.full_image, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				Logger.i(TAG,"imageload","imageUri={}",imageUri);
				holder.progress.setVisibility(View.VISIBLE);
				holder.full_image.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Logger.i(TAG,"imageload","onLoadingFailed");
				holder.progress.setVisibility(View.GONE);
				holder.full_image.setVisibility(View.VISIBLE);
				holder.full_image.setImageResource(R.mipmap.ima_picture_failure);
				holder.full_image.setTag(0);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap bitmap) {
				Logger.i(TAG,"imageload","imageUri={},thread={}",imageUri,Thread.currentThread().getName());
				holder.progress.setVisibility(View.GONE);
				holder.full_image.setVisibility(View.VISIBLE);
				holder.full_image.setTag(1);
				ImageView imgView = (ImageView) view;
				int bitmapW = bitmap.getWidth();
				int bitmapH = bitmap.getHeight();
				int scw = imgView.getResources().getDisplayMetrics().widthPixels;
				// Scales height to the screen width while keeping the ratio; a 800x600 bitmap on a
				// 1080-pixel-wide screen gives 1080 * 600 / 800 = 810.
				int imageH=scw * bitmapH / bitmapW ;
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,imageH);
				imgView.setLayoutParams(layoutParams);
				imgView.setImageBitmap(bitmap);
			}
			@Override
			public void onLoadingCancelled(String s, View view) {
				Logger.i(TAG,"imageload"," ");
				holder.progress.setVisibility(View.GONE);
				holder.full_image.setVisibility(View.VISIBLE);
				holder.full_image.setImageResource(R.mipmap.ima_picture_failure);
				holder.full_image.setTag(0);
			}
		});
	}

	/**
	 * Detaches the page view; nothing is kept for reuse.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View)object);
	}

}
