/*
 * Plays a start ad in an ADView and tells the host activity when it is over. onAttach casts the
 * host to OnPlayAdComplete, so every host must implement it. The ad callback set in
 * initFragmentView toasts and finishes the activity on error. It calls onPlayComplete both when
 * the ad finishes and when there are no ads. The close button also finishes the activity.
 */
package com.pelneren.qkmedia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkad.callback.ADViewCallBack;
import com.pelneren.qkad.view.ADView;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.view.MyToast;

public class PlayAdFragment extends BaseFragment implements View.OnClickListener{
    
    @ViewInject(id = R.id.adview_start)
    ADView startAdView;
    
    @ViewInject(id = R.id.id_close_btn, click = "onClick")
    View closeBtn;
    
    OnPlayAdComplete onPlayAdComplete;
    
    @Override
    public void onDestroy() {
        // Destroyed and nulled so the ad view is released once and not reached afterwards.
        if (startAdView != null) {
            startAdView.destroy();
            startAdView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_close_btn:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home_auth_ad_video);
    }

    @Override
    public void handleMessage(Message msg) {
        
    }

    @Override
    public void initFragmentView(View contentView) {
        //start ad view
        startAdView.setLocShowMessage(getActivity().getString(R.string.str_auth_ad_tips));
        startAdView.setADCallback(new ADViewCallBack() {
            @Override
            public void onError() {
                super.onError();
                Logger.e(TAG, "log_adview", "start_error");
                MyToast.getToast(getActivity(), "广告播放错误！").show();
                getActivity().finish();
            }

            @Override
            public void onFinishBySelf() {
                super.onFinishBySelf();
            }

            @Override
            public void onFinishShowAD() {
                super.onFinishShowAD();
                Logger.i(TAG, "log_auth_time", "onCompletion");
                
                // Guarded, although onAttach has already set it through the cast.
                if (onPlayAdComplete != null) {
                    onPlayAdComplete.onPlayComplete();
                }
                
            }

            @Override
            public void onNotADs() {
                super.onNotADs();
                Logger.i(TAG, "log_auth_time", "onNotADs");
                if (onPlayAdComplete != null) {
                    onPlayAdComplete.onPlayComplete();
                }
            }
        });
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnPlayAdComplete.
        onPlayAdComplete = (OnPlayAdComplete) activity;
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Implemented by the host activity. It is called both after a finished ad and when no ad is
     * available.
     */
    public interface OnPlayAdComplete{
        public void onPlayComplete();
    }

}
