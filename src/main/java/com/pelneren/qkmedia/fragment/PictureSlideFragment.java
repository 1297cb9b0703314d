/*
 * Auto-scrolling image banner. A pager sized to the screen width at 16:9 is fed by
 * PicturePagerAdapter in infinite-loop mode, with one indicator dot per image. The URL list comes
 * through the constructor, and initFragmentView builds the pager and dots only for a non-empty
 * list. As the page-change listener, the fragment maps each pager position back to an image index
 * with a modulo and highlights that dot.
 */
package com.pelneren.qkmedia.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.adapter.PicturePagerAdapter;
import com.pelneren.qkmedia.view.AutoScrollViewPager;
import com.pelneren.util.PhoneHelper;

import java.util.List;

public class PictureSlideFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
    @ViewInject(id = R.id.id_picture_slide_pager)
    AutoScrollViewPager viewPager;
    
    @ViewInject(id = R.id.id_picture_slide_pager_dot)
    LinearLayout mPagerPot;
    
    /**
     * Set only by the one-argument constructor; the no-argument one leaves it null, and nothing is
     * built.
     */
    List<String> imageUrls;
    public PagerAdapter pagerAdapter;

    public PictureSlideFragment(){
    }

    public PictureSlideFragment(List<String> imageUrls){
        this.imageUrls = imageUrls;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_picture_slide);
    }

    @Override
    public void initFragmentView(View contentView) {
        // Only a non-empty list builds the pager, so onPageSelected never divides by zero.
        if (imageUrls != null && imageUrls.size() > 0) {
            initView();
        }
    }

    private void initView(){
        viewPager.setVisibility(View.VISIBLE);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Integer division truncates: a width of 1080 gives 1080 * 9 / 16 = 607.
        int height = width * 9 / 16;
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        
        params.width = width;
        params.height = height;

        viewPager.setLayoutParams(params);
        // With the infinite loop, pager positions can run past the image count, which is why
        // onPageSelected reduces them with a modulo.
        pagerAdapter = new PicturePagerAdapter(getActivity(), imageUrls)
                .setInfiniteLoop(true);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setInterval(3000);
        viewPager.setScrollDurationFactor(2);
        viewPager.setOnPageChangeListener(this);
        viewPager.startAutoScroll();

        addPagerPots();
    }
    
    private void addPagerPots(){
        // Old dots are cleared first so a rebuild does not add duplicates. Dot 0 starts
        // highlighted, and each dot is 24 by 13 dp converted to pixels.
        mPagerPot.removeAllViews();
        for (int i = 0; i < imageUrls.size(); ++i) {
            ImageView pot = new ImageView(getActivity().getApplicationContext());
            if (i == 0) {
                pot.setImageResource(R.drawable.bg_home_point02);
            }else {
                pot.setImageResource(R.drawable.bg_home_point01);
            }
            pot.setScaleType(ImageView.ScaleType.CENTER);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    PhoneHelper.dip2px(getActivity().getApplicationContext(), 24),
                    PhoneHelper.dip2px(getActivity().getApplicationContext(), 13));
            
            mPagerPot.addView(pot, i, param);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Highlights the dot at position and resets every other one. A position at or beyond the child
     * count highlights none.
     */
    private void setPagerPot(int position){
        Logger.d(TAG, "log_picture", "");
        for (int i = 0; i < mPagerPot.getChildCount(); ++i) {
            ImageView pot = (ImageView) mPagerPot.getChildAt(i); 
            if (i == position) {
                pot.setImageResource(R.drawable.bg_home_point02);
            }else {
                pot.setImageResource(R.drawable.bg_home_point01);
            }
        }
    }
    
    @Override
    public void onPageSelected(int position) {
        // Example: with 5 images, pager position 12 gives 12 % 5 = 2, the third dot.
        int realPosition = position % imageUrls.size();
        Logger.d(TAG, "log_picture", "position={}", position);
        setPagerPot(realPosition);
    }

}
