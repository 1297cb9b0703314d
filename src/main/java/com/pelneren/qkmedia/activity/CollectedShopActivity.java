/*
 * Shows the shops the user has collected and offers an edit mode for picking shops to delete. Each
 * onResume runs loadData, which matches the collected ids against the full shop list and posts the
 * result. handleMessage then shows the list, the not-found view or the error view. Edit state
 * lives in isEdit and delShops: notifyDelMode derives delMode from delShops and relabels the
 * delete button. Rows read both fields each time they are bound, so every state change is followed
 * by notifyDataSetChanged.
 */
package com.pelneren.qkmedia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pelneren.qkmedia.base.BaseActivity;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.CollectShop;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.data.Coupon;
import com.pelneren.qkmedia.data.FoodShop;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.system.FoodManager;
import com.pelneren.qkmedia.system.FoodManager.DownloadStatusCode;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists collected shops and lets the user pick some to delete. Background loads build a list on
 * a pool thread and report back through mHandler, which copies it into foodShops, so list changes
 * reach the adapter only once the message is handled.
 */
public class CollectedShopActivity  extends BaseActivity implements OnClickListener{
	private static final String TAG = "CollectedShop";
	/**
	 * Shares handleMessage with R.id.handle_collect_show_list, so it must not collide with that
	 * id.
	 */
	private static final int MSG_DEL_COMPLETED = 1;

	@ViewInject(click="onClick",id=R.id.collect_shop_activity_back)
	ImageView backView;
	
	@ViewInject(click="onClick",id=R.id.collect_shop_activity_history_edit_btn)
	ImageView editBtn;
	
	@ViewInject(id=R.id.collect_shop_activity_loading)
    LoadingView loading;
	
	@ViewInject(click="onClick",id=R.id.collect_shop_activity_error)
	ImageView errorText;
	
	@ViewInject(id=R.id.collect_shop_activity_found)
    ImageView resNotFound;
	
	@ViewInject(id = R.id.collect_shop_activity_list)
    ListView  listView;
	
	@ViewInject(id = R.id.collect_shop_activity_del_btn_view)
	View delBtnView;
	
	@ViewInject(click="onClick",id = R.id.collect_shop_activity_del_btn)
	TextView delBtn;
	
	@ViewInject(click="onClick",id = R.id.collect_shop_activity_cancle_btn)
	TextView cancelBtn;
	
	/**
	 * The same list object is handed to ListAdapter, so the clear and addAll in handleMessage
	 * reach the adapter without building a new one.
	 */
	List<FoodShop> foodShops = new ArrayList<FoodShop>();
	/**
	 * Rows picked for deletion; membership is tested with contains, so it relies on
	 * FoodShop.equals.
	 */
	List<FoodShop> delShops = new ArrayList<FoodShop>();
    ListAdapter  mAdapter	 = null;
    
    /**
     * Stays delNull, so the delete button does nothing, until notifyDelMode first runs when edit
     * mode is entered.
     */
    DelMode delMode = DelMode.delNull;
	
    @Override
	public void onBackPressed() {
		if(isEdit){
			cancelDel();
			mAdapter.notifyDataSetChanged();
		}else{
			super.onBackPressed();
		}
		
	};
	
	/**
	 * addAll means the next press of the delete button selects every row, delSelected means it
	 * deletes the picked rows, and delNull means it does nothing.
	 */
	enum DelMode{
		addAll,delSelected,delNull
	}


	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case R.id.handle_collect_show_list:
			// Message fields are ints, so the status arrives as the enum's ordinal and is compared
			// that way.
			if(msg.arg1==DownloadStatusCode.success.ordinal()){
				foodShops.clear();
				foodShops.addAll((List<FoodShop>) msg.obj);
				setAdapter();
			}else if(msg.arg1==DownloadStatusCode.resNotFound.ordinal()){
				showResNotFound();
			}else{
				showError();
			}
			break;
		// Leaves edit mode, which also refreshes the adapter; if the delete emptied the list, the
		// not-found view replaces it.
		case MSG_DEL_COMPLETED:
			cancelDel();
			if(foodShops.size()<=0){
				showResNotFound();
			}
		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_shop_activity_back:
			finish();
			break;
		case R.id.collect_shop_activity_history_edit_btn:
			editOnClick(v);
			break;
		case R.id.collect_shop_activity_del_btn:
			delOnClick(v);
			break;
		case R.id.collect_shop_activity_cancle_btn:
			cancleOnClick(v);
			break;
		case R.id.collect_shop_activity_error:
			loadData();
			break;
		default:
			break;
		}
	}

	
    /**
     * delShops is cleared before notifyDelMode so that the mode resets to addAll and the button
     * reads select-all again. mAdapter is null until the first successful load.
     */
    private void cancelDel() {
    	Logger.i(TAG, "log_food", "");
        delShops.clear();
        notifyDelMode();
        isEdit = false;
        if(mAdapter!=null){
        	mAdapter.notifyDataSetChanged();
        }
        delBtnView.setVisibility(View.GONE);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

	private void cancleOnClick(View v) {
		Logger.i(TAG, "log_food", "");
		cancelDel();
	}

	
	
	/**
	 * Only the loading view is null-checked here; listView is assumed present.
	 */
	private void closeLoading(){
		if(loading!=null){
			Logger.logI(TAG, Consts.LOG_VIDEO, "removeLoading");
			loading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Works in two presses. In addAll mode it marks every row and switches to delSelected. In
	 * delSelected mode it deletes the marked shops on a pool thread, and only shops whose delete
	 * call returned true leave foodShops. Example: with 3 shops and none picked, the first press
	 * picks all 3 and relabels the button; the second press deletes them and posts
	 * MSG_DEL_COMPLETED.
	 */
	private void delOnClick(View v) {
		Logger.i(TAG, "log_food", "");
		if(delMode!=DelMode.delNull){
    		if(delMode==DelMode.delSelected){
    			ThreadPool.getInstance().submitTask(new Runnable() {
					
					@Override
					public void run() {
						for (FoodShop foodShop : delShops) {
							if(FoodManager.getInstance().delCollectShopById(foodShop.getShop_id())){
				    			foodShops.remove(foodShop);
				    		}
						}
						mHandler.sendEmptyMessage(MSG_DEL_COMPLETED);
					}
				});
    		}else if(delMode==DelMode.addAll){
    			// delShops is empty here, because addAll mode is set only when its size is 0, so
    			// this adds no duplicates.
    			delShops.addAll(foodShops);
    			if(mAdapter!=null){
    				notifyDelMode();
    				mAdapter.notifyDataSetChanged();
    			}
    		}
    	}
	}
	/**
	 * Read both by row binding and by the item click listener.
	 */
	private boolean isEdit = false;
	
	private void editOnClick(View v) {
		Logger.i(TAG, "log_food", "");
		if(!isEdit){
			// Edit mode starts only when there is at least one shop and an adapter to refresh.
			if(foodShops.size()>0&&mAdapter!=null){
				isEdit = true;
				delBtnView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				notifyDelMode();
				// The visible selector is only shown while editing; cancelDel turns it back to
				// transparent.
				listView.setSelector(android.R.drawable.list_selector_background);
			}
		}else{
			cancelDel();
		}
		
	}
	
	private void loadData() {
		ThreadPool.getInstance().submitTask(new Runnable() {
			
			@Override
			public void run() {
				Message msg = Message.obtain();
				DownloadStatusCode downloadStatusCode = DownloadStatusCode.error;
				// With no shops cached, the list is fetched synchronously on this pool thread. An
				// exception leaves the status at error.
				if(FoodManager.getInstance().isFoodShopsEmpty()){
					try {
						downloadStatusCode = FoodManager.getInstance().requestFoodListSync();
					} catch (Exception e) {
						Logger.e(TAG, "log_food", "loadData->requestFoodListSync->ERROR");
						e.printStackTrace();
					}
				}else{
					downloadStatusCode = DownloadStatusCode.success;
				}
				if(downloadStatusCode == DownloadStatusCode.success){
					// The matches are collected into a local list that the handler copies into
					// foodShops.
					List<FoodShop> loaded = new ArrayList<FoodShop>();
					List<FoodShop> foodShopsList = FoodManager.getInstance().getFoodShopList();
					List<CollectShop> collectShops = FoodManager.getInstance().getCollectShopList();
					// A null shop list reports error and a null collected list reports
					// resNotFound. An empty but non-null collected list still reports success, so
					// the handler shows an empty list rather than the not-found view.
					if(foodShopsList!=null){
						if(collectShops!=null){
							// keep only the shops the user has collected
							for (CollectShop collectShop : collectShops) {
								// The order follows collectShops. A shop is added once for each
								// collected entry that matches its id, so repeated ids repeat the
								// row.
								for (FoodShop foodShop : foodShopsList) {
									if(collectShop.getShopId()==foodShop.getShop_id()){
										loaded.add(foodShop);
									}
								}
							}
							msg.arg1 = DownloadStatusCode.success.ordinal();
							msg.obj = loaded;
						}else{
							msg.arg1 = DownloadStatusCode.resNotFound.ordinal();
						}
					}else{
						msg.arg1 = DownloadStatusCode.error.ordinal();
					}
				}else{
					msg.arg1 = downloadStatusCode.ordinal();
				}
				// what is set on every path, so the handler always receives the outcome, including
				// failures.
				msg.what = R.id.handle_collect_show_list;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * The mode follows the size of delShops: 0 gives addAll, and 1 or more gives delSelected.
	 * Example: unpicking the last row sends the button back to select-all.
	 */
	private void notifyDelMode() {
		if(delShops.size()==0){
			delMode = DelMode.addAll;
			delBtn.setText("全选");
		}else{
			delMode = DelMode.delSelected;
			delBtn.setText("删除");
		}
	}
	
	/**
	 * Clears the loading, error and not-found views and shows the edit button. The adapter is
	 * created once and reused because it wraps foodShops itself. The item listener is replaced on
	 * every load.
	 */
	private void setAdapter() {
        closeLoading();
        resNotFound.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.INVISIBLE);
        editBtn.setVisibility(View.VISIBLE);
		Logger.logI(TAG, Consts.LOG_VIDEO, "setAdapter->foodShops.size={}",foodShops.size());
		if(mAdapter==null){
			mAdapter = new ListAdapter(foodShops);
		}
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,
					long id) {
				// Row taps only toggle selection in edit mode; outside it, navigation goes through
				// the image and buy listeners in setItemView.
				if(isEdit){
					FoodShop foodShop = foodShops.get(position);
					if(delShops.contains(foodShop)){
						delShops.remove(foodShop);
					}else{
						delShops.add(foodShop);
					}
					notifyDelMode();
					((Holder)view.getTag()).delView.setSelected(delShops.contains(foodShop));
				}
				
			}
		});
	}
	
	
	
	
	
	/**
	 * Reassigned on every row bind, so it only ever holds the most recently built price text.
	 */
	public SpannableString ss;
	/**
	 * Binds foodShops to food_video_item rows. Each bind reads isEdit and delShops from the
	 * activity.
	 */
	class ListAdapter extends BaseAdapter{
		List<FoodShop> foodShops;
		public ListAdapter(List<FoodShop> foodShops) {
			this.foodShops = foodShops;
		}
		@Override
		public int getCount() {
			return foodShops.size();
		}

		@Override
		public Object getItem(int position) {
			return foodShops.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder  holder = null;
			if(convertView==null){
				final LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				convertView = inflater.inflate(R.layout.food_video_item, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			setItemView(position,holder);
			return convertView;
		}
		
		
		/**
		 * Every field, listener and size is set on each call because a recycled row still carries
		 * the previous shop's state.
		 */
		private void setItemView(int position,final Holder holder){
			final FoodShop foodShop  = foodShops.get(position);
    		MyOnclickListener myOnclickListener = new MyOnclickListener(foodShop);
    		holder.buyImage.setOnClickListener(myOnclickListener);
    		holder.videoImage.setOnClickListener(myOnclickListener);
    		float tempFloat = 0;
    		
    		tempFloat = getResources().getDimension(R.dimen.dimen_food_video_item_image_width);
    		float width = tempFloat;
    		tempFloat = getResources().getDimension(R.dimen.dimen_food_video_item_image_height);
    		float height = tempFloat;
    		// in edit mode the image shrinks to make room for the delete checkbox
    		if(isEdit){
    			holder.delView.setVisibility(View.VISIBLE);
    			LayoutParams params = holder.leftView.getLayoutParams();
    			// In edit mode the image area is scaled to 93%; for example, a 100 px width
    			// becomes 93 px.
    			params.height = (int) (height*0.93);
    			params.width = (int)(width*0.93);
    			holder.leftView.setLayoutParams(params);
    			// Once they are not clickable, these views stop taking taps, so the row's item
    			// click can toggle selection.
    			holder.buyImage.setClickable(false);
    			holder.videoImage.setClickable(false);
    		}else{
    			holder.delView.setVisibility(View.GONE);
    			LayoutParams params = holder.leftView.getLayoutParams();
    			params.height = (int) height;
    			params.width = (int) width;
    			holder.leftView.setLayoutParams(params);
    			holder.buyImage.setClickable(true);
    			holder.videoImage.setClickable(true);
    		}
    		holder.delView.setSelected(delShops.contains(foodShop));
    		String url ="";
			// An image URL is taken only when splitImgUrl returns non-null and at least one URL
			// exists; otherwise the empty string is loaded and the fail image shows.
			if(foodShop.splitImgUrl()!=null&&foodShop.getImgUrls().size()>=1){
    			url = (String) foodShop.getImgUrls().get(0);
    		}
    		Logger.d(TAG, "log_food", "url()={}",url);
    		holder.title.setText(foodShop.getName());
    		// The station is appended only when it is non-null.
    		holder.address.setText(foodShop.getCity()+(foodShop.getStation()!=null?foodShop.getStation():""));
    		// The dimensions are truncated to whole pixels before use as span sizes.
    		float priceFrontDimension = (int) getResources().getDimension(R.dimen.dimen_food_video_item_price_front_text_size);
    		float priceBehindDimension = (int) getResources().getDimension(R.dimen.dimen_food_video_item_price_behind_text_size);
    		Coupon coupon = FoodManager.getInstance().getCouponByshopId(foodShop.getShop_id());
    		String format = "";
    		float price = 0.0f;
    		// A coupon's price is divided by 100, so 1500 shows as 15.0. Types 1 and 2 each get
    		// their own label and any other type gets a generic coupon label. Without a coupon,
    		// the shop's per_expense is shown with a starting-price suffix.
    		if(coupon!=null){
    			price = coupon.getPrice()/100f;
    			if(coupon.getType()==1){
    				format = "打折券";
    			}else if(coupon.getType()==2){
    				format = "代金券";
    			}else{
    				format = "优惠券";
    			}
    		}else{
    			price =  foodShop.getPer_expense();
    			format = "元起";
    		}
    		// Both the length and the text come from the float's string form. For example, 15.0
    		// gives "15.0", so characters 0 to 4 become large and orange and the label after them
    		// becomes small and grey.
    		int length = String.valueOf(price).length();
    		 ss = new SpannableString(""+price+format);
    		ss.setSpan(new AbsoluteSizeSpan((int)priceFrontDimension,false), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字号
    		ss.setSpan(new ForegroundColorSpan(0xffff8000), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
    		ss.setSpan(new AbsoluteSizeSpan((int)priceBehindDimension,false), length, length+format.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字号
    		ss.setSpan(new ForegroundColorSpan(0xff8b8b8b), length, length+format.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
    		holder.price.setText(ss);
    		holder.buyImage.setBackgroundResource(R.drawable.selector_button_red);
    		holder.buyImage.setText("立即领券");
    		// The play icon shows only once an image has finished loading; it stays hidden while
    		// loading and on failure.
    		ImageLoader.getInstance()
            .displayImage(RequestHelper.transformAbsoluteUrl(url,true), holder.videoImage, options, new ImageLoadingListener() {
            	
    			@Override
    			public void onLoadingStarted(String arg0, View arg1) {
    				holder.playIcon.setVisibility(View.INVISIBLE);
    			}
    			
    			@Override
    			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
    				holder.playIcon.setVisibility(View.INVISIBLE);
    			}
    			
    			@Override
    			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
    				holder.playIcon.setVisibility(View.VISIBLE);
    			}
    			
    			@Override
    			public void onLoadingCancelled(String arg0, View arg1) {
    			}
    		});
		}
	}
	
	
	
	/**
	 * Caches images in memory and on disc, fades them in over 200 ms, uses bg_load both as the
	 * placeholder and on failure, and decodes to RGB_565.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory()
	    .cacheOnDisc()
	    .displayer(new FadeInBitmapDisplayer(200))
	    .showStubImage(R.drawable.bg_load)
	    .showImageOnFail(R.drawable.bg_load)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();
	
	/**
	 * Opens ShopInfoActivity for the bound shop and passes shop_id plus a from extra naming this
	 * screen.
	 */
	class MyOnclickListener implements OnClickListener{
		FoodShop foodShop;
		public MyOnclickListener(FoodShop foodShop) {
			this.foodShop = foodShop;
		}

		@Override
		public void onClick(View v) {
				Intent intent = new Intent(CollectedShopActivity.this,ShopInfoActivity.class);
	    		intent.putExtra("shop_id",foodShop.getShop_id());
	    		intent.putExtra("from","CollectedShop");
	    		CollectedShopActivity.this.startActivity(intent);
		}
		
	}
	
	/**
	 * Fields are filled by their ViewInject ids from the row layout passed to the constructor.
	 */
	class Holder extends BaseHolder{
        @ViewInject(id=R.id.id_icon_play)
    	ImageView playIcon;
        @ViewInject(id=R.id.food_video_item_video_image)
		ImageView videoImage;
        
        @ViewInject(id=R.id.food_video_item_del)
		ImageView delView;
        
        @ViewInject(id=R.id.food_video_item_name)
        TextView title;
        
        @ViewInject(id=R.id.food_video_item_address)
        TextView address;
        
        @ViewInject(id=R.id.food_video_item_price)
        TextView price;
        
        
        @ViewInject(id=R.id.food_video_item_buy)
        TextView buyImage;
        
        @ViewInject(id=R.id.food_video_item_left)
		View leftView;
		
		public Holder(View view) {
			super(view);
		}
		
	}
	/**
	 * When offline, only the error view is shown and the not-found click listener is never
	 * registered; onResume still calls loadData.
	 */
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_shop_activity);
		
		if(!NetworkManager.getInstance().isLinked()){
			errorText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
		}else{
			resNotFound.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CollectedShopActivity.this,FoodVideoActivity.class);
					CollectedShopActivity.this.startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Reloads on every resume, so returning from ShopInfoActivity refreshes the collected list.
	 */
	protected void onResume() {
		super.onResume();
		loadData();
	};
	
	
	/**
	 * Leaves only the error view visible; tapping it calls loadData again through onClick.
	 */
	private void showError() {
		Logger.logE(TAG, Consts.LOG_VIDEO, "showError");
		loading.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.INVISIBLE);
		editBtn.setVisibility(View.INVISIBLE);
		errorText.setVisibility(View.VISIBLE);
		resNotFound.setVisibility(View.INVISIBLE);
	}
	/**
	 * Returns early when loading is null, so no views change in that case.
	 */
	private void showResNotFound(){
		if(loading==null){
			return;
		}
		Logger.logE(TAG, Consts.LOG_VIDEO, "showError");
		editBtn.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.INVISIBLE);
		errorText.setVisibility(View.INVISIBLE);
		resNotFound.setVisibility(View.VISIBLE);
	}
	
}
