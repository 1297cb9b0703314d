/*
 * Shows the user's own page: avatar, nickname, attention, fans and favorite counts, red points for
 * new attention and fans, and entries to related screens. onResume calls refreshPage, which fills
 * the page from MyApplication's cached data and, for a logged-in user, starts an info request
 * whose result arrives through the EventBus subscriber tagged "usrinfo". The "logout" and
 * "getUpdate" events reset the page and set the red points. The host activity must implement
 * MineFragmentBackBtnListener, because onAttach casts it. When isNewUser is true, the click
 * handlers open LoginActivity with request code 999 and set isGotoLogin so that the next resume
 * skips one refresh.
 */
package com.pelneren.xunwei.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.android.async.TaskExecutor;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.exception.handler.HttpExceptionHandler;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.base.BaseFragment;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.ImageLoaderHelpers;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.activity.AccountSettingActivity;
import com.pelneren.xunwei.activity.LoginActivity;
import com.pelneren.xunwei.activity.MyAttentionActivity;
import com.pelneren.xunwei.activity.MyFansActivity;
import com.pelneren.xunwei.activity.MyFavoriteActivity;
import com.pelneren.xunwei.activity.MyHistoryActivity;
import com.pelneren.xunwei.activity.MyOrderActivity;
import com.pelneren.xunwei.constant.MyPreference;
import com.pelneren.xunwei.data.User;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.request.RequestTask;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.protocol.response.Update;
import com.pelneren.xunwei.view.CircleImageView;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.GloablDialog;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 我的界面
 *
 *    class desc: 点击事件向activity回调，通过{@link MineFragmentBackBtnListener}接口
 */
public class MineFragment extends BaseFragment {
	private static final String MOD = "log_mineFragment";
	/**
	 * True between onResume and onPause; getMyInfoBack reports request errors only while it is
	 * set.
	 */
	boolean isThisVisible = false;

	@ViewInject(R.id.fragment_mine_header_attention_red_point)
	FontTextView attentionRed;

	@ViewInject(R.id.fragment_mine_header_fans_red_point)
	FontTextView fansRed;

	@ViewInject(R.id.fragment_mine_header_favorite_value)
	FontTextView favoriteValue;

	@ViewInject(R.id.fragment_mine_header_attention_value)
	FontTextView attentionValue;

	@ViewInject(R.id.fragment_mine_header_fans_value)
	FontTextView fansValue;

	@ViewInject(R.id.fragment_mine_header_headimg)
	CircleImageView headImg;

	@ViewInject(R.id.fragment_mine_header_headtext)
	FontTextView headText;

	@ViewInject(R.id.fragment_mine_header_unlogin_headtext)
	FontTextView unLoginHeadText;

	@ViewInject(R.id.fragment_mine_unlogin_btn)
	RelativeLayout unLoginBtn;
	/**
	 * Kept so that the logout dialog can cancel an unfinished info request.
	 */
	RequestTask<ResponseUserInfo> getMyInfoTask;
	/**
	 * Set to the host activity in onAttach and cleared in onDetach, so it is valid only while the
	 * fragment is attached.
	 */
	MineFragmentBackBtnListener mineFragmentBackBtnListener;
	/**
	 * Set when a click opens LoginActivity; onResume and onActivityResult with code 999 both clear
	 * it.
	 */
	boolean isGotoLogin = false;

	/**
	 * Callbacks the host activity must provide: closing this page, reacting to a logout, and being
	 * told that fresh user info has arrived.
	 */
	public interface MineFragmentBackBtnListener {
		public void onBackBtnClick();

		public void onUnLogin();
		
		public  void  onRefreshHead();
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.fragment_mine;
	}
	
	@Override
	public void onViewInited(View rootView) {
		// Shows the cached avatar before any network data arrives; a photo value of 0 or less
		// counts as no photo and uses the default background.
		User user=MyApplication.getInstance().getUser_2();
		if(user!=null&&user.photo>0){
			String url=ProtocolHelper.getPhotoUrl(user.uid, user.photo);
			Logger.i(TAG, "displayHead", "mineFragment firstShowHead "+url);
			ImageLoader.getInstance().displayImage(url, headImg, ImageLoaderHelpers.dio);
		}else{
			headImg.setImageResource(R.mipmap.bg_photo);
		}

	}

	/**
	 * For a logged-in user, this shows the cached nickname and counts at once and then asks for
	 * fresh info, which getMyInfoBack receives. For a new user, it shows "-" placeholders, the
	 * not-logged-in text and hides the logout button.
	 */
	private void refreshPage() {
		Logger.i(TAG, MOD, "refreshPage start");
		if (!MyApplication.getInstance().isNewUser()) {
			Logger.i(TAG, MOD, "refreshPage: is not new user");
			headText.setText(MyApplication.getInstance().getUser_2().nick);

			unLoginHeadText.setVisibility(View.GONE);

			// The counts are filled only when a cached response exists; otherwise the earlier
			// texts stay until getMyInfoBack replaces them.
			if ( MyApplication.getInstance().getResponseUserInfo() != null) {
				attentionValue.setText(""
						+ MyApplication.getInstance().getResponseUserInfo().attention);

				fansValue.setText(
						"" + MyApplication.getInstance().getResponseUserInfo().fans);

				favoriteValue.setText(""
						+ MyApplication.getInstance().getResponseUserInfo().favorite);
			}
			headText.setVisibility(View.VISIBLE);
			// The tag "usrinfo" must match the @Subscriber tag on getMyInfoBack, or the result is
			// never delivered to this page.
			getMyInfoTask = ProtocolManager.getInstance().getMyInfo(MyPreference.getIsFourceUpdate(getActivity()),
					"usrinfo");
			// A new ordered executor is created for each refresh and runs just this one task.
			TaskExecutor.newOrderedExecutor().put(getMyInfoTask).start();
		} else {
			Logger.i(TAG, MOD, "refreshPage: is new user");
			headImg.setImageResource(R.mipmap.bg_photo);
			unLoginHeadText.setVisibility(View.VISIBLE);
			headText.setVisibility(View.GONE);

			attentionValue.setText("-");
			fansValue.setText("-");
			favoriteValue.setText("-");
			unLoginBtn.setVisibility(View.GONE);

		}

	}

	/**
	 * Runs on the main thread for responses tagged "usrinfo". The logout button is shown again for
	 * any response, including failures. Errors are handled only while the page is visible; for
	 * example, a 403 status first goes through handleHttpException for logging and then to
	 * handleTokenError. On success, the avatar, nickname and counts are taken from this response
	 * rather than the cache.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "usrinfo")
	private void getMyInfoBack(Response<ResponseUserInfo> response) {
		Logger.i(TAG,MOD, "getMyInfoBack");
		unLoginBtn.setVisibility(View.VISIBLE);

		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "getDataSourceBack Exception");

				if (isThisVisible) {
					handleHttpException(response.getException());
					if (response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403) {
						handleTokenError();
					}
				}

			} else {
				ResponseUserInfo rResponseUserInfo = response.getResult();

				if (rResponseUserInfo.isSucess()) {//成功
					Logger.i(TAG,MOD, "getMyInfoBack is success "+rResponseUserInfo.toString());
					// The host is notified before this page updates its own head image.
					mineFragmentBackBtnListener.onRefreshHead();

					// Unlike onViewInited and refreshPage, the no-photo case here uses bg_nohead
					// instead of bg_photo.
					if(rResponseUserInfo.user.photo>0){
						String url=ProtocolHelper.getPhotoUrl(rResponseUserInfo.user.uid, rResponseUserInfo.user.photo);
						Logger.i(TAG, "displayHead", "mineFragment getMyInfoBackShowHead "+url);
						ImageLoader.getInstance().displayImage(url, headImg,ImageLoaderHelpers.dio);
					}else{
						headImg.setImageResource(R.mipmap.bg_nohead);
					}
					headText.setText(rResponseUserInfo.user.nick);

					unLoginHeadText.setVisibility(View.GONE);
					headText.setVisibility(View.VISIBLE);

					attentionValue.setText("" + rResponseUserInfo.attention);

					fansValue.setText("" + rResponseUserInfo.fans);

					favoriteValue.setText("" + rResponseUserInfo.favorite);
				} else {//非成功
					
					// A non-success result only logs its error code; the page keeps what
					// refreshPage showed.
					Logger.i(TAG,MOD, "getMyInfoBack is not success errorcode is "+rResponseUserInfo.error);
					
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause(); 
		// Clearing the flag stops error handling for responses that arrive while the page is
		// paused.
		isThisVisible = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.i(TAG, MOD, "onResume start with isGotoLogin = " + isGotoLogin);
		isThisVisible = true;

		// 刷新界面
		if (!isGotoLogin) {
			// This is skipped once, right after a click has opened the login screen; the flag is
			// cleared on the next line either way, so the following resume refreshes again.
			refreshPage();
		}
		isGotoLogin = false;
		// Red points are restored from preferences on each resume. moveToAttention, moveToFans and
		// tokenOverdueBack store false for them.
		if (MyPreference.getIsAttentionRed(getActivity())) {
			attentionRed.setVisibility(View.VISIBLE);
		} else {
			attentionRed.setVisibility(View.GONE);
		}
		if (MyPreference.getIsFansRed(getActivity())) {
			fansRed.setVisibility(View.VISIBLE);
		} else {
			fansRed.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// MineFragmentBackBtnListener.
		mineFragmentBackBtnListener = (MineFragmentBackBtnListener) getActivity();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mineFragmentBackBtnListener = null;
	}

	@OnClick(R.id.fragment_mine_unlogin_btn)
	public void unLoginBtnClick(View v) {
		// The logout steps run only in the OK listener.
		GloablDialog.showStandardDialog(getActivity(), "提示",
				"确认退出？", "退出", "取消", new GloablDialog.OnOkListner() {

					@Override
					public void onClick() {
						//用于取消获取我的页面信息的方法
						if (getMyInfoTask != null) {
							// Stops a pending info request for this user before the user data is
							// removed.
							getMyInfoTask.cancel(true);
						}
						MyApplication.getInstance().removeUser();
					}
				}, null);

	}

	  /**
	   * The body is empty. Registering a click on the root makes it consume taps, so they do not
	   * reach views behind this page.
	   */
	  @OnClick(R.id.fragment_mine_root)
      public  void PreventClickLeak(View v){
		  
	  }
	
	@OnClick(R.id.fragment_mine_closeImg)
	public void close(View v) {
		mineFragmentBackBtnListener.onBackBtnClick();
	}

	@OnClick({ R.id.fragment_mine_header_unlogin_headtext,
			R.id.fragment_mine_header_headimg,
			R.id.fragment_mine_header_fans_name })
	public void moveToUserSetting(View view) {
		// Every entry below follows the same rule: when isNewUser is true, it sets isGotoLogin and
		// opens LoginActivity for result with code 999; otherwise it opens its target screen.
		if (MyApplication.getInstance().isNewUser()) {
			isGotoLogin = true;
			getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 999);
		} else {
			getActivity().startActivity(new Intent(getActivity(), AccountSettingActivity.class));
		}
	}

	// 我的关注
	@OnClick(R.id.fragment_mine_header_attention_rl)
	public void moveToAttention(View view) {
		if (MyApplication.getInstance().isNewUser()) {
			isGotoLogin = true;
			getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 999);
		} else {
			// Opening the attention list clears the stored red point; the visible point is updated
			// from it on the next resume.
			MyPreference.saveIsAttentionRed(getActivity(), false);
			Intent intent = new Intent(getActivity(), MyAttentionActivity.class);
			// The count is passed only once the cached user info is present.
			if (MyApplication.getInstance().getResponseUserInfo() != null) {
				intent.putExtra("count", MyApplication.getInstance().getResponseUserInfo().attention);
			}
			getActivity().startActivity(intent);
		}

	}

	// 我的收藏
	@OnClick(R.id.fragment_mine_header_favorite_rl)
	public void moveToFavorite(View view) {
		if (MyApplication.getInstance().isNewUser()) {
			isGotoLogin = true;
			getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 999);
		} else {
			Intent intent=new Intent(getActivity(), MyFavoriteActivity.class);
			// The favorite count is passed under the same "count" key that the attention and fans
			// screens receive.
			if (MyApplication.getInstance().getResponseUserInfo() != null) {
				intent.putExtra("count", MyApplication.getInstance().getResponseUserInfo().favorite);
			}
			getActivity().startActivity(intent);
		}
	}

      //浏览历史
	@OnClick(R.id.fragment_mine_histroy_btn)
	public void moveToHistory(View view) {
		if (MyApplication.getInstance().isNewUser()) {
			isGotoLogin = true;
			getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 999);
		} else {
			Intent intent = new Intent(getActivity(), MyHistoryActivity.class);
			getActivity().startActivity(new Intent(getActivity(), MyHistoryActivity.class));
		}

	}

	// 我的粉丝
	@OnClick(R.id.fragment_mine_header_fans_rl)
	public void moveToFans(View view) {
		if (MyApplication.getInstance().isNewUser()) {
			isGotoLogin = true;
			getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 999);
		} else {
			// Like attention, opening the fans list clears its stored red point.
			MyPreference.saveIsFansRed(getActivity(), false);
			
			Intent intent=new Intent(getActivity(), MyFansActivity.class);
			if (MyApplication.getInstance().getResponseUserInfo() != null) {
				intent.putExtra("count", MyApplication.getInstance().getResponseUserInfo().fans);
			}
			getActivity().startActivity(intent);
		}
	}

	
	//我的订单
	@OnClick(R.id.fragment_mine_order_btn)
	public void moveToOrder(View view) {
		if (MyApplication.getInstance().isNewUser()) {
			isGotoLogin = true;
			getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 999);
		} else {
			Intent intent = new Intent(getActivity(), MyOrderActivity.class);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are ignored.
		if (requestCode == 999) {
			isGotoLogin = false;
		}
	}

	// 处理http异常
	@Override
	protected void handleHttpException(HttpException exception) {
		// Every exception kind is only logged under MOD; no message is shown to the user, and
		// unlisted types reach the default branches and do nothing.
		new HttpExceptionHandler() {
			@Override
			protected void onClientException(HttpClientException e, ClientException type) {
				switch (e.getExceptionType()) {
				case UrlIsNull:
					Logger.i(TAG, MOD, "onClientException: url is null");
					break;
				case ContextNeeded:
					Logger.i(TAG, MOD, "onClientException: context needed");
					break;
				case PermissionDenied:
					Logger.i(TAG, MOD, "onClientException: permission denied");
					break;
				case SomeOtherException:
					Logger.i(TAG, MOD, "onClientException: some other exception");
					break;
				default:
					break;
				}
			}

			@Override
			protected void onNetException(HttpNetException e, NetException type) {
				switch (e.getExceptionType()) {
				case NetworkNotAvilable:
					Logger.i(TAG, MOD, "onNetException: network not available");
					break;
				case NetworkUnstable:
					Logger.i(TAG, MOD, "onNetException: network unstable");
					break;
				case NetworkDisabled:
					Logger.i(TAG, MOD, "onNetException: network disabled");
					break;
				default:
					break;
				}
			}

			@Override
			protected void onServerException(HttpServerException e, ServerException type, HttpStatus ret) {
				switch (e.getExceptionType()) {
				case ServerInnerError:
					Logger.i(TAG, MOD, "onServerException: server inner error");
					break;
				case ServerRejectClient:
					Logger.i(TAG, MOD, "onServerException: server reject client");
					break;
				case RedirectTooMuch:
					Logger.i(TAG, MOD, "onServerException: redirect too much");
					break;
				default:
					break;
				}
			}
		}.handleException(exception);
	}

	// token过期
	@Subscriber(mode = ThreadMode.MAIN, tag = "logout")
	private void tokenOverdueBack(Object o) {
		// Handles "logout" events: clears the stored and shown red points, notifies the host
		// through onUnLogin, and then lets refreshPage redraw for whatever state MyApplication now
		// reports.
		Logger.i(TAG, MOD, "tokenOverdueBack");
		MyPreference.saveIsAttentionRed(getActivity(), false);
		MyPreference.saveIsFansRed(getActivity(), false);

		attentionRed.setVisibility(View.GONE);
		fansRed.setVisibility(View.GONE);
		mineFragmentBackBtnListener.onUnLogin();
		
		refreshPage();
	}

	// 获取红点
	@Subscriber(mode = ThreadMode.MAIN, tag = "getUpdate")
	private void getUpdateBack(Response<Update> response) {
		// A red point is shown only when its value is exactly 1; any other value hides it. These
		// values are not saved to preferences here, so the next onResume shows the stored values
		// again.
		Logger.i(TAG, MOD, "getUpdateBack start");
		if (response.getException() != null) {
			Logger.i(TAG, MOD, "getUpdateBack Exception");
			return;
		}
		Update result = response.getResult();
		if (result.isSucess()) {
			Logger.i(TAG, MOD, "attention:" + result.attention + " fans" + result.fans);
			if (result.attention == 1) {
				attentionRed.setVisibility(View.VISIBLE);
			} else {
				attentionRed.setVisibility(View.GONE);
			}
			if (result.fans == 1) {
				fansRed.setVisibility(View.VISIBLE);
			} else {
				fansRed.setVisibility(View.GONE);
			}

		} else {
			Logger.i(TAG, MOD, "result is not success.error code is " + result.error);
		}
	}
}
