/*
 * Lets the user pick a departure city, or a destination for the origin when the launching intent
 * carries one in "city", and returns the choice through setResult. onCreate calls getData to fix
 * the mode. initData then loads the list on a ThreadPool worker through requestData, which fills
 * the list, adds up to three recent picks, sorts it and builds the letter index. The worker sends
 * message 1 with the status ordinal, and handleMessage calls initView on the handler's thread.
 * Typing re-filters the list and rebuilds the index, the side letter bar jumps to a section, and a
 * selection is saved to the history table before finishing.
 */
package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.qkmedia.base.BaseActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.qkad.base.ormdb.ConditionBuilder;
import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.base.ormdb.Dao;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.adapter.CityBaseAdapter;
import com.pelneren.qkmedia.adapter.TicketDCityAdapter;
import com.pelneren.qkmedia.adapter.TicketSCityAdapter;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.data.HistoryCity;
import com.pelneren.qkmedia.data.TicketCityResult;
import com.pelneren.qkmedia.data.TicketDestinationResult;
import com.pelneren.qkmedia.system.DataManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.TicketManager;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.view.BladeView;
import com.pelneren.qkmedia.view.ClearEditText;
import com.pelneren.qkmedia.view.LoadingView;
import com.pelneren.qkmedia.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QueryTicketActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG="QueryTicketActivity";
	private static final String TRACE="log_ticket";
	enum Retcode{
		success,error,notFound
	}
	
	/**
	 * The active mode's ordinal goes back to the caller as the "type" result extra, so reordering
	 * these constants changes that value.
	 */
	public enum StartMode{
		startCity,destinationCity
	}
	/**布局**/
	@ViewInject(click = "onClick", id = R.id.query_ticket_activity_back)
	private ImageView backView;
	@ViewInject(id = R.id.query_ticket_activity_loading)
	LoadingView loading;
	/**
	 * Clicking the error image calls initData through onClick, which retries the load.
	 */
	@ViewInject(click = "onClick", id = R.id.query_ticket_activity_error)
	ImageView errorImage;
	@ViewInject(id = R.id.query_ticket_activity_list)
	private PinnedHeaderListView mListView;
	@ViewInject(id = R.id.query_ticket_activity_edit)
	private ClearEditText mClearEditText;
	@ViewInject(id = R.id.query_ticket_activity_sidrbar)
	private BladeView mLetter;
	@ViewInject(id=R.id.id_ticket_no_data)
	TextView errorText;

	/**数据**/
	private List<TicketCityResult.TicketCity> citySList=new ArrayList<TicketCityResult.TicketCity>();
	/**
	 * Holds destination rows for destinationCity mode; citySList above holds departures.
	 * requestData fills only the list that matches mode.
	 */
	private List<TicketDestinationResult.TicketDestination> cityDList=new ArrayList<TicketDestinationResult.TicketDestination>();
	private String historyCitys;
	/**头字母 在列表中的位置**/
	List<CityBaseAdapter.AlphaChar> alphaChars;
	/**列表 适配器**/
	private CityBaseAdapter mAdapter;
	/**
	 * getData sets this before any load. requestData, initView, filterData and the item click all
	 * branch on it.
	 */
	private StartMode mode;
	/**destination 始发地显示**/
	private String city;
	
	
	/**
	 * Reads the history rows in __id order, as set on the condition builder, and appends at most
	 * three of them to the list for the current mode (true means departures). The counter stops
	 * after the third row: i becomes 1, 2, then 3, and 3>2 breaks. Each copy gets the short pinyin
	 * "#", so the letter index later files them under '#'. The finally block closes the database
	 * even when the query throws; the error is only logged.
	 */
	private void addHistoryCitys(Boolean isSearch){
		Logger.i(TAG, TRACE, "");
		DBManager dbManager=DataManager.getInstance().getDBManager("db_difi");
		try{
			Dao<HistoryCity> dao=dbManager.createDao(HistoryCity.class);
			dbManager.open();
			if(dao!=null){
				ConditionBuilder cb=dao.newCondBuilder();
				cb.order("__id", false);
				List<HistoryCity> allCitys=dao.queryByCondition(cb);
			
				if(isSearch){
					if(allCitys!=null&&allCitys.size()>=0){
						int i=0;
						for(HistoryCity city:allCitys){
							TicketCityResult.TicketCity historyCity=new TicketCityResult.TicketCity();
							historyCity.cityName=city.cityName;
							historyCity.cityShortPinyin="#";
							historyCity.cityFullPinyin=city.cityFullPinyin;
							citySList.add(historyCity);
							if(++i>2)
								break;
						}
					}
				}else{
					if(allCitys!=null&&allCitys.size()>=0){
						int i=0;
						for(HistoryCity city:allCitys){
							TicketDestinationResult.TicketDestination historyCity=new TicketDestinationResult.TicketDestination();
							historyCity.lastPlaceName=city.cityName;
							historyCity.lastPlaceShortPinyin="#";
							historyCity.lastPlaceFullPinyin=city.cityFullPinyin;
							cityDList.add(historyCity);
							if(++i>2)
								break;
						}
					}
					
				}
			}else{
				Logger.w(TAG, TRACE, "dao==null");
			}
		}catch(Exception e){
			Logger.i(TAG, Consts.LOG_DB_SYNC, "ERROR e={}",e.getMessage());
			e.printStackTrace();
		}finally{
			dbManager.close();
		}
	}
	
	private void initView() {
		Logger.i(TAG, TRACE, "");
		// A letter tap scrolls the list to the first row of that section; the adapter resolves the
		// uppercased first character to a position.
		mLetter.setOnItemClickListener(new BladeView.OnItemClickListener(){
			@Override 
			public void onItemClick(String s) {
				mListView.setSelection(mAdapter
						.getPositionForSection(s.toUpperCase().charAt(0)));
			}
		});
		
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				try {
					// Exceptions thrown while filtering are caught and ignored, so a keystroke
					// cannot end the activity.
					filterData(s.toString());
				} catch (Exception e) {
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// An empty list shows the no-data text and returns before any adapter is attached. This is
		// how an empty download reaches the user, since requestData still reports it as success.
		if(mode==StartMode.startCity){
			/**初始化数据 **/
			if(citySList.size()==0){
				showErrorText();
				return;
			}
			mAdapter = new TicketSCityAdapter(this, citySList,alphaChars);
		}else{
			/**init cityDList**/
			if(cityDList.size()==0){
				showErrorText();
				return;
			}
			mAdapter = new TicketDCityAdapter(this, cityDList,alphaChars);
		}
		mListView.setAdapter(mAdapter);
		mListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.query_ticket_header,mListView, false));
		/**item 点击**/
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Logger.i(TAG,TRACE," city select  &  return");
				Intent i=new Intent();
				String selectCityName;
				String selectCityFull,selectCityShort;
				// The adapter was created for the same mode in initView, so the cast matches.
				if(mode==StartMode.startCity){
					selectCityName=((TicketSCityAdapter)mAdapter).getItem(position).cityName;
					selectCityFull=((TicketSCityAdapter)mAdapter).getItem(position).cityFullPinyin;
					selectCityShort= ((TicketSCityAdapter)mAdapter).getItem(position).cityShortPinyin;
					i.putExtra("type",StartMode.startCity.ordinal());
				}else{
					selectCityName=((TicketDCityAdapter)mAdapter).getItem(position).lastPlaceName;
					selectCityFull=((TicketDCityAdapter)mAdapter).getItem(position).lastPlaceFullPinyin;
					selectCityShort=((TicketDCityAdapter)mAdapter).getItem(position).lastPlaceShortPinyin;
					i.putExtra("type",StartMode.destinationCity.ordinal());
				}
				//更新历史记录
				DBManager dbManager=DataManager.getInstance().getDBManager("db_difi");
				dbManager.open();
				try {
					Dao<HistoryCity> dao=dbManager.createDao(HistoryCity.class);
					if(dao!=null){
						ConditionBuilder cb=dao.newCondBuilder();
						// Deleting rows with this city_name before inserting keeps a single
						// history row per name, namely the one inserted next.
						cb.where("=", "city_name", selectCityName);
						//single instance
						dao.deleteByCondition(cb);
						HistoryCity city = new HistoryCity();
						city.cityFullPinyin=selectCityFull;
						city.cityName=selectCityName;
						city.cityShortPinyin=selectCityShort;
						dao.insert(city);
					}
				} catch (Exception e) {
					Logger.i(TAG, Consts.LOG_DB_SYNC, "ERROR e={}",e.getMessage());
					e.printStackTrace();
				}finally{
					dbManager.close();
				}
				i.putExtra("city",selectCityName);
				// The caller receives the chosen name under "city" and the mode ordinal under
				// "type".
				setResult(RESULT_OK, i);
				//更新 目的地数据库表
				if(mode==StartMode.startCity){
					// Only departure picks start a background destination request for the chosen
					// city; its failures are logged and do not delay finish. The copy is final so
					// the anonymous Runnable can capture it.
					final String tempCity=selectCityName;
					ThreadPool.getInstance().submitTask(new Runnable(){
					@Override
					public void run() {
						try {
							TicketManager.getInstance().requestDesCitys(tempCity);
						} catch (Exception e) {
							Logger.e(TAG, TRACE, "ERROR e={}",e.getMessage());
							e.printStackTrace();
						}
						
					}
				});
				}
				finish();
			}
			
		});
		// Reached only after a non-empty list was bound; it swaps the loading view for the list
		// and the letter bar.
		closeLoading();
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Logger.i(TAG, TRACE, "msg.what={},msg.arg1={}", msg.what,msg.arg1);
		// What 1 comes from the worker in initData, and arg1 holds a DownloadStatusCode ordinal.
		// Success builds the views, error shows the retry image, and any other value changes
		// nothing.
		switch (msg.what) {
		case 1:
			if (msg.arg1 == TicketManager.DownloadStatusCode.success.ordinal()) {
				// 加载成功
				initView();	
			  } else if (msg.arg1 == TicketManager.DownloadStatusCode.error.ordinal()) {
				// 加载失败
				showError();
			}
			break;
		}
	}
	
	/**过滤*/
	private void filterData(String filterStr) {
		Logger.i(TAG, TRACE, "");
		// A row matches when the text occurs in its short or full pinyin ignoring case, or in its
		// name exactly as typed; for example "bj" matches short pinyin "BJ". Empty text takes the
		// stored list itself, so the sort below reorders that list in place. The letter index is
		// rebuilt for the shown rows and passed with them to the adapter.
		if(mode==StartMode.startCity){
			List<TicketCityResult.TicketCity> filterDateList = new ArrayList<TicketCityResult.TicketCity>();
			if (TextUtils.isEmpty(filterStr)) {
				filterDateList = citySList;
			} else {
				filterDateList.clear();
				for (TicketCityResult.TicketCity cityT : citySList) {
					String name = cityT.cityShortPinyin;
					String name2 = cityT.cityName;
					String name3 = cityT.cityFullPinyin;
					if (name.toUpperCase().indexOf(filterStr.toUpperCase()) == -1
							&& name2.indexOf(filterStr) == -1
							&& name3.toUpperCase().indexOf(filterStr.toUpperCase()) == -1
							) {
						continue;
					} else {
						filterDateList.add(cityT);
					}
				}
			}
			// 根据a-z进行排序
			Collections.sort(filterDateList);
			initSAlphaChar(filterDateList);
			((TicketSCityAdapter)mAdapter).updateListView(filterDateList,alphaChars);
		}else{
			List<TicketDestinationResult.TicketDestination> filterDataDList = new ArrayList<TicketDestinationResult.TicketDestination>();
			if (TextUtils.isEmpty(filterStr)) {
				filterDataDList = cityDList;
			} else {
				filterDataDList.clear();
				for (TicketDestinationResult.TicketDestination cityD : cityDList) {
					String name=cityD.lastPlaceShortPinyin;
					String name2=cityD.lastPlaceName;
					String name3=cityD.lastPlaceFullPinyin;
					if (name.toUpperCase().indexOf(filterStr.toUpperCase()) == -1
							&& name2.indexOf(filterStr) == -1
							&& name3.toUpperCase().indexOf(filterStr.toUpperCase()) == -1
							) {
						continue;
					} else {
						filterDataDList.add(cityD);
					}
				}
			}
			// 根据a-z进行排序
			Collections.sort(filterDataDList);
			initDAlphaChar(filterDataDList);
			((TicketDCityAdapter)mAdapter).updateListView(filterDataDList,alphaChars);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_ticket_activity_back:
			finish();
			break;
		// Retrying reuses the mode that getData has already set.
		case R.id.query_ticket_activity_error:
			initData();
			break;
		default:
			break;
		}
	}
	
	private void closeLoading() {
		if (loading != null) {
			Logger.i(TAG, TRACE, "");
			loading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mLetter.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * An intent with a "city" extra means a destination is being chosen from that origin; anything
	 * else, including no intent, selects departure mode. It must run before initData, because
	 * requestData reads mode and city.
	 */
	private void getData() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("city") != null) {
				city = intent.getStringExtra("city");
				mode=StartMode.destinationCity;
			} else
				mode=StartMode.startCity;
		}else{
			mode=StartMode.startCity;
		}
		Logger.i(TAG, TRACE, "startMode={},city={}", mode.name(),city);
	}
	
	/**
	 * Records the position of the first row of each run of equal initials in the sorted list,
	 * reusing one alphaChars list for both modes. Example: short pinyins "#","#","bj","bd","sh"
	 * give ('#',0), ('B',2), ('S',4). Starting j at '\0' makes the first row open a section. Every
	 * short pinyin must be non-empty for charAt(0).
	 */
	private void initDAlphaChar(List<TicketDestinationResult.TicketDestination> sortList){
		Logger.i(TAG, TRACE, "");
		if (alphaChars == null)
			alphaChars = new ArrayList<CityBaseAdapter.AlphaChar>();
		alphaChars.clear();
		char j = '\0';
		for (int pos = 0, count = sortList.size(); pos<count; pos++) {
			// 得到字母索引的char类型
			char alpha = sortList.get(pos).lastPlaceShortPinyin.toUpperCase().charAt(0);// index=pos
			if (alpha != j) {
				CityBaseAdapter.AlphaChar item = new CityBaseAdapter.AlphaChar();
				item.c = alpha;
				item.index = pos;
				alphaChars.add(item);
			}
			j = alpha;
		}
	}
	
	/**
	 * Shows the loading view, then runs requestData on a pool thread so the network and database
	 * work stays off the calling thread. Results come back only through mHandler.
	 */
	private void initData() {
		Logger.i(TAG, TRACE, "");
		showLoading();
		ThreadPool.getInstance().submitTask(new Runnable(){
			@Override
			public void run() {
				Message msg = Message.obtain();
				TicketManager.DownloadStatusCode status=TicketManager.DownloadStatusCode.error;
				try {
					status = requestData();
					msg.what = 1;
					msg.arg1 = status.ordinal();
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Logger.e(TAG, TRACE, "initData->ERROR e={}", e.getMessage());
					e.printStackTrace();
					mHandler.postExt(new Runnable(){
						@Override
						public void run() {
							showErrorText();
						}
					});
				}	
			}
		});
	}
	
	/**
	 * Uses the same run detection as initDAlphaChar, over departure short pinyins.
	 */
	private void initSAlphaChar(List<TicketCityResult.TicketCity> sortList){
		Logger.i(TAG, TRACE, "");
		if (alphaChars == null) {
			alphaChars = new ArrayList<CityBaseAdapter.AlphaChar>();
		}
		alphaChars.clear();
		char j = '\0';
		for (int pos = 0, count = sortList.size(); pos<count; pos++) {
			// 得到字母索引的char类型
			char alpha = sortList.get(pos).cityShortPinyin.toUpperCase().charAt(0);// index=pos
			if (alpha != j) {
				// 创建一个abc实体放在链表中
				CityBaseAdapter.AlphaChar item = new CityBaseAdapter.AlphaChar();
				item.c = alpha;		//a,b,c...
				item.index = pos;		//index,index,index...
				alphaChars.add(item);
			}
			j = alpha;
		}
	}
	
	/**
	 * Blocking: it clears the list and refills it from TicketManager's sync call, so it runs on
	 * the worker. Both branches report success, even for an empty result; only a thrown exception
	 * means failure, and initView handles the empty case. History rows are added before the sort,
	 * so they take part in the ordering and the index.
	 */
	private TicketManager.DownloadStatusCode requestData() throws Exception{
		Logger.i(TAG, TRACE, " requestData");
		TicketManager.DownloadStatusCode statusCode=TicketManager.DownloadStatusCode.error;
		if(mode==StartMode.startCity){
			citySList.clear();
			citySList.addAll(TicketManager.getInstance().getStartCitysSync());
			if(citySList!=null&&citySList.size()>0){
				addHistoryCitys(true);
				Collections.sort(citySList);
				
				initSAlphaChar(citySList);
				statusCode=TicketManager.DownloadStatusCode.success;
			}else{
				Logger.w(TAG, TRACE, "citySList==null or citySList.size<=0");
				statusCode=TicketManager.DownloadStatusCode.success;
			}
		}else{
			cityDList.clear();
			cityDList.addAll(TicketManager.getInstance().getDestinationCitysSync(city));	
			if(cityDList!=null&&cityDList.size()>0){
				Logger.i(TAG, TRACE,"cityDList.size={}",cityDList.size());
				addHistoryCitys(false);
				Collections.sort(cityDList);
				initDAlphaChar(cityDList);
				statusCode=TicketManager.DownloadStatusCode.success;
			}else{
				Logger.w(TAG, TRACE, "cityDList==null or cityDList.size<=0");
				statusCode=TicketManager.DownloadStatusCode.success;
			}
		}
		Logger.i(TAG, TRACE, "statusCode", statusCode.name());
		return statusCode;
	}
	
	/**
	 * Retry state: the error image is visible and clickable; errorText is left as it is.
	 */
	private void showError() {
		Logger.e(TAG, TRACE, "");
		loading.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);
		errorImage.setVisibility(View.VISIBLE);
		mLetter.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * No-data state, used for an empty list or a failed load. The retry image is hidden here.
	 */
	private void showErrorText(){
		Logger.e(TAG, TRACE, "");
		loading.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);
		errorImage.setVisibility(View.INVISIBLE);
		errorText.setVisibility(View.VISIBLE);
		mLetter.setVisibility(View.INVISIBLE);
	}
	
	private void showLoading() {
		Logger.i(TAG, TRACE, "");
		loading.setTip(R.string.str_loading_ticket_city);
		loading.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.INVISIBLE);
		mLetter.setVisibility(View.INVISIBLE);
		errorImage.setVisibility(View.INVISIBLE);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_ticket_activity);

		// With no network the mode is still set, so a later retry from the error image loads the
		// right list; no load starts now.
		if (!NetworkManager.getInstance().isLinked()) {
			Logger.w(TAG, TRACE, " No Network");
			getData();
			errorImage.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			mLetter.setVisibility(View.GONE);
		}else{
			getData();
			initData();
		}
	}

}
