// 友盟社会化分享 SDK 的替身 (stand-in): 分享内容, 字段供测试读取
package com.umeng.socialize.media;

public class BaseShareContent {
	public String text;
	public String title;
	public String targetUrl;
	public UMImage image;

	public void setShareContent(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}
}
