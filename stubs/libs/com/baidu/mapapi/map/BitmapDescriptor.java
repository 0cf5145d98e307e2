// 百度地图 SDK 的替身 (stand-in): Marker 图标
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Empty here; Baidu's recycle frees the wrapped bitmap.
	 */
	public void recycle() {
	}
}
