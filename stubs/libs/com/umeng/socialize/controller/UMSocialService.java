// 友盟社会化分享 SDK 的替身 (stand-in): 不真的分享, 只把每次分享记进 SHARES 并像成功一样回调 (状态码 200)
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	// 一次分享: 平台和当时设置的内容 (可能为 null)
	public static class Share {
		public final SHARE_MEDIA platform;
		public final BaseShareContent content;

		Share(SHARE_MEDIA platform, BaseShareContent content) {
			this.platform = platform;
			this.content = content;
		}
	}

	// 测试读取: 按时间顺序的全部分享
	public static final List<Share> SHARES = new ArrayList<Share>();

	private final SocializeConfig config = new SocializeConfig();
	private BaseShareContent media;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		media = content;
	}

	public void directShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		postShare(context, platform, listener);
	}

	/**
	 * Both callbacks run on the caller's thread before this returns; the real SDK first posts to
	 * the platform over the network.
	 */
	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		SHARES.add(new Share(platform, media));
		listener.onComplete(platform, 200, new SocializeEntity());
	}
}
