/*
 * Lets the user pick a province and then one of its cities, and hands the joined text back to the
 * calling page. Province and city names are parsed off the main thread from a JSON asset into two
 * structures: a list of province names that feeds the ListView, and a map from each province name
 * to its city names. Tapping a province opens ChangeCityActivity with that province's cities. Its
 * result comes back through onActivityResult, gets the chosen province put in front, and is
 * returned. Tapping the location value returns that text unchanged instead.
 */
package com.pelneren.xunwei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.android.async.AsyncTask;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.UtilHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.data.AddressInfo;
import com.pelneren.xunwei.data.ProvinceInfo;
import com.pelneren.xunwei.view.FontTextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @desc：选省/市页面
 *
 */

@ContentView(R.layout.activity_change_city)
public class ChangeProvinceActivity extends BaseActivity {

    private final String TAG = ChangeProvinceActivity.class.getSimpleName();

    @ViewInject(R.id.activity_change_city_list)
    ListView listView;

    @ViewInject(R.id.activity_change_city_location)
    FontTextView location;

    @ViewInject(R.id.activity_change_city_location_val)
    FontTextView locationTv;

    /**
     * Parsed province records; filled and read only inside the background task.
     */
    List<ProvinceInfo> provinces;
    /**
     * Province name to its city names; stays null until parsing succeeds, and a row tap reads it,
     * so taps only work once onPostExecute has set it.
     */
    Map<String ,ArrayList<String>> allPcitys;
    /**
     * Province names in file order, appended during parsing and shown by the adapter; a duplicate
     * name would appear twice here while the map keeps only the last one's cities.
     */
    ArrayList<String> pName=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("地区");
        init();
    }


    private void init(){

        // Parsing runs in the background and returns the map, or null if the asset can't be read;
        // onPostExecute then runs on the UI thread to publish the map and build the list.
        AsyncTask asyncTask = new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                Gson gson = new GsonBuilder().create();

                Map<String ,ArrayList<String>> cityMap = new HashMap<String ,ArrayList<String>>();

                //解析
                try {
                    // The asset is expected to hold a JSON array of ProvinceInfo, each with
                    // province.name and a citys list of AddressInfo.
                    InputStream is = getAssets().open("Citys.txt");
                    String json = UtilHelper.inputstreamToString(is);
                    provinces = gson.fromJson(json, new TypeToken<List<ProvinceInfo>>() {
                    }.getType());
                    Logger.i(TAG, "initData", "gson analysis : provinces = {}", provinces.size());

                    for (ProvinceInfo info : provinces) {

                        pName.add(info.province.name);

                        ArrayList<String> cityList = new ArrayList<String>();
                        for (AddressInfo addressInfo : info.citys) {
                            cityList.add(addressInfo.name);
                        }
                        cityMap.put(info.province.name, cityList);

                    }
                    Logger.i(TAG, "initData", "provinces analysis : citys = {}", cityMap.size());

                } catch (IOException e) {
                    Logger.w(TAG, "initData", " ERROR ！e={}", e.getMessage());
                    e.printStackTrace();
                    // Null tells onPostExecute that reading failed, so the list is never built.
                    cityMap = null;
                }

                return cityMap;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (o==null){
                    Logger.w(TAG, "initData", "o=null");
                }else{
                    // The map is stored before initView so rows can look up cities as soon as they
                    // appear.
                    allPcitys = (Map<String ,ArrayList<String>>)o;
                    initView();
                }
            }
        };

        asyncTask.execute();
    }

    @OnClick(R.id.activity_change_city_location_val)
    private void onClick(View v){
        switch (v.getId()){
            case R.id.activity_change_city_location_val:
                Intent intent = new Intent();
                // Returns the shown location text as is, without a province prefix.
                intent.putExtra("result", locationTv.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    /**
     * 初始化view
     */
    private void initView(){
        //构建adapter
        if(adapter==null) {
            // The adapter is built only once, and only if names were parsed; an empty list leaves
            // the ListView with no adapter.
            if (pName.isEmpty()) {
                Logger.w(TAG, "address", "pName.isEmpty !");
            } else {
                Logger.i(TAG, "address", "pname.size={}", pName.size());
                adapter = new Adapter(this, pName);
                listView.setAdapter(adapter);
            }
        }
    }

    Adapter adapter;

    /**
     * Province tapped last; set by Holder.onClick just before the city page is opened and read
     * when its result returns.
     */
    String currentP;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(TAG,"address","");
        if(resultCode==RESULT_OK) {
            // Request code 1 is the one Holder.onClick uses to open the city page.
            if (requestCode == 1) {
                if(data.getStringExtra("result")!=null) {
                    Logger.i(TAG, "address", "result={}", data.getStringExtra("result"));
                    Intent intent = new Intent();
                    // A province "A" and a returned city "B" give the result "A B".
                    intent.putExtra("result", currentP + " " + data.getStringExtra("result"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }

    }

    @Override
    protected void onClickLeftBtn(View view) {
        finish();
    }

    /**
     * Shows the province names; the item id is just the position.
     */
    class Adapter extends BaseAdapter {

        private Context context;
        private List<String> list;

        public Adapter(Context context, List<String> list){
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_city,null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (Holder)convertView.getTag();
            }

            // Rows are recycled for other positions, so the province name is reset on every bind;
            // the row's click handler reads it.
            holder.proName = list.get(position);
            holder.city.setText(list.get(position));

            return convertView;
        }
    }

    /**
     * Per-row holder kept in the row view's tag; its click opens the city page for the province
     * bound last.
     */
    class Holder extends BaseHolder{
        @ViewInject(R.id.item_city_city)
        FontTextView city;
        String proName;

        public Holder(View contentView) {
            super(contentView);
        }

        @OnClick({R.id.item_city_city})
        public void onClick(View v){
            switch (v.getId()){
                case R.id.item_city_city:
                    Intent intent = new Intent(ChangeProvinceActivity.this,ChangeCityActivity.class);
                    currentP = proName;
                    intent.putExtra("province", proName);
                    // Passes the cities of this province; a name not in the map passes null.
                    intent.putStringArrayListExtra("list", allPcitys.get(proName));
                    startActivityForResult(intent,1);
                    break;
            }
        }
    }

}
