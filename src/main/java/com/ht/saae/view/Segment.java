/*
 * Draws a row of three or four round buttons joined by a bar and tracks which one is selected.
 * Each segment is a square cell sized by the segment_wh dimension. onMeasure lines the cells up
 * side by side, and onDraw paints rings, the joining bar, a filled circle on the selected cell and
 * the labels. A press inside a circle, or performClick(int), stores the index, sets this view's id
 * to the matching button id and calls the stored click listener, which tells segments apart by
 * getId().
 */
package com.ht.saae.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ht.saae.R;

/**
 * 分割圆形按钮，用来实现点击切换的功能
 * */
@SuppressLint("ClickableViewAccessibility")
public class Segment extends View implements View.OnTouchListener{
	private float borderStrokeWidth;
	private int width,height;
	/**
	 * Radius of each ring and of the filled circle on the selected segment; init sets both from
	 * the cell size and stroke width.
	 */
	float outterRadius,innerRadius;
	Paint borderPaint,fgPaint,bgPaint,textPaint;
	int fgColor=0,borderColor=0;
	/**
	 * Ids reported through getId(); its length, 3 or 4, is the segment count used for sizing,
	 * drawing and hit tests.
	 */
	private int[] segmentIds;
	/**
	 * Always four labels; only the first segmentIds.length are drawn.
	 */
	private String[] segmentTexts;
	private boolean is4Element = false;
	private int clickItemId = R.id.btn_daily;
	OnClickListener onClickListener;
	private int segmentSelectedIndex = 0;
	/**
	 * offsetY is half the joining bar's height in px; textHeight is the label text size.
	 */
	private float textHeight,offsetY=12;
	
	public Segment(Context context) {
		super(context);
		init();
	}
	
	public Segment(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The other constructors skip this, leaving stroke width, border colour and text size at 0.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentView);
		is4Element 	= a.getBoolean(R.styleable.SegmentView_is4Element, false);
		borderColor 	= a.getColor(R.styleable.SegmentView_borderColor, context.getResources().getColor(R.color.white));
		borderStrokeWidth 	= a.getFloat(R.styleable.SegmentView_borderStrokeWidth, 3f);
		textHeight = (float) getResources().getDimensionPixelSize(R.dimen.normal_textSize);
		a.recycle();
		
		init();
	}
	
	public Segment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * The listener is kept here and not passed to View, so it runs only from onTouch and
	 * performClick(int).
	 */
	@Override
	public void setOnClickListener(android.view.View.OnClickListener l) {
		onClickListener = l;
	};
	
	private void init(){
		width = height = getContext().getResources().getDimensionPixelSize(R.dimen.segment_wh);
		// A 10 px margin inside the half cell, e.g. a 120 px cell gives outer radius 50; with
		// stroke 3, the inner radius is 41.
		outterRadius = height * 0.5f - 10;
		innerRadius = outterRadius - borderStrokeWidth * 3;
		fgColor = getContext().getResources().getColor(R.color.blue_low);
		
		// The segment count is chosen here, so is4Element must be read before init runs.
		if(is4Element){
			segmentIds = new int[]{R.id.btn_daily,R.id.btn_monthly,R.id.btn_yearly,R.id.btn_total};
		}else{
			segmentIds = new int[]{R.id.btn_daily,R.id.btn_monthly,R.id.btn_yearly};
		}
		segmentTexts = new String[]{
			getContext().getString(R.string.daily),
			getContext().getString(R.string.monthly),
			getContext().getString(R.string.yearly),
			getContext().getString(R.string.total)
		};
		
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderStrokeWidth);
		borderPaint.setStyle(Paint.Style.FILL);
		
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(Color.WHITE);
		bgPaint.setStyle(Paint.Style.FILL);
		
		fgPaint = new Paint();
		fgPaint.setAntiAlias(true);
		fgPaint.setColor(fgColor);
		bgPaint.setStyle(Paint.Style.FILL);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textHeight);
		textPaint.setTypeface(Typeface.DEFAULT);
		
		setOnTouchListener(this);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width,height;
		int modeW = MeasureSpec.getMode(widthMeasureSpec);
		int modeH = MeasureSpec.getMode(heightMeasureSpec);
		
		// Requests one square cell per segment, e.g. three 120 px segments ask for 360 × 120,
		// keeping the parent's modes.
		width = MeasureSpec.makeMeasureSpec(getMeasureWidth(), modeW);
		height = MeasureSpec.makeMeasureSpec(getMeasureHeight(), modeH);
		
		setMeasuredDimension(width, height);
	}
	
	public int getMeasureWidth(){
		int count = segmentIds.length;
		return width * count;
	}
	
	public int getMeasureHeight(){
		return height;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int count = segmentIds.length;
		float offsetX = width * 0.5f;
		
		float cy = height*0.5f;
		
		//draw circle
		for(int i=0; i < count; i++){
			float cx = width * i + offsetX;
			// Full circles in borderColor; the white circles drawn later cut them down to rings of
			// borderStrokeWidth.
			canvas.drawCircle(cx, cy, outterRadius, borderPaint);
		}
		// Bar between the first and last centres, 2 × offsetY tall; the white bar inset by the
		// stroke width leaves only its top and bottom edges.
		canvas.drawRect(width*0.5f, cy - offsetY, getMeasureWidth()-width*0.5f, cy + offsetY, borderPaint);
		canvas.drawRect(width*0.5f, cy - offsetY + borderStrokeWidth, getMeasureWidth()-width*0.5f, cy + offsetY - borderStrokeWidth, bgPaint);
		
		//draw inner circle
		for(int i=0; i < count; i++){
			float cx = width * i + offsetX;
			canvas.drawCircle(cx, cy, outterRadius - borderStrokeWidth, bgPaint);
		}
		
		//draw foreground
		canvas.drawCircle(width*segmentSelectedIndex + offsetX, cy, innerRadius, fgPaint);
		
		//draw text
		for(int i=0; i< count; i++){
			float cx = width * i + offsetX;
			String s = segmentTexts[i];
			float tw = textPaint.measureText(s);
			// The selected label is white over the filled circle, and the others use fgColor on
			// white.
			textPaint.setColor(i==segmentSelectedIndex?Color.WHITE:fgColor);
			// A baseline 0.4 × textHeight below the centre roughly centres the label vertically.
			canvas.drawText(s, cx - tw*0.5f, cy + textHeight*0.4f, textPaint);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			int count = segmentIds.length;
			float touchX = event.getX();
			float touchY = event.getY();
			for(int i=0; i < count; i++){
				float cx = width*i + width *0.5f;
				float cy = height *0.5f;
				// r2 of 0 turns the test into point-in-circle, so only a press inside a ring
				// selects a segment.
				if(checkCollideCircle(cx, cy, outterRadius, touchX, touchY, 0)){
					segmentSelectedIndex = i;
					// The id is how the listener knows which segment was pressed.
					v.setId(segmentIds[segmentSelectedIndex]);
					if(onClickListener!=null){
						onClickListener.onClick(v);
					}
					postInvalidate();
					// Leaves the loop at the first hit.
					break;
				}
			}
			break;
		}
		// Returning false lets the view's own onTouchEvent still handle the event.
		return false;
	}
	
	/**
	 * 确定两个圆是否相交
	 * */
	private static boolean checkCollideCircle(float c1x, float c1y, float r1, float c2x, float c2y, float r2){
		boolean iscollide = false;
		// Centres at most r1 + r2 apart count as touching, e.g. centre (60,60), radius 50 and
		// point (100,90) are exactly 50 apart, a hit.
		double distance = Math.sqrt(Math.pow(c1x-c2x, 2) + Math.pow(c1y-c2y, 2));
		iscollide = distance <= (r1+r2); 
		return iscollide;
	}
	

	/**
	 * 模仿点击某一按钮
	 * @param index 创建时设定的布局顺序，从左到右依次是 0 1 2 3
	 * */
	public void performClick(int index) {
		// Same effect as pressing segment index, without a hit test; index must be below
		// segmentIds.length, so 3 is valid only with is4Element.
		segmentSelectedIndex = index;
        setId(segmentIds[index]);
        if(onClickListener!=null){
        	onClickListener.onClick(this);
        }
        postInvalidate();
	}
}
