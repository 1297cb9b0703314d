/*
 * Concrete list of downloaded items, built on BaseFragment's selection and delete logic. Each row
 * is inflated once, and its views are cached in a ViewHolder stored in the row's tag. Each bind
 * fills the icon, name and manager-reported version, and sets an action button that asks the
 * manager to show an install tip for the APK file derived from the name. In delete mode, the row's
 * marker image and Boolean tag mirror mSelecteDataMap so the base click handler can toggle them.
 * The install callback reloads the list.
 */
package com.pelneren.qkad.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.qkad.R;
import com.pelneren.qkad.activity.MyAppFragmentActivity;
import com.pelneren.qkad.data.DownloadData;
import com.pelneren.qkad.download.DownLoadCallback;
import com.pelneren.qkad.download.DownloadHelper;
import com.pelneren.qkad.util.ImageLoaderHelper;
import com.pelneren.qkad.util.MODS;
import com.pelneren.qkad.util.Trace;

import java.io.File;

public class DownloadedFragment extends BaseFragment{
	/**
	 * Also returned by getChildName, so the base log tag becomes "baseDownload-downloaded".
	 */
	private static final String TAG="downloaded";
	private static final String MOD=""+MODS.UI;
	
	/**
	 * The base registers this through setDownloadedCallBack because getType() returns
	 * TYPE_DOWNLOADED; each install reloads the list from the manager.
	 */
	DownLoadCallback mDownloadCallback=new DownLoadCallback(){

		@Override
		public void onInstall() {
			Trace.logV(MOD, TAG, "Downloaded new install ....");
			notifyDataChange(true);
		}
		
	};
	
	/**
	 * Stored as the row's tag so recycled rows skip findViewById; getDelectImageView reads it
	 * back.
	 */
	static class ViewHolder{
		ImageView itemIcon;
		TextView itemName;
		TextView itemVersion;
		View actionBtn;
		ImageView deleteBtn;
	}
	
	/**
	 * Set as the action button's tag on each bind, so the click handler reads the row's current
	 * name and URL.
	 */
	static class ItemBtnHolder{
		String url;
		String name;
	}
		
	public View getItemView(View v,int position,boolean isDelMode) {
		DownloadData data=mDataList.get(position);
		
		if(v==null){
			ViewHolder holder=new ViewHolder();
			LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.ad_downloaded_fragment_item, null);
            
            holder.itemName=(TextView)v.findViewById(R.id.download_item_name);
            holder.itemVersion=(TextView)v.findViewById(R.id.download_item_version);
            holder.deleteBtn=(ImageView)v.findViewById(R.id.download_item_del);
            // Visibility is set again below on every bind, so recycled rows also pick up mode
            // changes.
            if(isDelMode){
            	holder.deleteBtn.setVisibility(View.VISIBLE);
            }else{
            	holder.deleteBtn.setVisibility(View.GONE);
            }
            
            holder.itemIcon=(ImageView)v.findViewById(R.id.download_item_icon);
            holder.actionBtn=v.findViewById(R.id.download_item_btn);
            
            v.setTag(holder);
		}
		
		ViewHolder holder=(ViewHolder)v.getTag();
		
        ImageLoaderHelper.displayImage(data.iconUrl, holder.itemIcon, 
        		R.drawable.ad_mm_loading);
        holder.itemName.setText(data.dlName);	
        // The version is looked up from the manager by download name on every bind.
        String verInfo="版本："+mDLMgr.getDownloadedApkVersion(data.dlName);
        holder.itemVersion.setText(verInfo);
        
        ItemBtnHolder btnHolder=new ItemBtnHolder();
        btnHolder.name=data.dlName;
        btnHolder.url=data.dlUrl;
        holder.actionBtn.setTag(btnHolder);
        
        holder.actionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ItemBtnHolder btnHolder=(ItemBtnHolder)v.getTag();
				if(btnHolder!=null){
					// The APK path is built from the download name through DownloadHelper.
					File f=new File(DownloadHelper.buildApkFileName(getActivity(), btnHolder.name));
					mDLMgr.showInstallTip(btnHolder.url, f);
				}				
			}
		});
        
        if(isDelMode){
        	holder.deleteBtn.setVisibility(View.VISIBLE);
        	
        	// The press image and a true tag mark a selected row; the base click handler reads
        	// this tag to decide whether to deselect.
        	if(mSelecteDataMap.containsKey(data.dlUrl)){
            	holder.deleteBtn.setImageResource(R.drawable.ad_item_del_press);
            	holder.deleteBtn.setTag(true);
            }else{
            	holder.deleteBtn.setImageResource(R.drawable.ad_item_del_normal);
            	holder.deleteBtn.setTag(false);
            }
        }else{
        	holder.deleteBtn.setVisibility(View.GONE);
        }
		
		return v;
	}
	
	@Override
	public String getChildName() {
		return TAG;
	}
	
	@Override
	public ImageView getDelectImageView(View v) {
		 // Returns null for a view without a holder, and the base click handler then ignores the
		 // click.
		 ViewHolder holder=(ViewHolder)v.getTag();
			
		 return holder==null?null:holder.deleteBtn;
	}

	@Override
	public int getType() {
		return TYPE_DOWNLOADED;
	}

	public DownloadedFragment(MyAppFragmentActivity context) {
		super(context);
	}

	@Override
	public DownLoadCallback getDownLoadCallback() {
		return mDownloadCallback;
	}
}
