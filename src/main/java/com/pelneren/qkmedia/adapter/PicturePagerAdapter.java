/*
 * Supplies image pages to a view pager. Each page is an ImageView filled from a URL list through
 * the Universal Image Loader singleton. getView reuses page views through a ViewHolder kept in the
 * view tag, maps the pager position to a list index with getPosition, and starts a load that first
 * shows a default drawable and then the bitmap. With looping on, getCount reports
 * Integer.MAX_VALUE and positions wrap modulo the captured list size. Taps go to an optional
 * MyOnClickListener, which can be set at any time.
 */
package com.pelneren.qkmedia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.view.RecyclingPagerAdapter;

import java.util.List;

public class PicturePagerAdapter extends RecyclingPagerAdapter {
	
	List<String> imageUrls;
	private int size;
    private boolean isInfiniteLoop;
    
    /**
     * Every load uses these options: it caches in memory and on disk, fades each bitmap in over
     * 200 ms, and decodes as RGB_565, which takes two bytes per pixel and has no alpha.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(200)).bitmapConfig(Bitmap.Config.RGB_565).build();
    
    private MyOnClickListener onClickListener;
    
    Context context;
	
	public PicturePagerAdapter(Context context, List<String> imageUrls) {
		super();
		this.context = context;
		this.imageUrls = imageUrls;
		// The size is captured here and again when looping is enabled; other later changes to
		// the list do not change the page count or the wrap-around modulus.
		this.size = imageUrls.size();
        isInfiniteLoop = false;
	}
	
	/**
	 * Maps a pager position to a list index. With looping on and three URLs, position 7 gives 7 %
	 * 3 = 1. Without looping the position is used unchanged.
	 */
	private int getPosition(int position) {
        return isInfiniteLoop ? position % size : position;
    }
	
	private void setImageView(String imageUrl,final ImageView imageView){
		ImageLoader.getInstance().displayImage(imageUrl, imageView,options,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// A recycled view gets the default drawable while loading, so it does not keep
				// showing the previous page's picture.
				imageView.setImageResource(R.drawable.ico_resource_default);
			}
			
			// Failure and cancellation leave the image view as it stands.
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
				imageView.setImageBitmap(loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
	private static class ViewHolder {
        ImageView imageView;
    }

	@Override
	public int getCount() {
		// Integer.MAX_VALUE pages let the user keep swiping in loop mode, and getPosition folds
		// each page back into the list.
		return isInfiniteLoop ? Integer.MAX_VALUE : size;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup container) {
		final ViewHolder holder;
        // A null view means no recycled page is available, so one is built and its holder is
        // stored in the tag for later reuse.
        if (view == null) {
            holder = new ViewHolder();
            view = holder.imageView = new ImageView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            holder.imageView.setLayoutParams(layoutParams);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        setImageView(imageUrls.get(getPosition(pos)),holder.imageView);
        // A new listener is set on each bind so that it reports the page now shown. pos is the
        // pager position before getPosition wraps it. The callback field is read at tap time, so a
        // listener set later still takes effect.
        view.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                if(onClickListener!=null){
                    onClickListener.onClick(pos);
                }
            }
        });
        return view;
	}

	public PagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		// Lists with zero or one URL never loop, whatever is requested. The method returns this so
		// calls can be chained.
		if (imageUrls ==null ||imageUrls.size()<=1) {
			this.isInfiniteLoop = false;
        } else {
        	this.size = imageUrls.size();
        	this.isInfiniteLoop = isInfiniteLoop;
        }
		return this;
		
    }
	
	 public interface MyOnClickListener {
	        void onClick(int pos);
	 }
	    
	public void setMyOnClickListener(MyOnClickListener onClickListener) {
        this.onClickListener=onClickListener;
    }
}
