/*
 * Fetches deals for the city passed in the fragment arguments on a shared thread pool, then shows
 * them in an auto-scrolling, looping pager with a row of indicator dots. initFragmentView submits
 * GetDealsCallable with mHandler and keeps its Future. When handle_get_deals_back arrives,
 * handleMessage reads that Future, refills hotels and calls showHotels. showHotels sizes and fills
 * the pager, starts scrolling and builds the dots, after which onPageSelected keeps the
 * highlighted dot in step with the page.
 */
package com.pelneren.qkmedia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.dianping.GetDealsCallable;
import com.pelneren.dianping.data.DealResult;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.adapter.HotelPagerAdapter;
import com.pelneren.qkmedia.data.DianPingResult;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.view.AutoScrollViewPager;
import com.pelneren.util.PhoneHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class HotelFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    
    public static final String mod = "log_hotel";
    @ViewInject(id = R.id.id_hotel_pager_dot)
    LinearLayout mPagerPot;
    /**
     * Pending deal query submitted in initFragmentView; handleMessage reads its result only after
     * handle_get_deals_back arrives on mHandler.
     */
    Future<List<DealResult>> future;
    @ViewInject(id = R.id.id_hotel_pager)
    AutoScrollViewPager viewPager;
    String city;
    private PagerAdapter pagerAdapter;
    /**
     * Shared by handleMessage, addPagerPots and onPageSelected; it is cleared and refilled in
     * place on each callback, not replaced.
     */
    List<DealResult> hotels = new ArrayList<DealResult>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_hotel);
    }

    @Override
    public void initFragmentView(View contentView) {
        city = getArguments().getString("city");
        Logger.d(TAG, mod, "getArguments city={} ", city);
        // Without a city no request is submitted, so the pager keeps its layout state and no dots
        // are built.
        if (TextUtils.isEmpty(city)) {
            Logger.e(TAG, mod, "need city arguments");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("category", "\u9152\u5E97");// 酒店
        params.put("platform", "2");
        params.put("city", city);
         params.put("sort", "2");
        params.put("limit", "4");
        // mHandler goes to the callable, and handleMessage waits for handle_get_deals_back on it
        // before it calls future.get().
        future = (Future<List<DealResult>>) ThreadPool.getInstance()
                .submitTask(new GetDealsCallable(mHandler, params));
    }

    /**
     * Only the child at pos gets the point02 image and all others get point01, so a pos outside
     * the child range leaves every dot unhighlighted.
     */
    private void setPagerPot(int pos) {
        Logger.d(TAG, mod, "");
        for (int i = 0; i < mPagerPot.getChildCount(); i++) {
            ImageView view = (ImageView) mPagerPot.getChildAt(i);
            if (i == pos) {
                view.setImageResource(R.drawable.bg_home_point02);
            } else {
                view.setImageResource(R.drawable.bg_home_point01);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int pos) {
        // The looping adapter reports positions past the list end, and the remainder maps them
        // back to a dot index, e.g. 3 hotels and position 7 give dot 1.
        int ipos = pos % hotels.size();
        Logger.d(TAG, mod, "position={}", pos);
        setPagerPot(ipos);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case R.id.handle_get_deals_back:
            try {
                Logger.d(TAG, mod, "handle get hotel back");
                // The list is cleared before get(), so if the task threw, the exception lands in
                // the catch and hotels stays empty with the old pager left in place.
                hotels.clear();
                hotels.addAll((List) future.get());
                showHotels(hotels);
            } catch (Exception e) {
                Logger.w(TAG, mod, "exception e={}", e.getMessage());
                e.printStackTrace();
            }
            break;

        default:
            break;
        }
    }

    private void addPagerPots() {
        Logger.d(TAG, mod, "");
        // Removing the old dots first keeps one dot per hotel when results arrive again.
        mPagerPot.removeAllViews();
        if (hotels != null) {
            for (int i = 0; i < hotels.size(); i++) {
                ImageView view = new ImageView(getActivity().getApplicationContext());
                if (i == 0) {
                    view.setImageResource(R.drawable.bg_home_point02);
                } else {  
                    view.setImageResource(R.drawable.bg_home_point01);
                }
                view.setScaleType(ImageView.ScaleType.CENTER);

                // Each dot slot is 24 by 13 dp, converted to pixels for this device.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PhoneHelper.dip2px(getActivity()
                        .getApplicationContext(), 24), PhoneHelper.dip2px(getActivity()
                        .getApplicationContext(), 13));
                mPagerPot.addView(view, i, params);
            }
        }
    }

    private void showHotels(List<DealResult> hotels) {
        Logger.d(TAG, mod, "");
        // An empty or null result hides the pager, and the existing dots are left as they were.
        if (hotels == null || hotels.size() == 0) {
            Logger.w(TAG, mod, " no hotels data return");
            viewPager.setVisibility(View.GONE);
            return;
        }
        viewPager.setVisibility(View.VISIBLE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        ViewGroup.LayoutParams params1 = viewPager.getLayoutParams();
        params1.width = screenWidth;
        // The height is a third of the screen width, e.g. 1080 px wide gives 360 px tall.
        params1.height = (int) (screenWidth / 3.0);
        viewPager.setLayoutParams(params1);
        pagerAdapter = new HotelPagerAdapter(getActivity(), hotels).setInfiniteLoop(true);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setInterval(3000);
        viewPager.setScrollDurationFactor(2);
        // The listener is set before auto-scroll starts, so each automatic page turn also moves
        // the highlighted dot.
        viewPager.setOnPageChangeListener(this);
        viewPager.startAutoScroll();
        // The dots are built from the field hotels, which handleMessage passes in as the same
        // list.
        addPagerPots();
    }

}
