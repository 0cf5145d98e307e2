// 百度地图 SDK 的替身 (stand-in): 地图状态 (中心点, 缩放级别; 未设的项为 null / NaN)
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static class Builder {
		private LatLng target;
		private float zoom = Float.NaN;

		public Builder target(LatLng t) {
			target = t;
			return this;
		}

		public Builder zoom(float z) {
			zoom = z;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}
}
