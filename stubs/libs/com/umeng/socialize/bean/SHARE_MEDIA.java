// 友盟社会化分享 SDK 的替身 (stand-in): 分享平台
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, TENCENT, SINA, FACEBOOK, EMAIL
}
