package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.view.FontTextView;

import java.util.ArrayList;

/**
 * 
 * @desc：选市页面
 * Lists the cities ChangeProvinceActivity hands in ("province", "list") and returns the tapped
 * one as "result"; the caller puts the province in front of it.
 */
@ContentView(R.layout.activity_change_city)
public class ChangeCityActivity extends BaseActivity {

    @ViewInject(R.id.activity_change_city_list)
    ListView listView;

    @ViewInject(R.id.activity_change_city_location)
    FontTextView location;

    @ViewInject(R.id.activity_change_city_location_val)
    FontTextView locationTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The location row belongs to the province screen, which shares this layout.
        location.setVisibility(View.GONE);
        locationTv.setVisibility(View.GONE);
        setTitle(getIntent().getStringExtra("province"));
        final ArrayList<String> citys = getIntent().getStringArrayListExtra("list");
        if (citys == null) {
            Logger.w(TAG, "address", "citys = null !");
            return;
        }
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_city, citys));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("result", citys.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
