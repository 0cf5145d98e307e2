/*
 * Hosts the screen after login. Five fragments declared in the layout are collected into a static
 * array and shown one at a time, a sliding side menu holding MenuFragment sits behind them, and
 * the social sharing SDK is set up with its platform handlers. The role saved at login picks the
 * first fragment, and other classes switch fragments through setIndicatorByIndex or open the menu
 * with toggle. A Timer implements press-back-twice-to-exit, and the activity registers with
 * ActivityStack on create and removes itself on destroy.
 */
package com.ht.saae.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ht.saae.R;
import com.ht.saae.constant.Constant;
import com.ht.saae.frag.MenuFragment;
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.utils.SharedPreConfig;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.facebook.controller.UMFacebookHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * description:mainactivity and slide menu
 */
public class MainActivity extends SlidingFragmentActivity {

	/**
	 * Static so other classes can reach the fragments. It is filled in setFragmentIndicator and
	 * indexed 0 to 4 in this order: station list, user, contact us, map view, about us.
	 */
	public static Fragment[] mFragments;

	public UMSocialService mController;
	
	protected UMFacebookHandler mFacebookHandler;


	/**
	 * Static handle to the menu fragment created in initSlidingMenu.
	 */
	public static MenuFragment menuFragment;

	private SlidingMenu sm;

	private SharedPreConfig mSharedConfig;

	protected UMQQSsoHandler  qqSsoHandler;   
	
	protected QZoneSsoHandler  qzoneHandler; 

	protected UMWXHandler wxHandler;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending back-key reset so its timer does not outlive the activity, then
		// removes the activity from ActivityStack to match the push in onCreate.
		if (tExit != null)
			deleteTimer();
		ActivityStack.getInstance().popActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
		setContentView(R.layout.activity_main);
		mSharedConfig = SharedPreConfig.getInstance();
		// The int stored under "role" picks the first visible fragment: personal accounts start on
		// the station list (0), every other role on the map view (3).
		int role = mSharedConfig.getShareIntInfoByKey("role");
		if(role == Constant.ROLE_PERSONAL){
			setFragmentIndicator(0);
		}else{
			setFragmentIndicator(3);
		}
		
		// 初始化侧边栏
		initSlidingMenu(savedInstanceState);
		
		
		// 添加qq平台
				String qq_appId = "YOUR_QQ_APP_ID";
				String qq_appKey = "YOUR_QQ_APP_KEY";
				// Each handler registered with addToSocialSDK becomes a share target, and the same
				// id and key serve both of these handlers.
				qqSsoHandler = new UMQQSsoHandler(this, qq_appId, qq_appKey);
				qqSsoHandler.addToSocialSDK();              
				
				qzoneHandler = new QZoneSsoHandler(this,qq_appId,qq_appKey);
				qzoneHandler.addToSocialSDK();
				
				// 添加微信平台
				
				String appId = "YOUR_WEIXIN_APP_ID";
				String appSecret = "YOUR_WEIXIN_APP_SECRET";
				UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
				wxHandler.addToSocialSDK(); 
				
				// A second handler with the same credentials, flagged with setToCircle(true),
				// registers the circle target alongside the chat one.
				UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret);
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();	
				
				mController = UMServiceFactory.getUMSocialService("com.umeng.share");
				mController.getConfig().setSsoHandler(new SinaSsoHandler());
				mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
				
				

				mFacebookHandler = new UMFacebookHandler(this, "YOUR_FACEBOOK_APP_ID", UMFacebookHandler.PostType.FEED);
				mFacebookHandler.addToSocialSDK();
		
			
			// Sets the list of seven platforms that mController uses for sharing.
			mController.getConfig().setPlatforms(SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.TENCENT,SHARE_MEDIA.SINA, SHARE_MEDIA.FACEBOOK);
			

	}

	public void toggle() {
		sm.toggle();
	}

	/**
	 * set default fragment index
	 * 
	 * @param whichIsDefault
	 *            0~4
	 */
	private void setFragmentIndicator(int whichIsDefault) {
		// Must run before setIndicatorByIndex, which reuses this array. Every fragment is hidden
		// and only whichIsDefault is shown, all in one transaction, so an index outside 0 to 4
		// throws.
		mFragments = new Fragment[5];
		mFragments[0] = getSupportFragmentManager().findFragmentById(
				R.id.fragment_stationlist);
		mFragments[1] = getSupportFragmentManager().findFragmentById(
				R.id.fragment_user);
		mFragments[2] = getSupportFragmentManager().findFragmentById(
				R.id.fragment_contactus);
		mFragments[3] = getSupportFragmentManager().findFragmentById(
				R.id.fragment_mapview);
		mFragments[4] = getSupportFragmentManager().findFragmentById(
				R.id.fragment_about_us);
		getSupportFragmentManager().beginTransaction()
				.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2])
				.hide(mFragments[3]).hide(mFragments[4])
				.show(mFragments[whichIsDefault]).commit();
	}

	/**
	 * switch fragments
	 * 
	 * @param index
	 */
	public void setIndicatorByIndex(int index) {
		// Uses the same hide-all-then-show transaction; for example, index 2 leaves only the
		// contact us fragment visible.
		getSupportFragmentManager().beginTransaction()
				.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2])
				.hide(mFragments[3]).hide(mFragments[4])
				.show(mFragments[index]).commit();
	}

	private void initSlidingMenu(Bundle savedInstanceState) {
		// 设置左侧滑动菜单
		setBehindContentView(R.layout.frame_menu);
		// MenuFragment fills the behind view frame_menu, whose width comes from the
		// slidingmenu_offset dimension.
		menuFragment = new MenuFragment();
		// frame_menu为侧滑菜单视图
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_menu, menuFragment).commit();

		// 实例化滑动菜单对象
		sm = getSlidingMenu();
		// 设置滑动菜单视图的宽度
		sm.setBehindWidth((int) getResources().getDimension(
				R.dimen.slidingmenu_offset));
		// 设置渐入渐出效果的值
		sm.setFadeDegree(0.35f);
		// 设置触摸屏幕的模式 SlidingMenu.TOUCHMODE_FULLSCREEN/TOUCHMODE_MARGIN/TOUCHMODE_NONE
		sm.setTouchModeAbove(0);

		// 设置菜单打开时的监听器
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				// Whenever the menu opens, the soft keyboard is hidden if some view has focus.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View view = getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(
							view.getApplicationWindowToken(), 0);
				}
			}
		});
	}

	/**
	 * Lets other classes change the touch mode that initSlidingMenu sets to 0.
	 */
	public void setTouchModel(int touchModel) {
		sm.setTouchModeAbove(touchModel);
	}

	private void deleteTimer() {
		tExit.cancel();
		task.cancel();
	}

	/**
	 * Double-back exit state: isExiting stays true for two seconds after the first back press, and
	 * hasTask marks a scheduled reset. The timer task clears both.
	 */
	Timer tExit;
	TimerTask task;
	boolean isExiting = false;
	boolean hasTask = false;

	/**
	 * Builds a fresh Timer and TimerTask each time, because a cancelled Timer or an already
	 * scheduled TimerTask cannot be scheduled again.
	 */
	private void initTimer() {
		tExit = new Timer();
		task = new TimerTask() {
			public void run() {
				isExiting = false;
				hasTask = false;
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**使用SSO授权必须添加如下代码 */
		super.onActivityResult(requestCode, resultCode, data);
		// Routes the SSO authorization result to the handler registered for this request code. The
		// toast joins both codes as text, so request 10 with result -1 shows "10-1".
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Toast.makeText(MainActivity.this, requestCode+""+resultCode, Toast.LENGTH_LONG).show();
		}
	}
	
	private void addFacebook(){
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the menu open, back only returns to the content. Otherwise the first press shows
		// the exit hint and schedules a reset 2000 ms later, and a second press before then
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!getSlidingMenu().isMenuShowing()) {
				if (!isExiting) {
					if (tExit != null)
						deleteTimer();
					initTimer();
					isExiting = true;
					Toast.makeText(this, getString(R.string.exit_app_hint),
							Toast.LENGTH_SHORT).show();
					if (!hasTask) {
						hasTask = true;
						tExit.schedule(task, 2000);
					}
				} else {
					finish();
				}
			} else {
				getSlidingMenu().showContent();
			}
		}
		return false;
	}
	


}
