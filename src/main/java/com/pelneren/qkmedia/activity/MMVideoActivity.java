/*
 * Hosts an MMLiveFragment in the id_mmvideo_content container.
 */
package com.pelneren.qkmedia.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.pelneren.base.BaseFragmentActivity;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.fragment.MMLiveFragment;

public class MMVideoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_mmvideo);
        
        // Adds the fragment only on a fresh start, since on recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
            transation.add(R.id.id_mmvideo_content, new MMLiveFragment());
            transation.commitAllowingStateLoss();
        }
    }

}
