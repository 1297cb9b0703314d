/*
 * Offers two choices, 1 and 2, and marks the one given by the int extra "sex". Tapping the
 * unmarked choice returns it as the String "result" and closes the page. Tapping the marked one
 * does nothing.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.view.FontTextView;

/**
 * 
 * @desc：选性别页面
 *
 */

@ContentView(R.layout.activity_change_sex)
public class ChangeSexActivity extends BaseActivity {

    @ViewInject(R.id.activity_change_sex_men)
    FontTextView menTv;

    @ViewInject(R.id.activity_change_sex_women)
    FontTextView womenTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        initView();
    }

    /**
     * -1 means no value was passed; any value other than 1 or 2 leaves both choices unmarked.
     */
    int sex = -1;

    private void getData(){
        Intent intent = getIntent();
        if(intent!=null) {
            // -1 is the default for a missing extra, so a missing extra leaves sex unchanged.
            if (intent.getIntExtra("sex", -1) != -1) {
                sex = intent.getIntExtra("sex", -1);
            }
        }
    }

    private void initView(){
        setTitle("性别");

        if(sex==1){
            menTv.setSelected(true);
        }else if(sex==2){
            womenTv.setSelected(true);
        }else{
            Logger.w(TAG, "init", "sex = {} is wrong !", sex);
        }

        menTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a change of choice produces a result, so tapping the current choice keeps
                // the page open.
                if(!menTv.isSelected()){
                    menTv.setSelected(true);
                    womenTv.setSelected(false);
                    Intent intent = new Intent();
                    // The result is a String "1" or "2", though the input was an int extra.
                    intent.putExtra("result","1");
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
        womenTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!womenTv.isSelected()){
                    womenTv.setSelected(true);
                    menTv.setSelected(false);
                    Intent intent = new Intent();
                    intent.putExtra("result","2");
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onClickLeftBtn(View view) {
        finish();
    }
}
