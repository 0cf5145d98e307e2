/*
 * Plays a GIF resource by decoding it into an android.graphics.Movie and redrawing it on every
 * animation frame. The constructor reads the gif and paused attributes and loads the resource
 * through setMovieResource, which reads the whole stream into memory before decoding it. onMeasure
 * picks a single shrink factor mScale, onLayout uses it to centre the movie, and onDraw picks the
 * frame from elapsed uptime. While not paused, onDraw keeps posting invalidations. mMovieStart
 * stays 0 after a load until the first draw, which is when the clock starts.
 */
package com.ht.saae.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ht.saae.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 播放GIF资源的View（android.graphics.Movie）
 */
public class MyGifView extends View {
	/**
	 * Loop length used when the movie reports a duration of 0, so the modulo in onDraw never
	 * divides by zero.
	 */
	private static final int DEFAULT_MOVIE_DURATION = 1000;

	private Movie mMovie;
	private long mMovieStart;
	/**
	 * Set only from the paused attribute; when true, onDraw never sets a time and posts no further
	 * frames.
	 */
	private boolean mPaused;
	/**
	 * mScale is at most 1: the movie is shrunk to fit but never enlarged.
	 */
	private float mLeft, mTop, mScale = 1f;

	public MyGifView(Context context) {
		this(context, null);
	}

	public MyGifView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gifViewStyle);
	}

	public MyGifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Movie不支持硬件加速
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, 0);
		int gif = array.getResourceId(R.styleable.GifView_gif, 0);
		mPaused = array.getBoolean(R.styleable.GifView_paused, false);
		array.recycle();
		if (gif != 0) {
			setMovieResource(gif);
		}
	}

	public void setMovieResource(int movieResId) {
		// Cleared first so a failed read leaves no movie; onMeasure then falls back to the default
		// size and onDraw draws nothing.
		mMovie = null;
		try {
			InputStream is = getResources().openRawResource(movieResId);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			byte[] data = bos.toByteArray();
			mMovie = Movie.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Restarts the clock so the new movie begins from time 0 on its next draw; the size
		// depends on the movie, hence the relayout as well as the redraw.
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int movieWidth = mMovie.width();
		int movieHeight = mMovie.height();
		// 按可用空间等比缩小
		float scaleW = 1f, scaleH = 1f;
		// A dimension shrinks the movie only when it is bounded and smaller than the movie, and
		// the larger ratio wins so both sides fit. Example: a 400x200 movie with 300 px width and
		// 1000 px height available gives scaleW 1.33, scaleH 1, mScale 0.75 and a measured
		// 300x150.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && movieWidth > MeasureSpec.getSize(widthMeasureSpec)) {
			scaleW = (float) movieWidth / MeasureSpec.getSize(widthMeasureSpec);
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && movieHeight > MeasureSpec.getSize(heightMeasureSpec)) {
			scaleH = (float) movieHeight / MeasureSpec.getSize(heightMeasureSpec);
		}
		mScale = 1f / Math.max(scaleW, scaleH);
		setMeasuredDimension(resolveSize((int) (movieWidth * mScale), widthMeasureSpec),
				resolveSize((int) (movieHeight * mScale), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mMovie != null) {
			// 居中
			mLeft = (getWidth() - mMovie.width() * mScale) / 2f;
			mTop = (getHeight() - mMovie.height() * mScale) / 2f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int dur = mMovie.duration();
		if (dur == 0) {
			dur = DEFAULT_MOVIE_DURATION;
		}
		if (!mPaused) {
			mMovie.setTime((int) ((now - mMovieStart) % dur));
		}
		// The canvas is scaled, so the offsets are divided by mScale to land at mLeft and mTop on
		// screen.
		canvas.save();
		canvas.scale(mScale, mScale);
		mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
		canvas.restore();
		// Only a playing, visible view keeps requesting frames; a paused or hidden view stops the
		// animation.
		if (!mPaused && getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
