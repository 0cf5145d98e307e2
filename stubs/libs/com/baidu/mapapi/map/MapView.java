// 百度地图 SDK 的替身 (stand-in): 纯色底, 每个 Marker 画成其图标 (无图时画圆点); 点按交给 BaiduMap 的监听器
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density = getResources().getDisplayMetrics().density;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE3EBD5);
		paint.setColor(0xFFE04030);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * These lifecycle calls do nothing here, while Baidu's MapView needs them to pause, resume and
	 * release its map rendering.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	// 第 i 个 (addOverlay 的顺序) Marker 在视图中的落点; 测试在此处点按即点中它
	public Point markerPoint(int i) {
		return toScreen(map.markers.get(i).getPosition());
	}

	// 简单等距投影: 地图中心在视图中央, 每度 256 * 2^zoom / 360 dp
	private Point toScreen(LatLng p) {
		MapStatus s = map.status;
		double scale = 256 * Math.pow(2, s.zoom) / 360 * density;
		double lat = s.target == null ? 0 : s.target.latitude, lng = s.target == null ? 0 : s.target.longitude;
		return new Point((int) (getWidth() / 2 + (p.longitude - lng) * scale), (int) (getHeight() / 2 - (p.latitude - lat) * scale));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Marker m : map.markers) {
			Point p = toScreen(m.getPosition());
			Bitmap b = m.icon == null ? null : m.icon.bitmap;
			if (b != null) {
				canvas.drawBitmap(b, p.x - b.getWidth() / 2, p.y - b.getHeight(), null);
			} else {
				canvas.drawCircle(p.x, p.y, 6 * density, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.touchListener != null) {
			map.touchListener.onTouch(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
			// 32dp 内最近的 Marker, 同距离取后加的 (画在上面的)
			Marker hit = null;
			double best = 32 * density;
			for (Marker m : map.markers) {
				Point p = toScreen(m.getPosition());
				double d = Math.hypot(p.x - event.getX(), p.y - event.getY());
				if (d <= best) {
					best = d;
					hit = m;
				}
			}
			if (hit != null) {
				map.markerClickListener.onMarkerClick(hit);
			}
		}
		return true;
	}
}
