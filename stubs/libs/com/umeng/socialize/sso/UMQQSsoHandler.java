// 友盟社会化分享 SDK 的替身 (stand-in)
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	/**
	 * The arguments are ignored here; the real handler uses the QQ app id and key to authorize
	 * with QQ.
	 */
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
