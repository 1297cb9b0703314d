/*
 * Home screen fragment: a grid of entry items plus a network button whose text follows the network
 * state machine. initFragmentView registers mHandler with NetworkManager on a background thread
 * and paints the current state at once. Later states arrive as message 100 in handleMessage and
 * pass through showNetStatus, which picks one of the showNetButton* renderings. For AUTHED,
 * NetworkManager's netState is split by two masks into a status and a step, and the step chooses
 * the 2G or 3G view. A non-OK return from AuthActivity while in UNFIND_DIFI turns the wifi item
 * into a lottery shortcut, and onPause and onResume add and remove a speed-up floating view.
 */
package com.pelneren.qkmedia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.AdVideoActivity;
import com.pelneren.qkmedia.activity.AuthActivity;
import com.pelneren.qkmedia.activity.CustomerActivity;
import com.pelneren.qkmedia.activity.FoodVideoActivity;
import com.pelneren.qkmedia.activity.LotteryActivity;
import com.pelneren.qkmedia.activity.MMVideoActivity;
import com.pelneren.qkmedia.activity.MovieActivity;
import com.pelneren.qkmedia.activity.TicketQuerySourceActivity;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.log.ActionLog.ModName;
import com.pelneren.qkmedia.protocol.response.ResponseSyncNetState;
import com.pelneren.qkmedia.system.ClientManager;
import com.pelneren.qkmedia.system.MyWindowManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.StateMachine;
import com.pelneren.qkmedia.umeng.UmengLog;
import com.pelneren.qkmedia.view.MainItem;
import com.pelneren.qkmedia.view.MyToast;
import com.pelneren.qkmedia.view.NewNetImageView;
import com.pelneren.qkmedia.view.TaskBubbleView;

public class MainFragment extends BaseFragment{
    /**
     * Module tag passed to Logger.d by onClick and every goto method.
     */
    private String mod = "log_user_action";
    /**
     * Last non-null state given to showNetStatus, null until the first one arrives; onClick,
     * onActivityResult and onPause read it.
     */
    private StateMachine stateMachine;
    /**
     * Passed to startActivityForResult in gotoWifi and matched in onActivityResult to recognise
     * AuthActivity's result.
     */
    final int ACTIVITY_REQUESTCODE_WIFI = 0x001;
    @ViewInject(id = R.id.id_netbutton_view)
    NewNetImageView netImageView;
    @ViewInject(id = R.id.id_net_des_text)
    TextView wifiItemText;
    @ViewInject(id = R.id.id_notice_view)
    TaskBubbleView bubbleView;
    //认证页返回且未发现差分宝时置位，此时点击wifi项改为进入彩蛋
    boolean isJumpToPrize = false;
    
    @ViewInject(id = R.id.id_main_item_movie, click="onClick")
    MainItem movieItem;
    @ViewInject(id = R.id.id_main_item_mm, click="onClick")
    MainItem mmItem;
    @ViewInject(id = R.id.id_main_item_wifi, click="onClick")
    MainItem wifiItem;
    @ViewInject(id = R.id.id_main_item_food, click="onClick")
    MainItem foodItem;
    @ViewInject(id = R.id.id_main_item_tickets, click="onClick")
    MainItem ticketsItem;
    @ViewInject(id = R.id.id_main_item_prize, click="onClick")
    MainItem prizeItem;
    @ViewInject(id = R.id.id_main_item_customer, click="onClick")
    MainItem customerItem;
    @ViewInject(id = R.id.id_main_item_car, click="onClick")
    MainItem carItem;

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_main_item_movie:
            gotoMovie();
            break;
        case R.id.id_main_item_mm:
            gotoMM();
            break;
        case R.id.id_main_item_wifi:
            Logger.d(TAG, mod, "click wifi item.isJumpToPrize={}", isJumpToPrize);
            
            // The flag is only set while the state is UNFIND_DIFI, so stateMachine is non-null
            // here. Re-rendering it clears the flag and restores the click-to-find view, so the
            // next tap goes to gotoWifi again.
            if (isJumpToPrize) {
                gotoPrize();
                showNetStatus(stateMachine);
            }else {
                gotoWifi();
            }
            break;
        case R.id.id_main_item_food:
            gotoFood();
            break;
        case R.id.id_main_item_tickets:
            gotoTickets();
            break;
        case R.id.id_main_item_prize:
            gotoPrize();
            break;
        case R.id.id_main_item_customer:
            gotoCustomer();
            break;
        case R.id.id_main_item_car:
            gotoCar();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_main);
    };

    @Override
    public void initFragmentView(View contentView) {
        // The handler passed here is how later state changes reach handleMessage as message 100.
        new Thread(){
            @Override
            public void run() {
                NetworkManager.getInstance().registerNetwork(mHandler);
            }
        }.start();
        
        StateMachine currentStateMachine = NetworkManager.getInstance().getCurrentStateMachine();
        // No state yet means nothing has been found, so the click-to-find view is shown.
        if (currentStateMachine == null) {
            showNetButtonClickFind();
        }else {
            showNetStatus(currentStateMachine);
        }
        
        bubbleView.fetchNotice();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // Message 100 is the state change. Its obj must be a StateMachine, or the cast throws
        // ClassCastException.
        case 100:
            Message m = new Message();
            m.copyFrom(msg);
            showNetStatus((StateMachine) m.obj);
            break;

        }
    }
    
    /**
     * A null state returns early and keeps the previous view, stored state and flag. Any non-null
     * state clears isJumpToPrize and is stored before it is rendered. States not listed below are
     * stored but change nothing on screen.
     */
    private void showNetStatus(StateMachine m){
        Logger.d(TAG, "log_net_button_state", "stateMachine={}", m);
        if (m == null) 
            return;
        isJumpToPrize = false;
        stateMachine = m;
        switch (stateMachine) {
        case WIFI_OFF:                        //wifi未打开
        case WIFI_OPENED:                     //wifi已打开
        case WIFI_OPENING:                    //wifi 正在打开
        case UNFIND_DIFI:                     //wifi 未发现差分宝
        case SEARCHING_DIFI:  
            showNetButtonClickFind();
            break;
        case FIND_DIFI:                       //wifi 发现差分宝
        case DIFI_CONNECTING:                 //wifi 差分宝正在联网
        case DIFI_CONNECTED:                  //wifi 差分宝联网成功
            showNetButtonFindText();
            break;
        case AUTHED:{                         //认证成功
            // The net state is read from NetworkManager at this moment, not from the message.
            // showAuthed then renders it on the UI thread.
            showAuthed(NetworkManager.getInstance().netState);
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * Runs on the UI thread through showAuthed. A missing netState resets both the view and the
     * auth state machine. A zero status or step only resets the view. The step is masked but not
     * shifted, so a masked value of 1 gives the 2G view, and 2, 3 or any other nonzero value gives
     * the 3G view.
     */
    private void showAuthedLogic(ResponseSyncNetState netstate){
        if (netstate == null) {
            Logger.d(TAG, "log_auth_time", "error netstate==null");
            resetNetView();
            NetworkManager.getInstance().resetAuthStateMachine();
        }else {
            int netStatus = netstate.netState & ResponseSyncNetState.maskNetStatus;
            int netSteps = netstate.netState & ResponseSyncNetState.maskNetStep;
            
            if (netStatus == 0 || netSteps == 0) {
                Logger.e(TAG, "log_auth_time", "status == {} or steps={}", netStatus, netSteps);
                resetNetView();
            }else{
                Logger.d(TAG, "log_auth_time", " netStatus={} netSteps={}", netStatus, netSteps);
                switch (netSteps) {
                case 1:
                    showNetButton2G();
                    break;
                case 2:
                case 3:
                default:
                    showNetButton3G();
                }
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Only removed while the fragment is visible to the user. It pairs with onPause, which
        // creates the view.
        if (getUserVisibleHint()) {
            MyWindowManager.removeSpeedUpFloatView(getActivity());
        }
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case ACTIVITY_REQUESTCODE_WIFI:
            // RESULT_OK, or any state other than UNFIND_DIFI, leaves the button as it is.
            // Otherwise the unfound view is shown and the lottery shortcut is armed.
            if (resultCode != Activity.RESULT_OK) {
                if (stateMachine == StateMachine.UNFIND_DIFI) {
                    showNetButtonUnFind();
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * No screen is opened. A "not online" toast is shown, but the click is still logged to
     * UmengLog and ActionLog.
     */
    private void gotoCar(){
        Logger.d(TAG, mod, "");
        MyToast.getToast(getActivity(), getActivity().getString(R.string.str_not_online)).show();
        UmengLog.goIntoMod("car", "client");
        ActionLog.getInstance().clickMod(ModName.car);
    }
    
    /**
     * This and the next four goto methods follow one pattern: start the target activity, then
     * record the module under its own name with UmengLog.goIntoMod and ActionLog.clickMod.
     */
    private void gotoCustomer(){
        Logger.d(TAG, mod, "");
        Intent intent = new Intent(getActivity(), CustomerActivity.class);
        startActivity(intent);
        UmengLog.goIntoMod("customer", "client");
        ActionLog.getInstance().clickMod(ModName.customer);
    }
    
    private void gotoFood(){
        Logger.d(TAG, mod, "");
        Intent intent = new Intent(getActivity(), FoodVideoActivity.class);
        startActivity(intent);
        UmengLog.goIntoMod("food", "client");
        ActionLog.getInstance().clickMod(ModName.food);
    }
    
    private void gotoMM(){
        Logger.d(TAG, mod, "");
        Intent intent = new Intent(getActivity(), MMVideoActivity.class);
        startActivity(intent);
        UmengLog.goIntoMod("mm_video", "client");
        ActionLog.getInstance().clickMod(ModName.mmvideo);
    }
    
    private void gotoMovie(){
        Logger.d(TAG, mod, "");
        Intent intent = new Intent(getActivity(), MovieActivity.class);
        startActivity(intent);
        UmengLog.goIntoMod("video", "client");
        ActionLog.getInstance().clickMod(ModName.video);
    }
    
    private void gotoPrize(){
        Logger.d(TAG, mod, "");
        //彩蛋入口
        Intent intent = new Intent(getActivity(), LotteryActivity.class);
        startActivity(intent);
        UmengLog.goIntoMod("lottery", "client");
        ActionLog.getInstance().clickMod(ModName.lottery);
    }
    
    private void gotoTickets(){
        Logger.d(TAG, mod, "");
        Intent intent = new Intent(getActivity(), TicketQuerySourceActivity.class);
        startActivity(intent);
        UmengLog.goIntoMod("ticket", "client");
        ActionLog.getInstance().clickMod(ModName.ticket);
    }
    
    /**
     * If netState exists and its masked step is exactly 1, AdVideoActivity opens and only a
     * speed-up click is logged. A null netState or any other step opens AuthActivity for a result,
     * logged as an auth click and the net module.
     */
    private void gotoWifi(){
        Logger.d(TAG, mod, "");
        
        ResponseSyncNetState netstate = NetworkManager.getInstance().netState;
        
        if (netstate != null) {
            int netStatus = netstate.netState & ResponseSyncNetState.maskNetStatus;
            int netSteps = netstate.netState & ResponseSyncNetState.maskNetStep;
            Logger.d(TAG, mod, " steps={}", netSteps);
            if (netSteps == 1) {
                Intent intent = new Intent(getActivity(), AdVideoActivity.class);
                startActivity(intent);
                UmengLog.clickSpeedUp("home_btn");
                return;
            }
        }
        
        Intent intent = new Intent(getActivity(), AuthActivity.class);
        startActivityForResult(intent, ACTIVITY_REQUESTCODE_WIFI);
        UmengLog.clickAuthButton();
        ActionLog.getInstance().clickMod(ModName.net);
    }
    
    private void resetNetView(){
        // The choice depends on whether a signal is found now, not on the stored state. Both
        // renderings are posted through mHandler.postExt instead of running inline.
        if (NetworkManager.getInstance().checkDifiSignal()) {
            mHandler.postExt(new Runnable() {
                @Override
                public void run() {
                    showNetButtonFindText();
                }
            });
        }else {
            mHandler.postExt(new Runnable() {
                @Override
                public void run() {
                    showNetButtonClickFind();
                }
            });
        }
    }
    
    /**
     * Reached for step 1. The wifi item stays clickable so a tap reaches gotoWifi's ad-video
     * branch. The colour span covers characters 0 to 3 of the joined tip text, so that text must
     * be at least three characters long.
     */
    private void showNetButton2G(){
        String line2 = getString(R.string.str_home_net_button_ok_2g_line_two);
        String tmp = getString(R.string.str_home_net_button_ok_2g) + "\n" + line2;
        netImageView.setText(tmp);
        wifiItem.setClickable(true);
        
        tmp = getString(R.string.str_net_tips_2g_line_one);
        String tmp1 = getString(R.string.str_net_tips_2g_line_two);
        SpannableString span = new SpannableString(tmp + "\n" + tmp1);
        int color = getResources().getColor(R.color.color_90ff00);
        span.setSpan(new ForegroundColorSpan(color), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        wifiItemText.setText(span);
        wifiItemText.setVisibility(View.VISIBLE);
    }
    
    private void showNetButton3G(){
        String tmp = getString(R.string.str_home_net_button_ok_3g) + "\n" + getString(R.string.str_home_net_button_ok_3g_line_two);
        // The 3G view is the one rendering that leaves the wifi item unclickable.
        wifiItem.setClickable(false);
        netImageView.setText(tmp);
        
        tmp = getString(R.string.str_net_tips_3g_line_one);
        String tmp1 = getString(R.string.str_net_tips_3g_line_two);
        wifiItemText.setText(tmp + "\n" + tmp1);
        wifiItemText.setVisibility(View.VISIBLE);
    }
    
    private void showNetButtonClickFind(){
        wifiItem.setClickable(true);
        String str = ClientManager.getInstance().getDifiSSID();
        netImageView.setText("点击发现" + "\n" + str);
        // The tip string is a format with the SSID as its single argument.
        wifiItemText.setText(String.format(getString(R.string.str_net_tips_find), ClientManager.getInstance().getDifiSSID()));
        wifiItemText.setVisibility(View.VISIBLE);
    }
    
    private void showNetButtonFindText(){
        wifiItem.setClickable(true);
        String difi = ClientManager.getInstance().getDifiSSID();
        
        String content = "已发现" + difi + "\n点击上网";
        SpannableString span = new SpannableString(content);
        RelativeSizeSpan s = new RelativeSizeSpan(1.1f);
        // The span starts just after the first line. For an SSID "abc" the start is 3 + 3 + 1 = 7,
        // so only "点击上网" is enlarged 1.1 times.
        span.setSpan(s, "已发现".length() +difi.length() + "\n".length(), span.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        
        netImageView.setText(span);
        // The tip text is hidden and emptied in this state.
        wifiItemText.setVisibility(View.GONE);
        wifiItemText.setText("");
    }
    
    private void showNetButtonUnFind(){
        // Only this method sets the flag, so it stays set until the next showNetStatus call.
        isJumpToPrize = true;
        wifiItem.setClickable(true);
        String difi = ClientManager.getInstance().getDifiSSID();
        
        String content = "未发现" + difi + "\n" + "豪礼试手气";
        netImageView.setText(content);
        wifiItemText.setText("opps!先去豪礼试试手气吧～");
        wifiItemText.setVisibility(View.VISIBLE);
    }
    
    /**
     * Public entry point that posts the render to the UI thread. It needs getActivity() to be
     * non-null. Exceptions from showAuthedLogic are logged and then swallowed.
     */
    public void showAuthed(final ResponseSyncNetState netstate){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    showAuthedLogic(netstate);
                }
                catch(Exception e){
                    Logger.e(TAG, "log_auth_time", " exception e={}", e);
                    if(e != null){
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    @Override
    public void onDestroy() {
        bubbleView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        ResponseSyncNetState netstate = NetworkManager.getInstance().netState;
        // The condition is AUTHED with a masked step of exactly 1, the same case that shows the 2G
        // view. The floating view uses the application context, so it does not depend on this
        // activity.
        if ((stateMachine != null) && (stateMachine == StateMachine.AUTHED) 
                && (netstate != null) && ((netstate.netState & ResponseSyncNetState.maskNetStep) == 1)) {
            
            MyWindowManager.createSpeedUpFloatView(getActivity().getApplicationContext());
        }
    }
    
}
