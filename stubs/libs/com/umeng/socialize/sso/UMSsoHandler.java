// 友盟社会化分享 SDK 的替身 (stand-in): SSO 授权, 什么也不做
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
