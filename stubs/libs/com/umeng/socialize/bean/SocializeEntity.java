// 友盟社会化分享 SDK 的替身 (stand-in): 分享回调带回的实体, 此处为空
package com.umeng.socialize.bean;

public class SocializeEntity {
}
