/*
 * Builds share content around a bitmap and hands it to the Umeng social SDK, one target platform
 * per method, or to the system share chooser for email. Each SDK method fetches a UMSocialService
 * under the "com.umeng.share" descriptor. It fills a platform-specific content object with the
 * same fixed text, title and image, and a target link except for mail. It then sets that content
 * on the service with setShareMedia before starting the share through directShare or postShare.
 * shareToEmail skips the SDK: it saves the bitmap to a file and attaches that file to an
 * ACTION_SEND intent. ShareToDialog is the caller, passing either a map snapshot or a view
 * rendered to a bitmap.
 */
package com.ht.saae.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.ht.saae.constant.Constant;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.facebook.media.FaceBookShareContent;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.util.UUID;

public class ShareManager {
	/**
	 * 分享到qq
	 * @param act
	 * @param bitmap
	 */
	public static void shareToQQ(final Activity act,Bitmap bitmap){
		// Unlike every other SDK method here, the service is fetched without a RequestType
		// argument.
		final UMSocialService mController =UMServiceFactory.getUMSocialService("com.umeng.share");
		
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent("光伏app");
		qqShareContent.setTitle("阳光科技");	
		// The bitmap is wrapped in a UMImage using the Activity as context; the caller supplies
		// it, either a Baidu map snapshot or a rendered view.
		qqShareContent.setShareImage(new UMImage(act, bitmap));
		qqShareContent.setTargetUrl("http://www.pvshare.example");
		mController.setShareMedia(qqShareContent);
		// directShare is used here, as for Sina and Facebook; QZone, Tencent Weibo, WeChat,
		// Moments and mail go through postShare instead.
		mController.directShare(act,SHARE_MEDIA.QQ, new  SnsPostListener() {
			@Override
			public void onStart() {	}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				// The status code is only written to the log under the tag "share Result"; the
				// method returns void, so no result reaches the caller.
				Log.d("share Result", Integer.valueOf(stCode).toString());
			}
		}

		);

	}
	 
	public static void shareToQQZone(final Activity act,Bitmap bitmap){
		// Same descriptor as the other platforms, with RequestType.SOCIAL.
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);

		QZoneShareContent qzoneShareContent = new QZoneShareContent();
		qzoneShareContent.setShareContent("光伏app");
		qzoneShareContent.setTitle("阳光科技");
		qzoneShareContent.setTargetUrl("http://www.pvshare.example");
		qzoneShareContent.setShareImage(new UMImage(act, bitmap));
		mController.setShareMedia(qzoneShareContent);
		// Both listener callbacks are empty, so the outcome of a QZone share is neither logged nor
		// reported.
		mController.postShare(act, SHARE_MEDIA.QZONE, new SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {

			}
		});
	}
	/**
	 * 分享到腾讯微博
	 * @param act
	 * @param bitmap
	 */
	public static void shareToWeibo(final Activity act,Bitmap bitmap){
		final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
		TencentWbShareContent tencentWbShareContent = new TencentWbShareContent();
		tencentWbShareContent.setShareContent("光伏app");
		tencentWbShareContent.setTitle("阳光科技");
		tencentWbShareContent.setTargetUrl("http://www.pvshare.example");
		tencentWbShareContent.setShareImage(new UMImage(act, bitmap));
		mController.setShareMedia(tencentWbShareContent);
		// SHARE_MEDIA.TENCENT selects Tencent Weibo; as for QZone, the callbacks do nothing with
		// the result.
		mController.postShare(act, SHARE_MEDIA.TENCENT, new SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {

			}
		});
	}

	/**
	 * 直接分享到新浪微博
	 * @param act
	 * @param bitmap
	 */
	public static void shareToSina(final Activity act,Bitmap bitmap){
		final UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);		
		SinaShareContent sinaShareContent=new SinaShareContent();
		sinaShareContent.setShareContent("光伏app");
		sinaShareContent.setTitle("阳光科技");
		sinaShareContent.setTargetUrl("http://www.pvshare.example");
		// Sina, WeChat and Moments attach the image through setShareMedia, while QQ, QZone and
		// Tencent Weibo (and Facebook) use setShareImage.
		sinaShareContent.setShareMedia(new UMImage(act,bitmap));
		mController.setShareMedia(sinaShareContent);
		  // Result codes are logged the same way as in shareToQQ.
		  mController.directShare(act,SHARE_MEDIA.SINA, new  SnsPostListener() {
			@Override
			public void onStart() {	}
			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				Log.d("share Result", Integer.valueOf(stCode).toString());
				}
		});
	}

	/**
	 * 直接分享到facebook
	 * @param act
	 * @param bitmap
	 */
	public static void shareToFacebook(final Activity act,Bitmap bitmap){
		final UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);	
		// This content type is constructed with a string argument, while every other content
		// object here uses its no-argument constructor.
		FaceBookShareContent faceBookShareContent=new FaceBookShareContent("facebook");
		faceBookShareContent.setShareContent("光伏app");
		faceBookShareContent.setTitle("阳光科技");
		// Facebook is the only platform given a caption, set to the same text as the title.
		faceBookShareContent.setCaption("阳光科技");
		faceBookShareContent.setTargetUrl("http://www.pvshare.example");
		faceBookShareContent.setShareImage(new UMImage(act, bitmap));
		mController.setShareMedia(faceBookShareContent);
		  mController.directShare(act,SHARE_MEDIA.FACEBOOK, new  SnsPostListener() {
			@Override
			public void onStart() {	}
			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				Log.d("share Result", Integer.valueOf(stCode).toString());
				}
		});
	}
	/**
	 * 分享到微信
	 * 
	 * @param act
	 * @param bitmap
	 */
	public static void shareToWeChat(final Activity act, Bitmap bitmap) {
		final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
		WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
		weiXinShareContent.setShareContent("光伏app");
		weiXinShareContent.setTitle("阳光科技");
		weiXinShareContent.setTargetUrl("http://www.pvshare.example");
		weiXinShareContent.setShareMedia(new UMImage(act, bitmap));
		mController.setShareMedia(weiXinShareContent);		
		mController.postShare(act, SHARE_MEDIA.WEIXIN, new SnsPostListener() {

			@Override
			public void onStart() {}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {

			}
		});
	}

	public static void shareToWeCircle(final Activity act, Bitmap bitmap) {
		final UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);		
		// WeChat and Moments differ only in the content class and the SHARE_MEDIA target; both
		// attach the image through setShareMedia.
		CircleShareContent circleShareContent = new CircleShareContent();
		circleShareContent.setShareContent("光伏app");
		circleShareContent.setTitle("阳光科技");
		circleShareContent.setTargetUrl("http://www.pvshare.example");
		circleShareContent.setShareMedia(new UMImage(act, bitmap));
		mController.setShareMedia(circleShareContent);
		mController.postShare(act, SHARE_MEDIA.WEIXIN_CIRCLE,
				new SnsPostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int stCode,
							SocializeEntity entity) {

					}
				});
	}

	public static void shareToMail(final Activity act, Bitmap bitmap) {
		final UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
		// Mail content gets a title, text and image but no target link, unlike every other SDK
		// method here.
		MailShareContent mail = new MailShareContent();
		mail.setTitle("阳光科技");
		mail.setShareContent("光伏app");
		mail.setShareImage(new UMImage(act, bitmap));
		mController.setShareMedia(mail);
		// This SDK email route is separate from shareToEmail, which is the method ShareToDialog
		// calls for its mail entry.
		mController.postShare(act, SHARE_MEDIA.EMAIL, new SnsPostListener() {

			@Override
			public void onStart() {

			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {

			}

		
		});

	}

	public static void shareToEmail(final Activity act, Bitmap bitmap) {
		// A random UUID name gives each share its own file, so an earlier saved picture is not
		// overwritten.
		String fileName = UUID.randomUUID() + ".png";
		// The bitmap has to be saved before the intent goes out, because the receiving app reads
		// the attachment from that file.
		BMapUtil.savePic(bitmap, fileName);

		Intent intent = new Intent(Intent.ACTION_SEND);
		// The attachment path joins Constant.SCREENSHOT with the same fileName passed to savePic,
		// so both refer to one name.
		final File file = new File(Constant.SCREENSHOT + File.separator
				+ fileName);
		intent.putExtra(Intent.EXTRA_SUBJECT, "阳光科技");
		intent.putExtra(Intent.EXTRA_TEXT, "光伏app");
		// A generic binary MIME type lets any app that accepts ACTION_SEND with that type appear
		// in the chooser, not only mail clients.
		intent.setType("application/octet-stream");   
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// The chooser asks the user to pick the receiving app on every share.
		act.startActivity(Intent.createChooser(intent, "选择邮箱"));
	}

}
