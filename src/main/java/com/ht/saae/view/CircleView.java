/*
 * Draws an animated percentage ring with a top caption, a bottom caption and two legend rows whose
 * colour swatches match the ring's two colours. init() works out every position once from a fixed
 * item-height dimension rather than from the measured view size. init(score, top, bottom) resets
 * the shared animation fields and schedules the runnable on the Handler. Every 10 ms the runnable
 * advances the sweep angle, the displayed percentage and the step counter, then requests a redraw.
 * onDraw only reads that state.
 */
package com.ht.saae.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.ht.saae.R;

public class CircleView extends View {

    private Paint legendTextPaint;


    private String topText;
    private String bottomText;
    private String legendText2;
    private String legendText1;
    private Paint backgroundPaint;
    private Paint foregroundPaint;

    float centerX;
    float centerY;
    float topTextY;
    float bottomTextY;
    float legendText1Y, legendText2Y;
    private Paint textPaint;
    private int blackColor = 1879048192;
    private int whiteColor = -570425345;
    /**
     * Sweep angle in degrees. It grows by 3.6 per step, so 100 steps give a full 360.
     */
    private float arc_y = 0f;
    private int score_text = 0;
    int viewHeight = 0;

    private Handler mHandler = new Handler();
    /**
     * Steps taken so far, compared against score. A score of 75 stops after 75 steps, at 270
     * degrees and "75%".
     */
    int count = 0;
    private int score;
    private RectF rectf;
    float storeWidth;

    // Advances the arc by one percent every 10 ms until the score is reached.
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (count >= score) {
                mHandler.removeCallbacks(runnable);
            } else {
                arc_y = arc_y + 3.6f;
                score_text = score_text + 1;
                count = count + 1;
                mHandler.postDelayed(runnable, 10);
            }
            // Runs on the stopping call as well as on each step, so the final value is drawn.
            postInvalidate();
        }
    };


    public CircleView(Context context) {
        super(context);
        init();
    }

    /**
     * Starts the animation at once, with empty captions.
     */
    public CircleView(Context context, int score) {
        super(context);
        init();
        init(score, "", "");
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Field initialisers such as margin run before a constructor body, so margin is already 2 when
     * this code reads it.
     */
    private void init() {
        Resources res = getResources();
        topText = "";
        bottomText = "";
        legendText1 = res.getString(R.string.circle_ring_current);
        legendText2 = res.getString(R.string.circle_ring_total);
        storeWidth = getResources().getDimension(R.dimen.station_item_circle_stroke_width);
        viewHeight = (int)getResources().getDimension(R.dimen.dianzhan_list_item_height);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.station_item_circle_background_color));
        backgroundPaint.setStrokeWidth(storeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        foregroundPaint = new Paint(backgroundPaint);
        foregroundPaint.setColor(getResources().getColor(R.color.station_item_circle_foreground_color));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.station_item_text_color));
        textPaint.setTextSize(getResources().getDimension(R.dimen.station_item_circle_text_size));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setStyle(Paint.Style.FILL);

        legendTextPaint = new Paint(textPaint);
        legendTextPaint.setTextAlign(Paint.Align.LEFT);
        legendTextPaint.setTextSize(getResources().getDimension(R.dimen.station_item_circle_legend_text_size));


        int legendPaintTextHeight = measureTextHeight(legendTextPaint);
        int textPaintTextHeight = measureTextHeight(textPaint);
        // Vertical budget with margin 2: legend area is 2L+4 and caption area is 2T+8. The ring
        // gets the rest. With viewHeight 200, L 20 and T 30, the ring is 88 high, centerY is 78
        // and the radius is 44.
        int legendTextAreaHeight = 2 * legendPaintTextHeight + margin*2;
        int textAreaHeight = 2 * textPaintTextHeight + margin*4;
        int circleViewHeight = viewHeight - legendTextAreaHeight - textAreaHeight;
        // The horizontal centre is half the height, so the ring sits in a square of side
        // viewHeight whatever the view's width.
        centerX = 0.5f * viewHeight;
        centerY = 0.5f * circleViewHeight + textPaintTextHeight + margin*2;
        float outRadius = 0.5f * circleViewHeight;
        // Legend baselines for the example above are 176 and 198, the bottom caption is at 156 and
        // the top caption at 28. drawText treats these as the bottom of the text.
        legendText1Y = viewHeight - margin*2 - legendPaintTextHeight;
        legendText2Y = viewHeight - margin;
        bottomTextY = viewHeight - margin*2 - legendPaintTextHeight*2;
        topTextY = textPaintTextHeight - margin;

        // The stroke is centred on this rectangle's edge, so half the stroke width lies outside
        // the radius.
        rectf = new RectF(centerX - outRadius, centerY - outRadius, centerX + outRadius, centerY + outRadius);
    }

    /**
     * Removing pending callbacks first keeps a second call from running two chains at once, which
     * would double the animation speed.
     */
    public void init(int score, String topText, String bottomText) {
        this.topText = topText;
        this.bottomText = bottomText;
        this.score = score;

        arc_y = 0f;
        score_text = 0;
        count = 0;

        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, 10);

    }


    int margin = 2;
    int colSpace = 8;

    private int measureTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Full line span from top to bottom of the font, truncated to whole pixels.
        return (int) Math.abs(fontMetrics.top - fontMetrics.bottom);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        // The same paints fill the legend swatches here and stroke the ring below, so their style
        // is switched on every draw.
        backgroundPaint.setStyle(Paint.Style.FILL);
        foregroundPaint.setStyle(Paint.Style.FILL);
        drawBottomTextAndBar(legendText1, 0, legendText1Y, legendTextPaint, foregroundPaint, c);
        drawBottomTextAndBar(legendText2, 0, legendText2Y, legendTextPaint, backgroundPaint, c);
        float bottomTextX = centerX;
        float bottomTextLen = textPaint.measureText(bottomText);
        // Wide bottom text is right-aligned to 2*centerX. With centerX 100 and width 130 it starts
        // at 70 and ends at 200. Narrower text starts at the centre.
        if(bottomTextLen > centerX){
            bottomTextX = centerX*2 - bottomTextLen;
        }
        drawText(bottomText, bottomTextX, bottomTextY, textPaint,c);
        float topTextX = 0;
        float topTextLen = textPaint.measureText(topText);
        // Short top text ends exactly at centerX. Text as wide as centerX or wider starts at 0.
        if(topTextLen < centerX){
            topTextX = centerX - topTextLen;
        }
        drawText(topText, topTextX, topTextY, textPaint, c);


        backgroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(storeWidth);
        foregroundPaint.setStrokeWidth(storeWidth);
        // Full background circle first, then the progress arc over it, starting at the top (-90)
        // and sweeping clockwise.
        c.drawArc(rectf, -90, 360, false, backgroundPaint);
        c.drawArc(rectf, -90, arc_y, false, foregroundPaint);

        String scoreText = String.format("%d%s",score_text,"%");
        textPaint.setTextAlign(Paint.Align.LEFT);
        float scoreTextLen = textPaint.measureText(scoreText);
        float scoreTextHeight = measureTextHeight(textPaint);
        // Starts the text 30% of its width left of centre. The y value puts the text's bottom half
        // a line below centre before drawText lifts it by the descent.
        drawText(scoreText,
                centerX - 0.3f * scoreTextLen,
                centerY + 0.5f*scoreTextHeight,
                textPaint,
                c);

    }


    /**
     * y is the bottom of the line: subtracting the font's bottom metric keeps descenders above it.
     */
    private void drawText(String text, float x,float y,Paint textPaint,Canvas canvas){
        float bottom = Math.abs(textPaint.getFontMetrics().bottom);
        canvas.drawText(text, x, y - bottom, textPaint);
    }

    /**
     * The swatch is 1.6 times the glyph height from ascent to bottom. With ascent -20 and bottom 5
     * it is 15 by 24, spanning x 8 to 32, with the text at x 40. Its lower edge sits on the text
     * baseline.
     */
    private void drawBottomTextAndBar(String text, float x, float y, Paint textPaint, Paint rectPaint,Canvas canvas){
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float bottomTopY = y - Math.abs(fontMetrics.bottom);
        float contentHeight = Math.abs(fontMetrics.ascent) - Math.abs(fontMetrics.bottom)  ;
        float contentWidth = 1.6f * contentHeight;
        drawText(text, x + colSpace*2 + contentWidth, y, textPaint, canvas);
        canvas.drawRect(x + colSpace, bottomTopY - contentHeight, x + colSpace + contentWidth, bottomTopY, rectPaint);
    }


}
