// 百度地图 SDK 的替身 (stand-in): 记下 Marker、地图状态和监听器, 由 MapView 画出和分发点按
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap bitmap);
	}

	private final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	MapStatus status = new MapStatus(null, 12);
	OnMapTouchListener touchListener;
	OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setOnMapTouchListener(OnMapTouchListener l) {
		touchListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public Marker addOverlay(OverlayOptions options) {
		// Only MarkerOptions work here, and any other OverlayOptions throws ClassCastException,
		// whereas Baidu's addOverlay also draws polylines, polygons, text and other overlays.
		Marker m = new Marker(view, (MarkerOptions) options);
		markers.add(m);
		view.invalidate();
		return m;
	}

	// 与真 SDK 一样: 清掉地图上所有的覆盖物
	public void clear() {
		markers.clear();
		view.invalidate();
	}

	// 未设的项保持原值
	public void setMapStatus(MapStatusUpdate u) {
		MapStatus s = u.status;
		status = new MapStatus(s.target != null ? s.target : status.target, Float.isNaN(s.zoom) ? status.zoom : s.zoom);
		view.invalidate();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	// 与真 SDK 一样异步回调: 把 MapView 画进 Bitmap
	public void snapshot(final SnapshotReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			Bitmap b = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(b));
			callback.onSnapshotReady(b);
		});
	}
}
