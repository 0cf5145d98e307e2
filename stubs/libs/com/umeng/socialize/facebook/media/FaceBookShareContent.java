// 友盟社会化分享 SDK 的替身 (stand-in)
package com.umeng.socialize.facebook.media;

import com.umeng.socialize.media.BaseShareContent;

public class FaceBookShareContent extends BaseShareContent {
	public String caption;

	public FaceBookShareContent(String text) {
		setShareContent(text);
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
