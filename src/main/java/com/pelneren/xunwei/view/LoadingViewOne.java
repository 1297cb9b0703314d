/*
 * A loading view built on BaseView with the layout_loading layout, which lets callers set its tip
 * text and visibility.
 */
package com.pelneren.xunwei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelneren.base.BaseView;
import com.pelneren.qkmedia.R;

public class LoadingViewOne extends BaseView{
    
    @ViewInject(R.id.loading_one_text)
    FontTextView mTip;

    public LoadingViewOne(Context context,AttributeSet attrs) {
        super(context, attrs, R.layout.layout_loading);
    }

    
    /**
     * A null tip leaves the current text and visibility as they are; otherwise the tip is shown as
     * a plain String.
     */
    public void setTip(CharSequence mTip) {
        if(mTip!=null){
            this.mTip.setText(mTip+"");
            this.mTip.setVisibility(View.VISIBLE);
        }
    }
    public void setTip(int mTipId) {
        setTip(getResources().getString(mTipId).toString());
    }
    
    public void setVisible(boolean isVisible){
        setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
