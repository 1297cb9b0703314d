/*
 * Abstract list fragment that shows download records from a DownloadManager and supports a
 * multi-select delete mode. onCreateView inflates the layout, wires the bottom bar, takes the
 * manager from ManagerPool, loads the list chosen by getType(), attaches the adapter and registers
 * the subclass callback. The adapter delegates each row to the subclass's getItemView and calls
 * onDataChange after every refresh. Selection state is shared by row clicks, the select-all and
 * delete buttons, the confirm dialog and setDeleteEnable: mSelecteDataMap is keyed by download
 * URL, and isSelectedAll is a flag. Subclasses read that map when binding rows. Confirming a
 * delete removes the items through the manager, then reloads the list.
 */
package com.pelneren.qkad.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelneren.qkad.R;
import com.pelneren.qkad.activity.MyAppFragmentActivity;
import com.pelneren.qkad.data.DownloadData;
import com.pelneren.qkad.download.DownLoadCallback;
import com.pelneren.qkad.mgr.DownloadManager;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.util.MODS;
import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class  BaseFragment extends ListFragment implements FragmentInterface{
	/**
	 * onCreate appends the subclass's child name to this log tag.
	 */
	private String TAG="baseDownload-";
	
	protected static final String MOD=""+MODS.UI;
	
	/**
	 * getType() is compared against these codes; any value other than 1 or 2, including
	 * TYPE_UNDOWNLOAD, takes the all-data branch of getDataList.
	 */
	protected int TYPE_UNDOWNLOADED=1;
	protected int TYPE_DOWNLOADED=2;
	protected int TYPE_UNDOWNLOAD=3;
	
	/**
	 * Passed to getItemView so rows can show their delete markers; only setDeleteEnable changes
	 * it.
	 */
	protected boolean isDelEnable=false;
	
	protected DownloadManager mDLMgr;
	
	private View mBottomView;
	private Button mBottomDel;
	private Button mBottomSelect;
	
	private View loadingView;
	
	protected MyAppFragmentActivity mActivity;
	
	protected List<DownloadData> mDataList=new ArrayList<DownloadData>();
	
	/**
	 * When true, startDelete deletes every item in mDataList rather than only the map's entries.
	 */
	protected boolean isSelectedAll=false;
	/**
	 * Keyed by dlUrl, so items that share a URL collapse into one entry.
	 */
	protected Map<String, DownloadData> mSelecteDataMap=new HashMap<String, DownloadData>();
		
	protected BaseAdapter mAdapter=new BaseAdapter(){

		@Override
		public int getCount() {
			return mDataList==null?0:mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the DownloadData at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItemView(convertView, position, isDelEnable);
		}
		
		// Runs the onDataChange hook after each refresh so subclasses can react to list changes.
		public void notifyDataSetChanged() {			
            super.notifyDataSetChanged();
            
            onDataChange();
        }
		
	};

	public abstract View getItemView(View v,int position,boolean isDelEnable);
	
	public int getSelecteCount(){
		return mSelecteDataMap.size();
	}	
	public int getDataCount(){
		return mDataList==null?0:mDataList.size();
	}
	
	/**
	 * The reference check lets a null dlUrl match an item whose URL is also null; returns the
	 * first match, or null if none matches.
	 */
	public DownloadData getDownloadDataByUrl(String dlUrl){
		for(DownloadData data:mDataList){
			if(data.dlUrl==dlUrl||(data.dlUrl!=null&&data.dlUrl.equals(dlUrl))){
				return data;
			}
		}
		
		return null;
	}
	
	public abstract int getType();
	
	public abstract DownLoadCallback getDownLoadCallback();		
	public abstract String getChildName();	
	
	public abstract ImageView getDelectImageView(View v);
	public BaseFragment(MyAppFragmentActivity context) {
		super();
		
		mActivity=context;
	}	
	
	/**
	 * Replaces mDataList with the manager's list for this fragment's type and reports its size to
	 * the activity; a null list counts as 0. Requires mDLMgr, which is set in onCreateView.
	 */
	private void getDataList(){
		if(getType()==TYPE_UNDOWNLOADED){
			mDataList=mDLMgr.getUnDownloadedData();
			
			int num=mDataList==null?0:mDataList.size();
			if(mActivity!=null){
				mActivity.setUnDownloadNum(num);
			}
		}else if(getType()==TYPE_DOWNLOADED){
			mDataList=mDLMgr.getDownloadedData();
			
			int num=mDataList==null?0:mDataList.size();
			if(mActivity!=null){
				mActivity.setDownloadedNum(num);
			}
		}else{
			mDataList=mDLMgr.getAllDownloadData();
			
			int num=mDataList==null?0:mDataList.size();
			if(mActivity!=null){
				mActivity.setDownloadedNum(num);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.ad_base_download_layout, null);
		
		initBottomView(v);
		
		loadingView=v.findViewById(R.id.loading_view);
		
		// mDLMgr is assigned only here, so getDataList, startDelete and notifyDataChange(true)
		// need onCreateView to have run.
		mDLMgr=ManagerPool.getMgr(DownloadManager.class);
		
		getDataList();
		
		setListAdapter(mAdapter);
		
		// The undownloaded type registers through setDownloadCallBack; every other type uses
		// setDownloadedCallBack.
		if(getType()==TYPE_UNDOWNLOADED)
			mDLMgr.setDownloadCallBack(getDownLoadCallback());
		else 
			mDLMgr.setDownloadedCallBack(getDownLoadCallback());
		
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// For example, "baseDownload-" plus the child name "downloaded" gives
		// "baseDownload-downloaded".
		TAG=TAG+getChildName();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		super.onActivityCreated(savedInstanceState);
		
		// Selection toggles only when the row's delete marker exists and is not GONE; the marker's
		// tag holds its Boolean selected state, and a null tag counts as false.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				boolean isSeleted=false;
				ImageView delBtn=getDelectImageView(view);
				if(delBtn!=null){
					
					if(delBtn.getTag()!=null){
						isSeleted=(Boolean)delBtn.getTag();
					}
					
					if(delBtn.getVisibility()!=View.GONE){
						Trace.logV(MOD, TAG, "Clikc item position:{},is delbtn seleted:{}", 
								position,isSeleted);
						// Deselecting one row means the list is no longer fully selected, so the
						// select-all button and flag are reset.
						if(isSeleted){
							delBtn.setImageResource(R.drawable.ad_item_del_normal);
							delBtn.setTag(false);
							mSelecteDataMap.remove(mDataList.get(position).dlUrl);
							mBottomSelect.setText("全部选择");
							mBottomSelect.setTag(false);
							isSelectedAll=false;
						}else{
							delBtn.setImageResource(R.drawable.ad_item_del_press);
							delBtn.setTag(true);
							if(!mSelecteDataMap.containsKey(mDataList.get(position).dlUrl)){
								mSelecteDataMap.put(mDataList.get(position).dlUrl, mDataList.get(position));
							}
						}
						
						// The label shows the count, for example 3 selected items give "删除(3)".
						if(mSelecteDataMap.size()>0){
							mBottomDel.setText("删除("+mSelecteDataMap.size()+")");
						}else{
							mBottomDel.setText("删除");
						}
						
					}				
				}
			}
		});
	}
		
	private void initBottomView(View v){
		mBottomView=v.findViewById(R.id.myapp_bottomView);
		mBottomDel=(Button)v.findViewById(R.id.myapp_bottom_delete);
		mBottomSelect=(Button)v.findViewById(R.id.myapp_bottom_select_all);
		
		mBottomSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Button selectBtn=(Button) v;
				// This local shadows the field; the state is read from the button's tag, and a
				// null tag counts as not selected.
				boolean isSelectedAll=false;
				
				if(selectBtn.getTag()!=null){
					isSelectedAll=(Boolean)selectBtn.getTag();
				}
				
				if(isSelectedAll){
					selectBtn.setTag(false);
					selectBtn.setText("全部选择");
					
					setSelectedAll(false);
				}else{
					selectBtn.setTag(true);
					selectBtn.setText("全部取消");
					
					setSelectedAll(true);
				}
			}
		});
		
		mBottomDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The confirm dialog opens only when something is selected; otherwise a toast
				// appears, with 3000 passed as the duration.
				if(getSelecteCount()>0){
					showDeletecDialog();
				}else{
					Toast.makeText(getActivity(), "未选中任何应用", 3000).show();
				}				
			}
		});
	}
	
	/**
	 * Selecting all rebuilds the map from every list item; notifyDataChange(false) redraws rows
	 * without reloading, so markers follow the map.
	 */
	private void setSelectedAll(boolean isSelectedAll){
		if(isSelectedAll){
			synchronized(mSelecteDataMap){
				mSelecteDataMap.clear();
				
				for(DownloadData data:mDataList){
					mSelecteDataMap.put(data.dlUrl, data);
				}
				
			}
			mBottomDel.setText("删除("+mSelecteDataMap.size()+")");
		}else{
			mSelecteDataMap.clear();
			mBottomDel.setText("删除");
		}
		
		this.isSelectedAll=isSelectedAll;
		
		notifyDataChange(false);
	}	
	
	/**
	 * The dialog cannot be dismissed by touch or back, so one of the two buttons must be chosen.
	 * Both leave delete mode and notify the activity through cancelDeleteEnable; only the confirm
	 * button runs startDelete first.
	 */
	private void showDeletecDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("注意");
		builder.setMessage("删除下载任务后，将无法恢复，是否确定？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								mBottomView.setVisibility(View.GONE);
								setDeleteEnable(false);
								
								
								((MyAppFragmentActivity)getActivity()).cancelDeleteEnable();								
							}
						})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						
						
						startDelete();
						mBottomView.setVisibility(View.GONE);
						setDeleteEnable(false);
						((MyAppFragmentActivity)getActivity()).cancelDeleteEnable();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		 dialog.show();
	}
	
	/**
	 * Deletes either the whole list or each selected entry through the manager, removing them from
	 * mDataList. It then clears the selection and reloads from the manager. Does nothing if
	 * mDataList is null.
	 */
	public void startDelete(){
		if(mDataList!=null){
			if(isSelectedAll){
				for(DownloadData data:mDataList){
					mDLMgr.deleteDownloadHandler(data.dlUrl,data.dlName);
				}
				
				mDataList.clear();
			}else{
				for(String url:mSelecteDataMap.keySet()){
					DownloadData data=mSelecteDataMap.get(url);
					mDLMgr.deleteDownloadHandler(data.dlUrl,data.dlName);
					mDataList.remove(data);
				}
			}
			
			isSelectedAll=false;
			mSelecteDataMap.clear();
			notifyDataChange(true);
		}
	}
	
	/**
	 * Hook with an empty default; the adapter calls it after every notifyDataSetChanged.
	 */
	public void onDataChange(){}
	
	/**
	 * Passing true first reloads mDataList from the manager; passing false only redraws rows from
	 * the current list.
	 */
	public void notifyDataChange(boolean isNeedUpdate){
		if(isNeedUpdate){
			getDataList();
		}
		
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Disabling resets the select-all label and tag, clears the selection, hides the bottom bar
	 * and restores the delete label; enabling only shows the bar. Either way, rows are redrawn
	 * with the new mode.
	 */
	public void setDeleteEnable(boolean isEnable){
		if(!isEnable){
			mBottomSelect.setText("全部选择");
			mBottomSelect.setTag(false);
			mBottomView.setVisibility(View.GONE);
			mSelecteDataMap.clear();
			isSelectedAll=false;
			mBottomDel.setText("删除");
		}else{
			mBottomView.setVisibility(View.VISIBLE);
		}
		
		isDelEnable=isEnable;
		notifyDataChange(false);
	}
	
}
