// 友盟社会化分享 SDK 的替身 (stand-in)
package com.umeng.socialize.facebook.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMFacebookHandler extends UMSsoHandler {
	public enum PostType {
		FEED
	}

	/**
	 * All arguments are ignored here, while the real handler keeps the app id to sign in through
	 * Facebook.
	 */
	public UMFacebookHandler(Activity activity, String appId, PostType type) {
	}
}
