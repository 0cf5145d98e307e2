package com.ht.saae.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * Toast的封装，复用同一个Toast实例
	 */
	private static Toast toast = null;
	/**
	 * These match the values of Toast.LENGTH_LONG (1) and Toast.LENGTH_SHORT (0).
	 */
	public static int LENGTH_LONG = 1;
	private static int LENGTH_SHORT = 0;

	/**
	 * Text Toast
	 * 
	 * @param context
	 *            context
	 * @param text
	 *            需要显示的文本
	 * @param duration
	 *            显示时长，仅在首次创建Toast时使用
	 */
	public static void TextToast(Context context, CharSequence text,
			int duration) {
		// The shared Toast keeps the application context and the duration of whichever call
		// created it first. Later calls only change its text and position.
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), text, duration);
		}
		toast.setText(text);
		// Shown at the bottom, raised by 100 pixels.
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		toast.show();
	}

	public static void ImageToast(Context context, int ImageResourceId,
			CharSequence text, int duration) {
		// A toast of its own: setView drops the message view that the shared toast keeps for
		// TextToast, so the text is shown in a view of its own under the image.
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setText(text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		ImageView img = new ImageView(context);
		img.setImageResource(ImageResourceId);
		TextView tv = new TextView(context);
		tv.setText(text);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(img);
		ll.addView(tv);
		toast.setView(ll);
		toast.show();
	}
}
