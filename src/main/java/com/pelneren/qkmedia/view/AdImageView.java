/*
 * ImageView that shows a single ad image, loaded through Universal Image Loader, and opens the
 * ad's link in a viewing activity when tapped, logging shows and clicks through ActionLog.
 * show(int) picks the first ad for a placement from AdManager unless one is already held, and the
 * held ad survives hide, so a later show redisplays it.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.qkmedia.data.AdData;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.system.AdManager;
import com.pelneren.qkmedia.util.UtilHelper;

import java.util.List;

public class AdImageView  extends ImageView implements View.OnClickListener{

	/**
	 * Caches in memory and on disc and decodes as RGB_565, two bytes per pixel without alpha.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory()
	.cacheOnDisc()
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	AdData mAd;
	
	@Override
	public void onClick(View v) {
		try {
			if(mAd!=null){
				// getValideUrl adds a scheme if missing; if no activity can handle the intent the
				// exception is caught, and the click log after it is skipped.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(UtilHelper.getValideUrl(mAd.getLink())));
				getContext().startActivity(i);
				
				ActionLog.getInstance().clickAd(""+mAd.ad_id, ""+mAd.place,""+mAd.type);
			}
		} catch (Exception e) {
			if(e!=null)
				e.printStackTrace();
		}
		
	}

	

	public void show(AdData data, boolean needShowReport){
		
		// Once an ad is held and visible, further calls are ignored, so the first ad shown stays
		// until the view is hidden.
		if(this.mAd!=null && getVisibility()==View.VISIBLE)
			return;
		
		this.mAd = data;
		this.setVisibility(View.VISIBLE);
		setOnClickListener(this);
		ImageLoader.getInstance().displayImage(mAd.getUrl(), this, options);
		this.setBackgroundColor(Color.BLACK);
		if(needShowReport){
			ActionLog.getInstance().showAd(""+mAd.ad_id, ""+mAd.place, ""+mAd.type);
		}
	}
	
	public AdImageView(Context context) {
		super(context);
	}
	
	public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	public AdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	public void hide(){
		setImageResource(0);
		setVisibility(View.GONE);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	public void show(int ad_place, boolean needShowReport) {
		AdData ad = mAd;
		if(ad==null){
			List<AdData> ads = AdManager.getInstance().getAds(1,ad_place,1);
			if(ads!=null && !ads.isEmpty())
				ad = ads.get(0);
			if(ad==null){
				setVisibility(View.GONE);
				return ;
			}
		}
		show(ad, needShowReport);
	}

	
}
