// 友盟社会化分享 SDK 的替身 (stand-in)
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
