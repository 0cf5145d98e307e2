// 百度地图 SDK 的替身 (stand-in): 地图上的标记
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final MapView view;
	private final LatLng position;
	private final int zIndex;
	BitmapDescriptor icon;

	Marker(MapView view, MarkerOptions o) {
		this.view = view;
		position = o.position;
		icon = o.icon;
		zIndex = o.zIndex;
	}

	public void setIcon(BitmapDescriptor d) {
		icon = d;
		view.invalidate();
	}

	public int getZIndex() {
		return zIndex;
	}

	public LatLng getPosition() {
		return position;
	}
}
