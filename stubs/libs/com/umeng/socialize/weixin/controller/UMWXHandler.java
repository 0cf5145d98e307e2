// 友盟社会化分享 SDK 的替身 (stand-in)
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	/**
	 * Does nothing here; in the real SDK, true sends this handler's shares to WeChat Moments
	 * instead of a chat.
	 */
	public void setToCircle(boolean toCircle) {
	}
}
