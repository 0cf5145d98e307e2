/*
 * Message dialog with a title, an OK button and an optional cancel button. The constructor only
 * stores the texts; onCreate, which runs on first show, binds them to the custom_dialog layout.
 * Both buttons close the dialog, and only OK passes the click on to the listener set by
 * setOnOKListener.
 */
package com.ht.saae.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ht.saae.R;

/**
 * 自定义提示框：标题、内容、确定和取消按钮(取消文字为空时隐藏)
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	private String title;
	private String message;
	private String okText;
	private String cancelText;
	private View.OnClickListener okListener;

	/** cancelable: 能否用返回键或点外部关闭 */
	public CustomDialog(Activity activity, String title, String message,
			boolean cancelable, String okText, String cancelText) {
		super(activity);
		this.title = title;
		this.message = message;
		this.okText = okText;
		this.cancelText = cancelText;
		// One flag controls both the back key and touches outside the window.
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
	}

	/**
	 * Returns this so the call can be chained before show(); with a null listener, OK only closes
	 * the dialog.
	 */
	public CustomDialog setOnOKListener(View.OnClickListener listener) {
		okListener = listener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		((TextView) findViewById(R.id.tv_message)).setText(message);
		Button ok = (Button) findViewById(R.id.btn_ok);
		ok.setText(okText);
		ok.setOnClickListener(this);
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		// Null or empty cancel text removes the button from the layout.
		if (TextUtils.isEmpty(cancelText)) {
			cancel.setVisibility(View.GONE);
		} else {
			cancel.setText(cancelText);
			cancel.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs; the cancel button stops here.
		dismiss();
		if (v.getId() == R.id.btn_ok && okListener != null) {
			okListener.onClick(v);
		}
	}
}
