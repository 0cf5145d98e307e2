/*
 * Draws a vertical list of legend rows, each a coloured circle or square followed by white title
 * text. Row i takes colors[i] from a fixed seven-entry palette and its shape from
 * legendIsCircle.get(i), so the two lists must line up row for row. setLegendTitles replaces both
 * lists and asks for relayout. onMeasure sizes the view to the widest title and the number of
 * rows.
 */
package com.ht.saae.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ht.saae.R;

import java.util.LinkedList;
import java.util.List;

public class LegendView extends View {

    private List<String> legendTitles;
    private List<Boolean> legendIsCircle;
    Paint paint, textPaint, bgPaint;
    int[] colors;
    boolean isCircle = false;
    /**
     * Swatch width and height in pixels, and the spacing unit used for row gaps and horizontal
     * offsets.
     */
    private int width = 30;
    private int height = 24;
    private int margin = 6;

    /**
     * Replaced in init by the measured line height of textPaint.
     */
    private int textHeight = 32;

    public LegendView(Context context) {
        super(context);
        paint = new Paint();
        textPaint = new Paint();
        colors = null;
        init();
    }

    public LegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        textPaint = new Paint();
        colors = null;
        init();
    }

    public LegendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        textPaint = new Paint();
        colors = null;
        init();
    }

    /**
     * Clears, then copies both lists into the view's own lists. Layout is requested because height
     * depends on the row count and width on the longest title.
     */
    public void setLegendTitles(List<String> data, List<Boolean> isCircle) {
        legendTitles.clear();
        legendIsCircle.clear();
        legendTitles.addAll(data);
        legendIsCircle.addAll(isCircle);
        postInvalidate();
        requestLayout();
    }

    private void init() {

        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textHeight = getResources().getDimensionPixelSize(R.dimen.textSize_12);
        textPaint.setTextSize(textHeight);
        textPaint.setTypeface(Typeface.DEFAULT);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Line height from top to descent, rounded up and padded by 2. A span of 33.4 gives 36.
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;

        legendTitles = new LinkedList<>();
        legendIsCircle = new LinkedList<>();
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#f5f5f4f9"));

        colors = new int[]{Color.parseColor("#fe6f5e"), Color.parseColor("#5bb0f1"), Color.parseColor("#ffde00"),Color.parseColor("#ffa516"), Color.parseColor("#c997dc"), Color.parseColor("#5dda8e"), Color.parseColor("#ed270d")};
        bgPaint.setColor(getResources().getColor(R.color.white));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The computed width is used only for WRAP_CONTENT. Otherwise the parent's width spec
        // passes through unchanged, while height is always the computed row total.
        int measureWidth = MeasureSpec.makeMeasureSpec(getMeasureWidth(), specWidthMode);
        if (getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) measureWidth = widthMeasureSpec;
        setMeasuredDimension(measureWidth, MeasureSpec.makeMeasureSpec(getMeasureHeight(), specHeightMode));
    }


    /**
     * Widest title plus swatch width, 20 and eight margins. A 100 px title gives 100+30+20+48 =
     * 198.
     */
    public int getMeasureWidth() {
        float padding = 0;
        for (String title : legendTitles) {
            float titleWidth = textPaint.measureText(title);
            if (titleWidth > padding) padding = titleWidth;
        }
        padding = padding + width + 20 + margin*8;
        return (int) padding;
    }

    /**
     * Each row takes the taller of swatch and text plus one margin. With textHeight 36 that is 42,
     * so three rows need 126.
     */
    public int getMeasureHeight() {
        int nums = legendTitles.size();
        int rowHeight = (height > textHeight)?height : textHeight;
        int textAreaHeight = rowHeight + margin;
        return nums*textAreaHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        for (int i = 0; i < legendTitles.size(); i++) {
            boolean isCircle = legendIsCircle.get(i);
            // Vertical centre of row i's text band. With textHeight 36 and margin 6, row 1 centres
            // at 42+18 = 60.
            float circleY = (textHeight + margin) * i + 0.5f * textHeight;
            // Titles start at x 66, after the swatch and six margins. The baseline is 70% down the
            // row's text height.
            canvas.drawText(legendTitles.get(i), width + margin * 2 * 3, (textHeight + margin) * i + textHeight * 0.7f, textPaint);

            paint.setColor(colors[i]);
            if (isCircle) {

                // The circle is centred at x 33 with radius 12. The rectangle alternative spans x
                // 18 to 48 and is 24 high, centred on the same y.
                canvas.drawCircle(width * 0.5f + 3 * margin, circleY, height * 0.5f, paint);
            } else {
                canvas.drawRect(3 * margin, circleY - height * 0.5f, 3 * margin + width, circleY - height * 0.5f + height, paint);
            }

        }

    }

}
