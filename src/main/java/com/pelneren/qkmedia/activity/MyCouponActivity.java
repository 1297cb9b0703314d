/*
 * Loads the signed-in user's coupons and shows exactly one of four views at a time: waiting,
 * error, empty or the list. startInitLogic checks the network and login state. It then either
 * downloads the food list through FoodManager on a pool thread or, when FoodManager already holds
 * coupons, goes straight to the coupon query. Background tasks report back only by posting to
 * mHandler, and handleMessage on the main thread chains the steps: a successful download starts
 * the query, and the query's coupon infos are matched to Coupon objects and bound to the list.
 * Every failure path ends on the error view, and tapping the error or empty view reruns the whole
 * sequence.
 */
package com.pelneren.qkmedia.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.qkmedia.base.BaseActivity;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.Coupon;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.response.BaseResponse;
import com.pelneren.qkmedia.protocol.response.ResponseQueryMyCoupon;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.FoodManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.view.GloablDialog;
import com.pelneren.qkmedia.view.MyToast;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseActivity {
    private final static String mod = "log_coupon";

    // 我的优惠券空view
    @ViewInject(id = R.id.mycoupon_waiting)
    View couponWaiting;
    @ViewInject(click = "onClick", id = R.id.mycoupon_empty_root)
    RelativeLayout couponEmpty;
    @ViewInject(click = "onClick", id = R.id.mycoupon_error_root)
    RelativeLayout couponError;

    @ViewInject(click = "onClick", id = R.id.mycoupon_title_back_btn)
    ImageView couponBackBtn;

    // 我的优惠券列表
    @ViewInject(id = R.id.mycoupon_list)
    ListView couponList;
    CouponAdapter couponAdapter;

    Future<?> downloadDbTask = null;
    Future<?> getCouponInfoTask = null;
    /**
     * The what codes 0 to 3 mirror the download outcomes, where 0 covers both an unmatched status
     * and a null status. Codes 4 to 6 belong to the coupon query and list binding; all seven must
     * stay distinct because handleMessage dispatches on them.
     */
    private static final int WHAT_DB_DL_UNKNOWN = 0;
    private static final int WHAT_DB_DL_SUCCESS = 1;
    private static final int WHAT_DB_DL_ERROR = 2;
    private static final int WHAT_DB_DL_RESNOTFOUND = 3;

    private final static int QUERY_MY_COUPON_FAILED = 4;
    private final static int QUERY_MY_COUPON_SUCCESS = 5;
    private final static int SET_LIST_FINISH = 6;

    // data
    ArrayList<ResponseQueryMyCoupon.ResponseCouponInfo> couponInfos;
    /**
     * Built from couponInfos by FoodManager and read directly by CouponAdapter, so it must be set
     * before the adapter is attached.
     */
    ArrayList<Coupon> coupons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mycoupon_fragment);
        // couponWaiting is dereferenced right after this call, so the injected views must already
        // be bound once super.onCreate returns.
        super.onCreate(savedInstanceState);
        ((TextView) couponWaiting.findViewById(R.id.resource_watting_text)).setText("正在获取优惠券信息……");
        startInitLogic();
    }

    /**
     * Runs on first creation and again on each retry tap. It always shows the waiting view first,
     * so a retry leaves the error or empty view straight away.
     */
    private void startInitLogic() {
        showWaiting();
        if(NetworkManager.getInstance().isLinked())  {
			if (AccountManager.getInstance().getLoginState() == AccountManager.LoginState.LOGIN) {
				// A cached coupon set skips the download: posting WHAT_DB_DL_SUCCESS directly
				// sends control through the same handler branch a finished download would take.
				if (FoodManager.getInstance().isCouponsEmpty() == true) {
					downloadDb();
				} else {
					mHandler.sendEmptyMessage(WHAT_DB_DL_SUCCESS);
				}
			} else {
				Logger.i(TAG, "log_account", "not login");
				showError();
			}
        } else{
        	Logger.i(TAG, "log_net_connect", "network not link");
    		showError();
        }
    }

	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        // Every download outcome other than success, including a null status, is shown the same
        // way, as the error view.
        case WHAT_DB_DL_UNKNOWN:
        case WHAT_DB_DL_ERROR:
        case WHAT_DB_DL_RESNOTFOUND:
            Logger.i(TAG, mod, "handle downloadDb err");
            showError();
            break;
        case WHAT_DB_DL_SUCCESS:
            Logger.i(TAG, mod, "handle downloadDb succ");
            getCouponResponse();
            break;
        case QUERY_MY_COUPON_FAILED:
            Logger.i(TAG, mod, "handle query fail");
            showError();   //这里，有可能查询失败
            break;
        case QUERY_MY_COUPON_SUCCESS:
            Logger.i(TAG, mod, "handle query succ");
            // The instanceof check cannot confirm the element type, so the cast is unchecked. If
            // obj is not an ArrayList, couponInfos keeps its previous value and nothing is
            // rebound.
            if (msg.obj != null && msg.obj instanceof ArrayList<?>) {
                try {
                    couponInfos = (ArrayList<ResponseQueryMyCoupon.ResponseCouponInfo>) msg.obj;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (couponInfos != null) {
                    coupons = FoodManager.getInstance().getCouponListById(couponInfos);
                    setcouponList(coupons);
                }
            }
        // The success case has no break, so after binding it also runs this case, which only logs.
        case SET_LIST_FINISH:
            Logger.i(TAG, mod, "handle list finish");
            break;
        default:
            break;
        }
    }

    /**
     * Called from the query's pool thread, so the body is posted with runOnUiThread because it may
     * show a toast or dialog. Error 5 shows a busy toast. Error 52 shows the session-error dialog,
     * logs the account out and resets the network auth state machine. Codes 1, 3, 4 and 80 are
     * only logged, and any other code does nothing here. The caller posts QUERY_MY_COUPON_FAILED
     * separately, so the error view appears in every case.
     */
    private void processResponseError(final BaseResponse response){
        try {
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    if (response != null) {
                        if (response.isSuccess() == false) {
                            if (response.error == 1) {
                                Logger.e(TAG, mod, "未知错误");
                            } else if (response.error == 80) {
                                Logger.e(TAG, mod, "服务器繁忙");
                            }else if (response.error == 4) {
                                Logger.e(TAG, mod, "服务器数据库错误");
                            }else if (response.error == 3) {
                                Logger.e(TAG, mod, "参数错误");
                            }else if (response.error == 55) {
                                Logger.e(TAG, mod, "当前服务不可用");
                            }else if (response.error == 5) {
                                Logger.e(TAG, mod, "过于频繁");
                                MyToast.getToast(MyCouponActivity.this, MyCouponActivity.this.getString(R.string.str_error_system_busy)).show();
                            }else if (response.error == 52){
                            	GloablDialog.showSessionErrorDialog(MyCouponActivity.this);
								AccountManager.getInstance().logout();
								NetworkManager.getInstance().resetAuthStateMachine();
						   }
                        }
                    }
                }
                
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.mycoupon_title_back_btn:
            Logger.i(TAG, mod, "onclick back");
            finish();
            break;
        // The error and empty views both act as retry buttons.
        case R.id.mycoupon_error_root:
        case R.id.mycoupon_empty_root:
            Logger.i(TAG, mod, "onclick error");
            startInitLogic();
            break;
        default:
            break;
        }
    }

    private void downloadDb() {
        Logger.i(TAG, mod, "downloadDb start");
        // The Future is kept so onDestroy can cancel it. statusCode is a field of the Runnable so
        // the finally block can still read it after an interrupt.
        downloadDbTask = ThreadPool.getInstance().submitTask(new Runnable() {
            FoodManager.DownloadStatusCode statusCode = null;

            public void run() {
                Logger.i(TAG, mod, "downloadDb run");
                try {
                    statusCode = FoodManager.getInstance().requestFoodListSync();
                } catch (InterruptedException e) {
                    Logger.i(TAG, mod, "downloadDb exception");
                    e.printStackTrace();
                } finally {
                    Logger.i(TAG, mod, "downloadDb finally");
                    if (mHandler != null) {
                        if (statusCode != null) {
                            switch (statusCode) {
                            case success:
                                Logger.i(TAG, mod, "downloadDb success");
                                mHandler.sendEmptyMessage(WHAT_DB_DL_SUCCESS);
                                break;
                            case error:
                                Logger.i(TAG, mod, "downloadDb error");
                                mHandler.sendEmptyMessage(WHAT_DB_DL_ERROR);
                                break;
                            case resNotFound:
                                Logger.i(TAG, mod, "downloadDb resnotfound");
                                mHandler.sendEmptyMessage(WHAT_DB_DL_RESNOTFOUND);
                                break;
                            default:
                                Logger.i(TAG, mod, "downloadDb unknown");
                                mHandler.sendEmptyMessage(WHAT_DB_DL_UNKNOWN);
                                break;
                            }
                        } else {
                            Logger.i(TAG, mod, "downloadDb unknown");
                            mHandler.sendEmptyMessage(WHAT_DB_DL_UNKNOWN);
                        }
                    }
                }
                Logger.i(TAG, mod, "downloadDb end");
            }
        });
    }

    private void getCouponResponse() {
        Logger.i(TAG, mod, "getcouponres start");
        // The query runs on a pool thread, and its outcome reaches the UI only through
        // QUERY_MY_COUPON_SUCCESS or QUERY_MY_COUPON_FAILED.
        getCouponInfoTask = ThreadPool.getInstance().submitTask(new Runnable() {
            public void run() {
                Logger.i(TAG, mod, "getcouponres run");
                ResponseQueryMyCoupon res = null;
                try {
                    res = ProtocolManager.getInstance().queryMyCoupon(AccountManager.getInstance().getSessionByte(), 0, 3,
                            0, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A thrown exception leaves res null and is treated like any failed query.
                if (res != null) {
                    if (res.isSuccess()) {
                        Logger.i(TAG, mod, "querymycoupon issuccess");
                        ArrayList<ResponseQueryMyCoupon.ResponseCouponInfo> couponInfos = res.couponInfos;
                        // A successful response with a null couponInfos list posts no message at
                        // all, so the waiting view stays on screen.
                        if (couponInfos != null) {
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.obj = couponInfos;
                                msg.what = QUERY_MY_COUPON_SUCCESS;
                                mHandler.sendMessage(msg);
                            }
                            Logger.i(TAG, mod, "getcouponres succese");
                        }
                    } else {
                        Logger.i(TAG, mod, "querymycoupon is not success");
                        processResponseError(res);
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(QUERY_MY_COUPON_FAILED);
                        }
                    }
                } else {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(QUERY_MY_COUPON_FAILED);
                    }
                    Logger.i(TAG, mod, "getcouponres fail");
                }

            }
        });
    }

    /**
     * The adapter reads the coupons field rather than this parameter; the only caller passes that
     * same field. A null or empty list shows the empty view instead of an adapter.
     */
    private void setcouponList(ArrayList<Coupon> coupon) {
        Logger.i(TAG, mod, "setlist start");
        if (coupon != null && coupon.size() != 0) {
            couponAdapter = new CouponAdapter();
            couponList.setAdapter(couponAdapter);
            couponAdapter.notifyDataSetChanged();
            showList();
        } else {
            showEmpty();
        }
        // SET_LIST_FINISH is handled only by logging.
        mHandler.sendEmptyMessage(SET_LIST_FINISH);
        Logger.i(TAG, mod, "setlist end");
    }

    /**
     * Each of the four show methods sets exactly one of the empty, waiting, error and list views
     * to visible and hides the other three.
     */
    private void showEmpty() {
        Logger.i(TAG, mod, "showempty start");
        couponEmpty.setVisibility(View.VISIBLE);
        couponWaiting.setVisibility(View.GONE);
        couponError.setVisibility(View.GONE);
        couponList.setVisibility(View.GONE);
        Logger.i(TAG, mod, "showempty over");
    }

    private void showError() {
        Logger.i(TAG, mod, "showerror start");
        couponEmpty.setVisibility(View.GONE);
        couponWaiting.setVisibility(View.GONE);
        couponError.setVisibility(View.VISIBLE);
        couponList.setVisibility(View.GONE);
        Logger.i(TAG, mod, "showerror over");
    }

    private void showList() {
        Logger.i(TAG, mod, "showlist start");
        couponEmpty.setVisibility(View.GONE);
        couponWaiting.setVisibility(View.GONE);
        couponError.setVisibility(View.GONE);
        couponList.setVisibility(View.VISIBLE);
        Logger.i(TAG, mod, "showlist over");
    }

    private void showWaiting() {
        Logger.i(TAG, mod, "showempty start");
        couponEmpty.setVisibility(View.GONE);
        couponWaiting.setVisibility(View.VISIBLE);
        couponError.setVisibility(View.GONE);
        couponList.setVisibility(View.GONE);
        Logger.i(TAG, mod, "showempty over");
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "log_lifecycle_time", "destroy");
        super.onDestroy();
        // cancel(true) interrupts a running task. The download task's finally block may then still
        // post a message to mHandler after destruction.
        if (downloadDbTask != null) {
            downloadDbTask.cancel(true);
            downloadDbTask = null;
        }
        if (getCouponInfoTask != null) {
            getCouponInfoTask.cancel(true);
            getCouponInfoTask = null;
        }
        Logger.i(TAG, "log_lifecycle_time", "destroy end");
    }

    /**
     * 优惠券展示适配器
     */
    class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the activity's coupons field, which setcouponList checks is non-null and
            // non-empty before creating this adapter.
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Coupon a_coupon = coupons.get(position);
            CouponHolder holder;
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // holder is stored in the view's tag for reuse.
            if (convertView == null) {
                convertView = View.inflate(MyCouponActivity.this, R.layout.coupon_list_item, null);
                holder = new CouponHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CouponHolder) convertView.getTag();
            }
            // Type 1 divides the price by 10.0 and drops trailing zeros and then a bare dot. For
            // example, 85 becomes "8.5", 80 becomes "8.0", then "8.", then "8", and 1000 becomes
            // "100.0", then "100.", then "100". The percent label is shown and the symbol is
            // hidden.
            if (a_coupon.getType() == 1) {// 优惠券折扣信息
                holder.symbol.setVisibility(View.GONE);// 左边显示的金币符号
                String price = String.valueOf(a_coupon.getPrice() / 10.0);
                 if(price.indexOf(".") >0){
                     price = price.replaceAll("0+?$", "");      //去掉后面无用的零
                     price = price.replaceAll("[.]$", "");      //如小数点后面全是零则去掉小数点
                 }
                holder.price.setText(price);

                holder.percent.setVisibility(View.VISIBLE);
            } else if (a_coupon.getType() == 2) {// 现金信息
                holder.symbol.setVisibility(View.VISIBLE);

                holder.price.setText(new StringBuilder().append(a_coupon.getPrice() / 100));
                holder.percent.setVisibility(View.GONE);
            } else {
                // Any other type shows the raw price and leaves the symbol and percent visibility
                // as they were.
                Logger.e(TAG, "tag_coupon", "coupon type error");
                holder.price.setText(String.valueOf(a_coupon.getPrice()));
            }
            holder.name.setText(a_coupon.getName());
            holder.rule.setText(a_coupon.getRule());
            holder.date.setText(a_coupon.getExpire());
            // Coupons without server info show the placeholder code "0000000000" and keep whatever
            // icon and shade the recycled row already had.
            if(a_coupon.couponInfo != null){
                holder.id.setText(""+a_coupon.couponInfo.couponCode);

                // Status 1 gets orange code text, the bu_sale background and a hidden shade.
                // Statuses 2 and 3 get grey text, the bg_sale_fail background and a visible shade
                // image, bg_fail_used for 2 and bg_fail for 3. Any other status leaves the row's
                // previous styling unchanged.
                switch(a_coupon.couponInfo.status){
                case 1:
                    holder.id.setTextColor(Color.rgb(255, 128, 0));
                    holder.icon.setBackgroundResource(R.drawable.bu_sale);
                    holder.shade.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.id.setTextColor(Color.rgb(139, 139, 139));
                    holder.icon.setBackgroundResource(R.drawable.bg_sale_fail);
                    holder.shade.setImageResource(R.drawable.bg_fail_used);
                    holder.shade.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.id.setTextColor(Color.rgb(139, 139, 139));
                    holder.icon.setBackgroundResource(R.drawable.bg_sale_fail);
                    holder.shade.setImageResource(R.drawable.bg_fail);
                    holder.shade.setVisibility(View.VISIBLE);
                    break;
                }
            }else{
                holder.id.setText("0000000000");
            }
            return convertView;
        }
    }

    /**
     * Holds the row's injected child views so getView can restyle a recycled row without looking
     * them up again.
     */
    class CouponHolder extends BaseHolder {

        @ViewInject(id = R.id.mycoupon_list_item_code_number)
        TextView id;
        @ViewInject(id = R.id.mycoupon_list_item_period_date)
        TextView date;
        @ViewInject(id = R.id.mycoupon_list_item_name)
        TextView name;
        @ViewInject(id = R.id.mycoupon_list_item_price)
        TextView rule;
        @ViewInject(id = R.id.mycoupon_list_item_icon_text_percent)
        TextView percent;
        @ViewInject(id = R.id.mycoupon_list_item_icon_text_right)
        TextView price;
        @ViewInject(id = R.id.mycoupon_list_item_icon_text_left)
        TextView symbol;
        @ViewInject(id = R.id.mycoupon_list_item_icon_shade)
        ImageView shade;
        @ViewInject(id = R.id.mycoupon_list_item_icon)
        RelativeLayout icon;

        public CouponHolder(View view) {
            super(view);
        }
    }
}
