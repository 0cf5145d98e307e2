// SlidingMenu 库的小替代 (small replacement): 菜单 (behind) 在内容 (above) 下面, 打开时内容右移 behindWidth, 无拖动和动画
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private OnOpenListener openListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.START));
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(int layoutResID) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, behind, true);
	}

	public void setBehindWidth(int width) {
		behind.getLayoutParams().width = width;
		behind.requestLayout();
	}

	/**
	 * Ignored here; the library dims the menu by this degree while it slides open.
	 */
	public void setFadeDegree(float degree) {
	}

	// 本替代不支持拖动打开, 触摸模式无作用
	public void setTouchModeAbove(int mode) {
	}

	public void setOnOpenListener(OnOpenListener l) {
		openListener = l;
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		if (isMenuShowing()) {
			return;
		}
		behind.setVisibility(VISIBLE);
		above.setTranslationX(behind.getLayoutParams().width);
		if (openListener != null) {
			openListener.onOpen();
		}
	}

	public void showContent() {
		behind.setVisibility(GONE);
		above.setTranslationX(0);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	// 菜单打开时点内容区则收起菜单
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isMenuShowing() && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= above.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onInterceptTouchEvent(ev)) {
			showContent();
			return true;
		}
		return false;
	}
}
