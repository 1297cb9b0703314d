/*
 * Shows download tasks as list rows and keeps each row in step with the download manager.
 * getItemView binds a row from mDataList and records its ViewHolder in mViewHolderMap under the
 * download URL. The DownLoadCallback returned by getDownLoadCallback looks rows up by that URL to
 * write progress, speed and status. Each row's action button carries an ItemBtnHolder whose status
 * is read and changed by both the click listener and the callbacks. A click becomes a pause,
 * continue or restart request to mDLMgr, and the callbacks then overwrite what the row shows. A
 * finished download reloads the list and asks the activity to refresh its downloaded data.
 */
package com.pelneren.qkad.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelneren.qkad.R;
import com.pelneren.qkad.activity.MyAppFragmentActivity;
import com.pelneren.qkad.data.DownloadData;
import com.pelneren.qkad.download.DownLoadCallback;
import com.pelneren.qkad.util.ImageLoaderHelper;
import com.pelneren.qkad.util.MODS;
import com.pelneren.qkad.util.Trace;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class DownloadingFragment extends BaseFragment {

	private static final String TAG = "downloading";
	private static final String MOD = MODS.UI + "";
	
	// Keyed by download URL. Cleared on every data change, so a callback for a row that has not
	// been rebound since then finds no holder and updates no row.
	private Map<String, ViewHolder> mViewHolderMap = new HashMap<String, DownloadingFragment.ViewHolder>();
	
	public DownloadingFragment(MyAppFragmentActivity activity) {
		super(activity);
	}
	
	@Override
	public String getChildName() {
		return TAG;
	}

	@Override
	public View getItemView(View connectView, int position, boolean hasDel) {
		DownloadData data = mDataList.get(position);
		ViewHolder holder = null;
		if (connectView == null) {
			Trace.logV(MOD, TAG, "get new view...");
			holder = new ViewHolder();
			LayoutInflater inflate = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			connectView = inflate.inflate(
					R.layout.ad_downloading_fragment_item, null);

			holder.itemIcon = (ImageView) connectView
					.findViewById(R.id.download_item_icon);
			
			holder.itemName = (TextView) connectView
					.findViewById(R.id.download_item_name);
			holder.itemSize = (TextView) connectView
					.findViewById(R.id.download_item_size);
			holder.itemStatus = (TextView) connectView
					.findViewById(R.id.download_item_status);

			holder.itemActionBtn = (ImageView) connectView
					.findViewById(R.id.download_item_btn);

			holder.itemProgressBar = (ProgressBar) connectView
					.findViewById(R.id.download_item_progress);
			holder.itemProgressTxt = (TextView) connectView
					.findViewById(R.id.download_item_progress_txt);
			holder.itemDelBtn = (ImageView) connectView
					.findViewById(R.id.download_item_del);
			
			connectView.setTag(holder);
		} else {
			holder = (ViewHolder) connectView.getTag();
		}

		ImageLoaderHelper.displayImage(data.iconUrl, holder.itemIcon, R.drawable.ad_mm_loading);
		holder.itemActionBtn.setOnClickListener(mItemBtnListner);
		holder.itemName.setText(data.dlName);
		// Size and progress come from the partly downloaded temp file, not from a callback, so a
		// row bound between callbacks still shows how far its download has gone.
		initItemShowMessage(holder, data);
		if (holder.position != position) {
			holder.position = position;
			connectView.setTag(holder);
		}

		// In delete mode the delete button's image and Boolean tag follow whether this URL is in
		// mSelecteDataMap, so a recycled row shows the selection of its new item rather than its
		// old one.
		if (hasDel) {
			holder.itemDelBtn.setVisibility(View.VISIBLE);
			if (mSelecteDataMap.containsKey(data.dlUrl)) {
				holder.itemDelBtn.setImageResource(R.drawable.ad_item_del_press);
				holder.itemDelBtn.setTag(true);
			}else{
				holder.itemDelBtn.setImageResource(R.drawable.ad_item_del_normal);
				holder.itemDelBtn.setTag(false);
			}
		}else{
			holder.itemDelBtn.setVisibility(View.GONE);
		}
		
		// A fresh ItemBtnHolder is made on each bind, so a status set by a click or callback lasts
		// only until the row is bound again; it is then read anew from data.dlStatus.
		ItemBtnHolder itemHolder = new ItemBtnHolder();
		itemHolder.status = getItemShowStatus(data);
		itemHolder.apkName = data.dlName;
		itemHolder.dlUrl = data.dlUrl;
		itemHolder.itemStatus = holder.itemStatus;
		holder.itemStatus.setText(itemHolder.status.showStatus);
		holder.itemActionBtn.setImageResource(itemHolder.status.actionBtnResId);
		holder.itemActionBtn.setTag(itemHolder);
		// The first row bound for a URL keeps its entry until the map is cleared; a recycled row
		// drops its old entry and is added under its new URL unless another row holds it.
		mViewHolderMap.values().remove(holder);
		if (!mViewHolderMap.containsKey(data.dlUrl)) {
			mViewHolderMap.put(data.dlUrl, holder);
		}
		return connectView;
	}

	@Override
	public void onDataChange() {
		mViewHolderMap.clear();
	}

	@Override
	public ImageView getDelectImageView(View view){
		// Returns null for a view whose tag is not set, so callers must handle rows that were
		// never bound here.
		ViewHolder tag = (ViewHolder) view.getTag();
		return tag == null?null:tag.itemDelBtn;
	}

	@Override
	public DownLoadCallback getDownLoadCallback() {
		return mDownloadCallBack;
	}
	
	private ItemShowStatus getItemShowStatus(DownloadData data) {
		// Codes 0 to 4 map to WAITING, DOWNLOADING, SUCCESS, FAILED and PAUSE. Any other code
		// shows as WAITING. For example, dlStatus 4 gives PAUSE, which shows the continue button.
		ItemShowStatus status;
		switch (data.dlStatus) {
		case 0:
			status = ItemShowStatus.WAITING;
			break;
		case 1:
			status = ItemShowStatus.DOWNLOADING;
			break;
		case 2:
			status = ItemShowStatus.SUCCESS;
			break;
		case 3:
			status = ItemShowStatus.FAILED;
			break;
		case 4:
			status = ItemShowStatus.PAUSE;
			break;
		default:
			status = ItemShowStatus.WAITING;
			break;
		}
		return status;
	}

	
	private DownLoadCallback mDownloadCallBack = new DownLoadCallback() {
		@Override
		public void onFailure(String dlUrl, String errorMsg) {
			Trace.logV(MOD, TAG, "onFailure url:{}", dlUrl);
			ViewHolder downloadViewHolder = getViewHolderByUrl(dlUrl);
			if (downloadViewHolder != null) {
				ItemBtnHolder itemBtn = (ItemBtnHolder) downloadViewHolder.itemActionBtn
						.getTag();
				if (itemBtn != null && itemBtn.status == ItemShowStatus.PAUSE) {
					// Here if status is pause ,over;
				} else {
					ItemShowStatus status = ItemShowStatus.FAILED;
					Trace.logV(MOD, TAG, "onFailure currStatus:{} ==> new Status:{}",itemBtn.status,status);
					downloadViewHolder.itemStatus.setText(status.showStatus);
					downloadViewHolder.itemActionBtn.setImageResource(status.actionBtnResId);
					itemBtn.status = status;
					downloadViewHolder.itemActionBtn.setTag(itemBtn);
				}
			}
		}

		@Override
		public void onLoading(String dlUrl, long totalSize, long curSize,
				long speed) {
			// When no bound row holds this URL, the update is dropped; the row picks up progress
			// from the temp file the next time it is bound.
			ViewHolder downloadViewHolder = getViewHolderByUrl(dlUrl);
			
			if (downloadViewHolder != null) {
				ItemBtnHolder itemBtn = (ItemBtnHolder) downloadViewHolder.itemActionBtn
						.getTag();
				if(itemBtn != null){
					// While a row is paused, its status text stays on the paused label instead of
					// the speed, so progress that is still arriving does not hide the pause.
					if (itemBtn.status==ItemShowStatus.PAUSE) {
						downloadViewHolder.itemStatus.setText(itemBtn.status.showStatus);
					}else{
						downloadViewHolder.itemStatus.setText(converSpeed(speed));
					}
				}
				
				// For example, curSize 1048576 and totalSize 2097152 show "1.00MB/2.00MB" and a
				// percent text of 50.00%.
				downloadViewHolder.itemSize.setText(converAreadySize(curSize)
						+ "/" + converAreadySize(totalSize));

				downloadViewHolder.itemProgressBar.setMax((int) totalSize);
				downloadViewHolder.itemProgressBar.setProgress((int) curSize);
				downloadViewHolder.itemProgressTxt.setText(progressText(totalSize,
						curSize));
			}
		}

		@Override
		public void onPause(String dlUrl) {
			Trace.logV(MOD, TAG, "onPause url:{}", dlUrl);
		}

		@Override
		public void onStart(String dlUrl) {
			// Switches the row to DOWNLOADING whatever its current status is, including PAUSE.
			Trace.logV(MOD, TAG, "onStart url:{}", dlUrl);
			ViewHolder downloadViewHolder = getViewHolderByUrl(dlUrl);
			if(downloadViewHolder !=null){
				ItemBtnHolder itemBtn = (ItemBtnHolder) downloadViewHolder.itemActionBtn.getTag();
				ItemShowStatus status = ItemShowStatus.DOWNLOADING;
				Trace.logV(MOD, TAG, "onStart currStatus:{}==>newStatus:{}", itemBtn.status,status);
				downloadViewHolder.itemActionBtn.setImageResource(status.actionBtnResId);
				downloadViewHolder.itemStatus.setText(status.showStatus);
				itemBtn.status = status;
				downloadViewHolder.itemActionBtn.setTag(itemBtn);
			}
		}

		@Override
		public void onSuccess(String dlUrl, long totalSize, File file) {
			Trace.logV(MOD, TAG, "Download success url:{}", dlUrl);
			ViewHolder downloadViewHolder = getViewHolderByUrl(dlUrl);
			if(downloadViewHolder !=null){
				downloadViewHolder.itemStatus
						.setText(ItemShowStatus.SUCCESS.showStatus);
				downloadViewHolder.itemActionBtn
						.setImageResource(ItemShowStatus.SUCCESS.actionBtnResId);
				downloadViewHolder.itemProgressBar.setMax((int) totalSize);
				downloadViewHolder.itemProgressBar.setProgress((int) totalSize);
				downloadViewHolder.itemProgressTxt.setText("100%");
				downloadViewHolder.itemSize.setText(converAreadySize(totalSize)
						+ "/" + converAreadySize(totalSize));
				Trace.logV(MOD, TAG, "Download success END url:{} status:{}", dlUrl,
						downloadViewHolder.itemStatus.getText());
			}
			// Reloads this list and tells the activity to refresh its downloaded list.
			dealDownloaded(file);
		}
	};

	private void dealDownloaded(File file) {
		notifyDataChange(true);
		// The list reload runs even when no activity is attached; only the activity's own refresh
		// is skipped.
		if (mActivity != null) {
			mActivity.notifyDownloadedDataChange();
		}
	}

	View.OnClickListener mItemBtnListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ItemShowStatus clickBtnStatus = null;
			ImageView actionBtn = (ImageView) v;
			ItemBtnHolder itemBtn = (ItemBtnHolder) actionBtn.getTag();

			if (itemBtn != null) {
				Trace.logV(MOD, TAG, "onClick currStatus:{}", itemBtn.status);
				switch (itemBtn.status) {
				case WAITING:
				case DOWNLOADING:
					clickBtnStatus = ItemShowStatus.PAUSE;
					mDLMgr.pauseDownloadTask(itemBtn.dlUrl,
							itemBtn.apkName);
					Trace.logV(MOD, TAG, "onPause currStatus:DOWNLOADING ==> new Status:{}", clickBtnStatus);
					break;
				case PAUSE:
					mDLMgr.continuDownloadTask(itemBtn.dlUrl,
							itemBtn.apkName);
					clickBtnStatus = ItemShowStatus.WAITING;
					break;
				case FAILED:
					mDLMgr.reStartDownloadTask(itemBtn.dlUrl,
							itemBtn.apkName);
					clickBtnStatus = ItemShowStatus.WAITING;
					break;
				case SUCCESS:
					break;
				// Removes the matching item from mDataList and redraws the list. If no item
				// matches, the method returns without touching the row.
				case DELETE:
					mDLMgr.deleteDownloadHandler(itemBtn.dlUrl,itemBtn.apkName);
					DownloadData deletVar = null;
					for(DownloadData item : mDataList){
						if(item.dlUrl==itemBtn.dlUrl){
							deletVar = item;
						}
					}
					if(deletVar !=null){
						mDataList.remove(deletVar);
						mAdapter.notifyDataSetChanged();
						break;
					}
					return;
				default:
					return;
				}
				// A null status (SUCCESS or an unmatched DELETE path) leaves the row's text and
				// image unchanged.
				if (clickBtnStatus != null) {
					itemBtn.itemStatus.setText(clickBtnStatus.showStatus);
					actionBtn
							.setImageResource(clickBtnStatus.actionBtnResId);
					itemBtn.status = clickBtnStatus;
				}
				v.setTag(itemBtn);
			}
		}
	};

	private ViewHolder getViewHolderByUrl(String url) {
		// On a miss, every URL in the map is logged to help trace which rows are bound. The method
		// then returns null, which every callback checks before it touches a row.
		ViewHolder viewHolder = mViewHolderMap.get(url);
		if(viewHolder ==null){
			for(String key : mViewHolderMap.keySet()){
				Trace.logV(MOD, TAG, "holder map url:{} key:{}", url,key);
			}
		}
		return mViewHolderMap.get(url);
	}
	
	private String converSpeed(long speed){
		// The value is taken as kilobytes per second. For example, 512 gives "512KB/S" and 2048
		// gives "2.00MB/S".
		double speedKB = speed;
		return speedKB < 1024 ? String.format("%dKB/S", (int)speedKB)
				: String.format("%.2fMB/S", speedKB / 1024);
	}
	
	private String converAreadySize(long bytes){
		// Takes bytes and keeps two decimals. For example, 1536 gives "1.50KB" and 3145728 gives
		// "3.00MB".
		double KB = bytes / 1024.0;
		return KB < 1024 ? String.format("%.2fKB", KB)
				: String.format("%.2fMB", KB / 1024);
	}
	
	private String progressText(long totalSize, long areadySize) {
		// Uses the default locale's percent format with at least two fraction digits. For example,
		// 512 of 1024 gives 0.5, shown as "50.00%".
		NumberFormat format = NumberFormat.getPercentInstance();
		format.setMinimumFractionDigits(2);
		double percent = (double) areadySize / totalSize;
		return format.format(percent);
	}

	// One per inflated row, stored as the row view's tag. position records the index the row was
	// last bound to.
	static class ViewHolder {
		int position;
		ImageView itemIcon;
		TextView itemName;
		TextView itemSize;
		TextView itemStatus;
		TextView itemProgressTxt;
		ImageView itemDelBtn;

		ProgressBar itemProgressBar;

		ImageView itemActionBtn;
	}

	// Stored as the action button's tag, so the click listener and the callbacks share one status
	// object per bind. itemStatus points at the row's status text so the listener can update it
	// from the button alone.
	static class ItemBtnHolder {
		ItemShowStatus status;
		String apkName;
		String dlUrl;
		TextView itemStatus;
	}

	private void initItemShowMessage(ViewHolder holder,DownloadData data){
		// A totalSize of 0 or less shows the unknown-size text and 0.0% and leaves the progress
		// bar as it was. Otherwise the temp file size, looked up by dlName, counts as the part
		// already downloaded.
		long areadySize = data.totalSize;
		long tempSize = mDLMgr.getDownloadingTempFileSize(data.dlName);
		if(areadySize <=0){
			holder.itemSize.setText("未知大小");
			holder.itemProgressTxt.setText("0.0%");
		}else{
			holder.itemSize.setText(converAreadySize(tempSize)+"/"+converAreadySize(areadySize));
			holder.itemProgressBar.setMax((int)areadySize);
			holder.itemProgressBar.setProgress((int)tempSize);
			holder.itemProgressTxt.setText(progressText(areadySize, tempSize));
		}
	}
	
	// Each status gives the text shown in the row and the drawable for the action button.
	// nextShowStatus holds another constant's name as text.
	enum ItemShowStatus {
		WAITING("等待下载", R.drawable.ad_app_info_pause_selector, "PAUSE"), 
		DOWNLOADING(
				"下载中",
				R.drawable.ad_app_info_pause_selector, "PAUSE"), 
		PAUSE(
				"暂停中",
				R.drawable.ad_app_info_continue_selector, "CONTINU"), 
		CONTINU(
				"等待下载",
				R.drawable.ad_app_info_pause_selector, "PAUSE"), 
		FAILED(
				"下载失败",
				R.drawable.ad_app_info_refresh_selector, "RESTART"), 
		RESTART(
				"等待下载", R.drawable.ad_app_info_pause_selector, "PAUSE"), 
		SUCCESS(
				"下载成功",
				R.drawable.ad_app_info_install_selector, ""),
				DELETE(
						"", 0, "");

		public String showStatus;
		public int actionBtnResId;
		public String nextShowStatus;

		private ItemShowStatus(String showStatus, int actionBtnResId,
				String nextShowStatus) {
			this.showStatus = showStatus;
			this.actionBtnResId = actionBtnResId;
			this.nextShowStatus = nextShowStatus;
		}
	}

	@Override
	public int getType() {
		return TYPE_UNDOWNLOADED;
	}

}
