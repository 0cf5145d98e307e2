/*
 * Static helpers that render a view into a bitmap, save a bitmap as PNG under Constant.SCREENSHOT,
 * check external storage and dock a dialog at the bottom of the screen.
 */
package com.ht.saae.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ht.saae.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截图、保存图片及对话框位置工具
 */
public class BMapUtil {

	/** 把View画到 w×h 的Bitmap上 */
	public static Bitmap getBitmapFromView(View view, int w, int h) {
		// Sizes are clamped to at least 1 because createBitmap rejects zero; the view draws its
		// current layout, so it should be laid out first.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** SD卡是否可用，不可用时提示 */
	public static boolean getAvailableSDcard(Activity activity) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		// The toast is the only sign of failure the user gets; callers should stop on false.
		ToastUtil.TextToast(activity, "SD卡不可用", Toast.LENGTH_SHORT);
		return false;
	}

	/** 以PNG保存到截图目录 */
	public static void savePic(Bitmap bitmap, String fileName) {
		File dir = new File(Constant.SCREENSHOT);
		dir.mkdirs();
		try {
			// A file with the same name is overwritten; failures are only logged.
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 对话框置于底部，设置偏移和宽度 */
	public static void windowDeploy(Dialog dialog, int x, int y, int width) {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = x;
		lp.y = y;
		lp.width = width;
		// With bottom gravity, y is the distance from the bottom edge; width is in pixels.
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
	}
}
