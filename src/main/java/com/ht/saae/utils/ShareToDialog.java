/*
 * Shows a share dialog with one entry per platform plus a cancel button, and turns a tap into a
 * ShareManager call with a bitmap of what is on screen. When showDialog gets isMap true, a tap
 * asks the BaiduMap for a snapshot and records the chosen platform in SHARE_TYPE. The map then
 * calls onSnapshotReady, which switches on that field to pick the ShareManager method. Otherwise
 * the bitmap is drawn from shareView at full screen size and shared at once. Each platform entry
 * dismisses the dialog after starting its share, and the mail entry first checks for available
 * storage.
 */
package com.ht.saae.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.ht.saae.R;

/**
 * 图表、地图等分享dialog
 *
 */
public class ShareToDialog extends Dialog implements BaiduMap.SnapshotReadyCallback{
	/**
	 * These codes tie a tapped entry to the call made in onSnapshotReady; each must be distinct
	 * and non-zero, because an unset SHARE_TYPE is 0 and must match no case.
	 */
	private static final int QQ_SHARE_RESPONSE = 1;
	private static final int QZONE_SHARE_RESPONSE = 2;
	private static final int WECHAT_SHARE_RESPONSE = 3;
	private static final int WXCIRCLE_SHARE_RESPONSE = 4;
	private static final int FACEBOOK_SHARE_RESPONSE = 5;
	private static final int WEIBO_SHARE_RESPONSE = 6;
	private static final int SINA_SHARE_RESPONSE = 7;
	private static final int MAIL_SHARE_RESPONSE = 8;
	private View dialogView;
	private View qqLayout;
	private View qzoneLayout;
	private View wechatLayout;
	private View wxcircleLayout;
	private View facebookLayout;
	private View weiboLayout;
	private View sinaLayout;
	private View mailLayout;
	private Button cancel;
	/**
	 * Supplies the screen width and height used to render non-map views; it is initialised with
	 * the activity in the constructor.
	 */
	private DisplaySize displaySize=DisplaySize.getInstance();
	
	private Activity activity;
	/**
	 * Holds the platform chosen by the last map tap until the snapshot arrives; it stays 0 until a
	 * map entry is tapped.
	 */
	private int SHARE_TYPE;
	public ShareToDialog(Context context) {
		super(context);
		// The cast requires the context to be an Activity, else a ClassCastException is thrown;
		// the activity is needed to inflate the layout and for every share call.
		this.activity=(Activity) context;
		displaySize.init(activity);
	}
	public void showDialog(final boolean isMap,final View shareView,final BaiduMap mBaiduMap){
		// Views are inflated and listeners attached on each call, so each showDialog binds the
		// click handlers to that call's isMap, shareView and mBaiduMap.
		dialogView=activity.getLayoutInflater().inflate(R.layout.share_dialog, null);
		qqLayout=dialogView.findViewById(R.id.qq_layout);
		qzoneLayout=dialogView.findViewById(R.id.qzone_layout);
		wechatLayout=dialogView.findViewById(R.id.wechat_layout);
		wxcircleLayout=dialogView.findViewById(R.id.wxcircle_layout);
		facebookLayout=dialogView.findViewById(R.id.facebook_layout);

		weiboLayout=dialogView.findViewById(R.id.weibo_layout);
		sinaLayout=dialogView.findViewById(R.id.sina_layout);
		mailLayout=dialogView.findViewById(R.id.mail_layout);
		cancel=(Button) dialogView.findViewById(R.id.cancel_btn);
		qqLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isMap){
					// snapshot answers through onSnapshotReady on this dialog, so the share
					// happens there, not in this handler; mBaiduMap must be non-null in this
					// branch.
					mBaiduMap.snapshot(ShareToDialog.this);
					SHARE_TYPE=QQ_SHARE_RESPONSE;
				}else{
				// shareView is rendered at the screen width and height from displaySize, and must
				// be non-null when isMap is false.
				ShareManager.shareToQQ(activity,BMapUtil.getBitmapFromView(shareView,displaySize.getScreenWidth(),displaySize.getScreenHeight()));
				}
				// Dismissing leaves a requested snapshot in place: the callback still runs on this
				// object and uses its activity field.
				dismiss();
			}
		});	
		qzoneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isMap){
					mBaiduMap.snapshot(ShareToDialog.this);
					SHARE_TYPE=QZONE_SHARE_RESPONSE;
				}else{
				ShareManager.shareToQQZone(activity,BMapUtil.getBitmapFromView(shareView,displaySize.getScreenWidth(),displaySize.getScreenHeight()));}
				dismiss();
			}
		});	
		
		wechatLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isMap){
					mBaiduMap.snapshot(ShareToDialog.this);
					SHARE_TYPE=WECHAT_SHARE_RESPONSE;
				}else{
				ShareManager.shareToWeChat(activity,BMapUtil.getBitmapFromView(shareView,displaySize.getScreenWidth(),displaySize.getScreenHeight()));}
				dismiss();
			}
		});
		
		wxcircleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isMap){
					mBaiduMap.snapshot(ShareToDialog.this);
					SHARE_TYPE=WXCIRCLE_SHARE_RESPONSE;
				}else{
				ShareManager.shareToWeCircle(activity,BMapUtil.getBitmapFromView(shareView,displaySize.getScreenWidth(),displaySize.getScreenHeight()));}
				dismiss();
			}
		});
		
		facebookLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isMap){
					mBaiduMap.snapshot(ShareToDialog.this);
					SHARE_TYPE=FACEBOOK_SHARE_RESPONSE;
				}else{
				ShareManager.shareToFacebook(activity,BMapUtil.getBitmapFromView(shareView,displaySize.getScreenWidth(),displaySize.getScreenHeight()));}
				dismiss();
			}
		});		
		weiboLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isMap){
					mBaiduMap.snapshot(ShareToDialog.this);
					SHARE_TYPE=WEIBO_SHARE_RESPONSE;
				}else{
				ShareManager.shareToWeibo(activity,BMapUtil.getBitmapFromView(shareView,displaySize.getScreenWidth(),displaySize.getScreenHeight()));
				}
				dismiss();
			}
		});
		sinaLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isMap){
					mBaiduMap.snapshot(ShareToDialog.this);
					SHARE_TYPE=SINA_SHARE_RESPONSE;
				}else{
				ShareManager.shareToSina(activity,BMapUtil.getBitmapFromView(shareView,displaySize.getScreenWidth(),displaySize.getScreenHeight()));}
				dismiss();
		}
		});
		
		mailLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mail needs storage because shareToEmail saves the picture to a file; if the
				// check returns false nothing is shared and the dialog just closes.
				if(BMapUtil.getAvailableSDcard(activity)){
				if(isMap){
					mBaiduMap.snapshot(ShareToDialog.this);
					SHARE_TYPE=MAIL_SHARE_RESPONSE;
				}else{
				ShareManager.shareToEmail(activity,BMapUtil.getBitmapFromView(shareView,displaySize.getScreenWidth(),displaySize.getScreenHeight()));
				dismiss();
				}
				}
				dismiss();
		}
		});		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			dismiss();
				
			}
		});		
		// requestWindowFeature has to run before setContentView, since Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(dialogView);
		BMapUtil.windowDeploy(this, 0, 0,displaySize.getScreenWidth());
		// Tapping outside the dialog closes it without sharing.
		setCanceledOnTouchOutside(true);
		show();
	}
	@Override
	public void onSnapshotReady(Bitmap bitmap) {
		// Example: a map tap on the Sina entry sets SHARE_TYPE to 7, so the snapshot goes to
		// shareToSina; a value outside 1 to 8, such as the initial 0, shares nothing.
		switch (SHARE_TYPE) {
		case QQ_SHARE_RESPONSE:
			ShareManager.shareToQQ(activity, bitmap);
			break;
		case QZONE_SHARE_RESPONSE:
			ShareManager.shareToQQZone(activity, bitmap);
			break;
		case WECHAT_SHARE_RESPONSE:
			ShareManager.shareToWeChat(activity, bitmap);
			break;
		case WXCIRCLE_SHARE_RESPONSE:
			ShareManager.shareToWeCircle(activity,bitmap);
			break;
		case FACEBOOK_SHARE_RESPONSE:
			ShareManager.shareToFacebook(activity,bitmap);
			break;
		case WEIBO_SHARE_RESPONSE:
			ShareManager.shareToWeibo(activity, bitmap);
			break;
		case SINA_SHARE_RESPONSE:
			ShareManager.shareToSina(activity, bitmap);
			break;
		case  MAIL_SHARE_RESPONSE:
			// Map snapshots for mail take the file-saving shareToEmail route, like non-map views
			// do.
			ShareManager.shareToEmail(activity, bitmap);
			break;	
			
		}
				

		
	}

}
