// 友盟社会化分享 SDK 的替身 (stand-in): 不做 SSO 授权, 也就没有属于某个 handler 的请求码
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public void setSsoHandler(UMSsoHandler handler) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
	}
}
