/*
 * Loading dialog with no title and a transparent background, kept as one static instance.
 * createDialog closes any previous one before showing a new one, and dismissDialog closes it and
 * clears the reference.
 */
package com.ht.saae.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.ht.saae.R;

/**
 * 加载中对话框，同一时间只显示一个
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Only the dialog opened last; null after dismissDialog.
	 */
	private static CustomProgressDialog dialog;

	private CustomProgressDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) findViewById(R.id.loadingTxt)).setText(message);
		setCanceledOnTouchOutside(false);
	}

	/** 创建并显示(title未使用) */
	public static void createDialog(Context context, String title, String message) {
		dismissDialog();
		dialog = new CustomProgressDialog(context, message);
		dialog.show();
	}

	public static void dismissDialog() {
		if (dialog != null) {
			// Errors from dismiss are logged, and the reference is still cleared afterwards.
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = null;
		}
	}
}
