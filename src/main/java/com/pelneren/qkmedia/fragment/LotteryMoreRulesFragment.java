/*
 * Shows the rules of the lottery held by LotteryManager: either a fixed daily message or the start
 * and end times, plus the title and description. Tapping the back icon removes the fragment with a
 * fade.
 */
package com.pelneren.qkmedia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.LotteryInfo;
import com.pelneren.qkmedia.system.LotteryManager;

public class LotteryMoreRulesFragment extends BaseFragment {
    @ViewInject(id = R.id.tab_lottery_rule_back, click = "onClick")
    ImageView mBack;
    @ViewInject(id = R.id.id_more_rule_time)
    TextView lotteryTime;
    @ViewInject(id = R.id.id_more_rule_lottery_info_title)
    TextView lotteryTitle;
    @ViewInject(id = R.id.id_more_rule_lottery_info)
    TextView lotteryDes;

    private LotteryInfo lotteryInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lottery_more_rule);

        lotteryInfo = LotteryManager.getInstance().getLotteryInfo();

    }

    @Override
    public void initFragmentView(View contentView) {
        // Read again here, not taken from onCreate, so the text shows what LotteryManager holds
        // when the view is built. A null value leaves all three views untouched.
        lotteryInfo = LotteryManager.getInstance().getLotteryInfo();
        if (lotteryInfo != null) {
            String time;
            // Only daily == 1 shows the fixed message, and any other value formats commenced and
            // expired into str_lottery_rule_time.
            if (lotteryInfo.daily == 1) {
                time = "亲 天天都有活动的呢～";
            } else {
                time = String.format(getString(R.string.str_lottery_rule_time), lotteryInfo.commenced,
                        lotteryInfo.expired);
            }
            lotteryTime.setText(time);
            lotteryTitle.setText(lotteryInfo.title);
            lotteryDes.setText(lotteryInfo.detailed);

        }

    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Bound to mBack through the ViewInject click attribute, so its name must stay onClick.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tab_lottery_rule_back:
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // The same fade is used for enter, exit and both pop directions.
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            ft.remove(this);
            // This commit still runs if the activity has already saved its state, but in that case
            // the removal can be lost on restore.
            ft.commitAllowingStateLoss();
            break;
        default:
            break;
        }
    }

}
