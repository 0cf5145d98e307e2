/*
 * Draws a percentage ring: a full background circle, a progress arc and centred percentage text,
 * all placed from one pixel dimension used as the square's side. init(score) resets the shared
 * counters and posts the runnable, which advances the arc 3.6 degrees per step every 10 ms until
 * the score is reached. Each step ends in postInvalidate, so onDraw repaints from arc_y and
 * score_text.
 */
package com.ht.saae.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.ht.saae.R;

public class CircularRing extends View {

    private Paint paint_text;
    private Paint paint_background;
    private Paint paint_progress;
    private int blackColor = 1879048192;
    private int whiteColor = -570425345;
    private float arc_y = 0f;
    private int score_text;
    private float tb;
    private float tx;

    private Handler mHandler = new Handler();
    int count = 0;
    private int score;
    private RectF rectf;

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
            postInvalidate();
        }
    };


    public CircularRing(Context context) {
        super(context);
        init();
    }

    public CircularRing(Context context, int score) {
        super(context);
        init();
        init(score);
    }

    public CircularRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Resources res = getResources();

        tb = res.getDimension(R.dimen.historyscore_tb);
        // Side of the square the ring is drawn in, in whole pixels. The stroke width and text
        // position are also derived from it.
        tx = res.getDimensionPixelSize(R.dimen.historyscore_tx);
        res.getDimensionPixelOffset(R.dimen.historyscore_tx);
        float wh = tx;

        paint_background = new Paint();
        paint_background.setAntiAlias(true);
        paint_background.setColor(Color.parseColor("#63B6FC"));
        // Both arcs use a stroke 20% of the side. With tx 200 that is 40 px, centred on the 20 px
        // inset edge.
        paint_background.setStrokeWidth(tx * 0.2f);
        paint_background.setStyle(Paint.Style.STROKE);

        paint_progress = new Paint();
        paint_progress.setAntiAlias(true);
        paint_progress.setColor(Color.parseColor("#0F8AF7"));
        paint_progress.setTextSize(tb * 6);
        paint_progress.setStrokeWidth(tx * 0.2f);
        paint_progress.setTextAlign(Paint.Align.CENTER);
        paint_progress.setStyle(Paint.Style.STROKE);

        paint_text = new Paint();
        paint_text.setAntiAlias(true);
        paint_text.setColor(getResources().getColor(R.color.text_color));
        // Percentage text size is twice the tb dimension.
        paint_text.setTextSize(tb * 2);
        paint_text.setStrokeWidth(tb * 0.2f);
        paint_text.setTextAlign(Paint.Align.CENTER);
        paint_text.setStyle(Paint.Style.FILL);

        int r = (int) (wh / 2f - tb * 2);
        // Inset 20 px on every side of a tx square. With tx 200 the ring's rectangle spans 20 to
        // 180, a diameter of 160.
        rectf = new RectF(20, 20, wh - 20, wh - 20);
    }

    /**
     * Clears any pending step before posting a new one, so repeated calls restart from 0 rather
     * than stacking chains.
     */
    public void init(int score) {

        this.score = score;

        arc_y = 0f;
        score_text = 0;
        count = 0;

        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, 10);

    }



    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        c.drawArc(rectf, -90, 360, false, paint_background);
        c.drawArc(rectf, -90, arc_y, false, paint_progress);
        // The text is centre-aligned horizontally at tx/2+10 and its baseline is at the same
        // value. With tx 200 both are 110.
        c.drawText(score_text + "%", tx / 2 + 10, tx / 2 + 10, paint_text);


    }

}
