/*
 * Hosts a LotteryFragment in the id_lottery_content container.
 */
package com.pelneren.qkmedia.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.pelneren.base.BaseFragmentActivity;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.fragment.LotteryFragment;

public class LotteryActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_lottery);
        
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
            transation.add(R.id.id_lottery_content, new LotteryFragment());
            transation.commitAllowingStateLoss();
        }
    }

}
