/*
 * Holds one point: its dushu text, its x position and a rectangle for tap tests.
 */
package com.ht.saae.view;

import android.graphics.RectF;

public class PointBean {
	public String dushu;
	//点的x位置
	public float x;
	//用于检测是否点击的矩形
	public RectF rectF;

}
