/*
 * Shows a share panel over a blurred screenshot and posts the Share parcel from the intent to
 * WEIXIN, WEIXIN_CIRCLE, QQ or SINA through the Umeng social service. onCreate registers the
 * platform handlers and the per-platform content, then waits for the first layout pass before
 * posting a "blur" event. applyBlur handles that event by blurring the static mScreenshot off the
 * UI thread, then slides the panel in. A platform button runs performShare, which may first call
 * applyNetTemp on a pooled thread before posting on the UI thread. A cancel from the progress
 * dialog sets isCancelShare and interrupts that task.
 */
package com.pelneren.xunwei.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.ImageBlur;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.StateMachine;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.xunwei.data.Share;
import com.pelneren.xunwei.manager.ClientManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.concurrent.Future;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 分享界面
 *
 */
@ContentView(R.layout.activity_share)
public class CustomShareActivity extends BaseActivity{

	/**
	 * 分享内容的extra键
	 */
	public static final String EXTRA_SHARE = "share";
	
	/**
	 *  用于高斯模糊的屏幕截图
	 */
	public static Bitmap mScreenshot = null;
	
	/**
	 * Shows the blurred screenshot set in blur(). A tap on it is routed through onClick to
	 * cancelShare, like the cancel button.
	 */
	@ViewInject(R.id.share_blur_image)
	ImageView blurImageview;
	
	/**
	 * Panel holding the platform buttons. blur() slides it up from below, and cancelShare slides
	 * it back down by its measured height plus 20.
	 */
	@ViewInject(R.id.share_view)
	View shareView;
	
	/**
	 * 分享sdk控制器
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	/**
	 * 判断是否取消了分享,如果取消了,则不会继续跳转
	 */
	boolean isCancelShare = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fades in over the previous screen instead of using the default activity transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		if(actionBar!=null)
			actionBar.hide();
		
		// Platform handlers and share content are configured on mController here, before the panel
		// is animated in.
		init();

		// The blur waits for the first global layout so that shareView has a measured height when
		// blur() computes its slide-in offset.
		ViewTreeObserver vto = blurImageview.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// The listener is removed on its first call, so the blur event is posted only
				// once. The removal method has a different name below API 16.
				if(Build.VERSION.SDK_INT<16)
					blurImageview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				else
					blurImageview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Handled by applyBlur, which subscribes to the "blur" tag. The posted object
				// itself is ignored.
				EventBus.getDefault().post(new Object(), "blur");
			}
		});
	}
	
	
	/**
	 * 取消了分享
	 */
	private void cancelShare(){
		// Moves the panel down by its measured height plus 20 so it ends below its own bottom
		// edge. For example, a 300 px panel moves 320 px.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, shareView.getMeasuredHeight()+20);
		ta.setDuration(400);
		// Keeps the panel at its end position until finish() runs in the end callback, so it does
		// not jump back into view.
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The activity closes only after the slide-out ends, and then fades out the same
				// way it faded in.
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		});
		shareView.setAnimation(ta);
		shareView.startAnimation(ta);		
	}
	
	@OnClick({R.id.share_btn_weixin,R.id.share_btn_frends,
		R.id.share_btn_qq,R.id.share_btn_sina,
		R.id.share_blur_image,R.id.share_btn_cancel})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.share_blur_image:
		case R.id.share_btn_cancel:
			// Disabling the tapped view stops a second tap from starting another slide-out.
			v.setEnabled(false);
			cancelShare();
			break;
		case R.id.share_btn_weixin:
			performShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.share_btn_frends:
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.share_btn_qq:
			performShare(SHARE_MEDIA.QQ);
			break;
		case R.id.share_btn_sina:
			performShare(SHARE_MEDIA.SINA);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Future of the pooled task started by performShare. The dialog's cancel listener uses it to
	 * interrupt that task, then sets it back to null.
	 */
	Future<?> openTempNetTask;
	/**
	 * 执行了分享动作
	 */
	private void performShare(final SHARE_MEDIA shareMedia){
		// Resets the state left by an earlier attempt, so a cancelled share does not block the
		// next one.
		openTempNetTask = null;
		isCancelShare = false;

		// The dialog is cancelable. Cancelling it sets isCancelShare and interrupts the pending
		// task with cancel(true).
		showProgressDialog("正在跳转",true,new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				isCancelShare = true;
				if(openTempNetTask!=null){
					openTempNetTask.cancel(true);
					openTempNetTask=null;
				}
			}
		});
		//直接去重新打开临时网络进行分享
		openTempNetTask = ThreadPool.getInstance().submitTask(new Runnable() {
			
			@Override
			public void run() {
				// applyNetTemp is requested only when isDifiNetwork is true and the state machine
				// is not AUTHED. A failure is only logged, and the share still goes ahead.
				if(NetworkManager.getInstance().isDifiNetwork()
						&&NetworkManager.getInstance().getCurrentStateMachine()
						!=StateMachine.AUTHED){
					//如果是difi网络且未认证
					//就先申请临时网络
					try {
						ProtocolManager.getInstance().applyNetTemp();
						Logger.d(TAG, "", "share apply difi network temp ");
					} catch (Exception e) {
						Logger.e(TAG,"","share apply difi network temp fial");
						e.printStackTrace();
					}
				}
				
				// Checked after the network step, so a cancel made while applyNetTemp runs keeps
				// the platform from being opened.
				if(isCancelShare==false){
					//在这里平台就已经跳转了
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// Runs on the UI thread and hands the result to mSnsPostListener.
								// The progress dialog is closed right after postShare returns.
								mController.postShare(CustomShareActivity.this, shareMedia, mSnsPostListener);
								closeProgressDialog();
							} catch (Exception e) {
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * 分享结果回调
	 */
	private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}
		
		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			// Builds a message from the platform name and appends the success suffix only when the
			// status code is 200.
			String platformName = platform.toString();
			String showText = platformName;
			if(stCode == 200){
				showText += "平台分享成功";
			}
		}
	};
	
	
	/**
	 * 初始化分享sdk及分享内容
	 */
	private void init(){
		// Handlers are registered first. Content is set only when the intent carries a Share under
		// EXTRA_SHARE.
		initSocialSDK();
		
		Intent intent = getIntent();
		if(intent!=null){
			Share share = intent.getParcelableExtra(EXTRA_SHARE);
			if(share!=null)
				setShareContent(share);
		}
	}
	
	
	/**
	 * 集成QQ,微信,新浪sdk
	 */
	private void initSocialSDK(){
		addQQSdk();
		addWxSocialSdk();
		addSinaSSO();
	}
	
	/**
	 * 配置QQ SDK
	 */
	private void addQQSdk(){
		// 添加QQ支持
		String qqAppId = ClientManager.getInstance().getQQAppId();
		String qqAppKey = ClientManager.getInstance().getQQAppKey();
		// Registers QQ with the app id and key that ClientManager supplies.
		UMQQSsoHandler qqHandler = new UMQQSsoHandler(this, qqAppId, qqAppKey);
		qqHandler.addToSocialSDK();
	}
	/**
	 * 微信分享
	 */
	private void addWxSocialSdk(){
		// 添加 微信 支持
		String appID = ClientManager.getInstance().getWXAppId();
		String appSecret = ClientManager.getInstance().getWXAppSecret();

		UMWXHandler wxHandler = new UMWXHandler(this,appID,appSecret);
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appID,appSecret);
		// A second handler with the same credentials is marked for the circle target, so WEIXIN
		// and WEIXIN_CIRCLE each get their own handler.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	/**
	 * 设置新浪SSO轻授权
	 */
	private void addSinaSSO(){
		// onActivityResult later finds this handler by request code to finish Sina authorization.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}
		
	
	private void setShareContent(Share share){
		// Each setter builds a platform-specific content object from the same Share and adds it to
		// mController.
		setWxShareContent(share);
		setQQShareContent(share);
		setSinaShareContent(share);
	}
	
	private void setQQShareContent(Share share){
	    QQShareContent qqShareContent = new QQShareContent();
	    qqShareContent.setShareContent(share.content);
	    qqShareContent.setTitle(share.title);
		UMImage img;
	    // Falls back to the launcher icon when the Share has no image.
	    if(share.image!=null)
	    	img = new UMImage(this,share.image);
	    else
	    	img = new UMImage(this,R.mipmap.ic_launcher);
	    qqShareContent.setShareImage(img);
	    qqShareContent.setTargetUrl(share.jumpUrl);
	    mController.setShareMedia(qqShareContent);
	}
	
	
	private void setWxShareContent(Share share){
		// 设置分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(share.content);
		weixinContent.setTitle(share.title);
		weixinContent.setTargetUrl(share.jumpUrl);
		UMImage img;
		if(share.image!=null)
			img = new UMImage(this,share.image);
		else
			img = new UMImage(this,R.mipmap.ic_launcher);
		weixinContent.setShareImage(img);
		mController.setShareMedia(weixinContent);
		 
		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(share.content);
		circleMedia.setTitle(share.title);
		// The circle content reuses the image already chosen for WEIXIN.
		circleMedia.setShareImage(img);
		circleMedia.setTargetUrl(share.jumpUrl);
		mController.setShareMedia(circleMedia);
	}
	
	private void setSinaShareContent(Share share){
		SinaShareContent localSinaShareContent = new SinaShareContent();
		UMImage img;
		if(share.image!=null)
			img = new UMImage(this,share.image);
		else
			img = new UMImage(this,R.mipmap.ic_launcher);

		localSinaShareContent.setShareImage(img);
		// The content and jumpUrl are joined with no separator. For example, "Hi " and "u" give
		// "Hi u".
		localSinaShareContent.setShareContent(share.content + share.jumpUrl);
		localSinaShareContent.setTitle(share.title);
		localSinaShareContent.setTargetUrl(share.jumpUrl);
		mController.setShareMedia(localSinaShareContent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes authorization results to the SSO handler registered for this request code.
		// Results with no matching handler are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Runs on an EventBus async thread. The blur itself is computed here, and only the view
	 * changes go to the UI thread.
	 */
	@Subscriber(mode=ThreadMode.ASYNC,tag="blur")
	public void applyBlur(Object object){
		if(mScreenshot!=null){
			blur(mScreenshot, blurImageview);
			// The screenshot is recycled and cleared once blurred. A later "blur" event then finds
			// null and does nothing.
			mScreenshot.recycle();
			mScreenshot = null;
		}
	}
	
	private void blur(Bitmap bkg, View view) {
		Bitmap finalOverlay = ImageBlur.getBlurBitmap(bkg, 4);

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ImageView imageView = (ImageView) view;
				imageView.setImageBitmap(finalOverlay);

				// The blurred background fades in over 500 ms while the panel slides in over 400
				// ms.
				Animation a = new AlphaAnimation(0, 1);
				a.setDuration(500);
				view.setAnimation(a);
				a.startNow();

				// Starts the panel its measured height plus 20 below its rest position, the
				// reverse of the cancelShare movement.
				TranslateAnimation ta = new TranslateAnimation(0, 0, shareView.getMeasuredHeight()+20, 0);
				ta.setDuration(400);
				shareView.setVisibility(View.VISIBLE);
				shareView.startAnimation(ta);
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		// Back plays the slide-out and finishes when it ends, instead of closing at once.
		cancelShare();
	}
}
