// 百度地图 SDK 的替身 (stand-in): 只记下 Context, 供 BitmapDescriptorFactory 读资源
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static Context context;

	public static void initialize(Context ctx) {
		// Only keeps the context, unlike Baidu's initialize, which also sets up the SDK before any
		// map can be created.
		context = ctx;
	}
}
