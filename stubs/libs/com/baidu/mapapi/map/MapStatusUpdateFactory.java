// 百度地图 SDK 的替身 (stand-in)
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus s) {
		return new MapStatusUpdate(s);
	}
}
