/*
 * Registers a new account from a phone number, an email, a password and a verification code sent
 * to that phone. The code button and the register button each check their own fields in order,
 * show a toast and stop at the first failure, and only after that send a NetworkTask action whose
 * JSON reply a callback field reads. A result.errCode of "0" means success, any other code shows
 * the server's errMsg, and a reply that cannot be parsed shows a generic service error. A
 * 60-second CountDownTimer keeps the code button disabled between requests and is cancelled in
 * onDestroy.
 */
package com.ht.saae.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.saae.R;
import com.ht.saae.utils.CommonUtil;
import com.ht.saae.utils.CustomProgressDialog;
import com.ht.saae.utils.MyConstants;
import com.ht.saae.utils.ToastUtil;
import com.ht.saae.webservice.HTWebServiceCallBack;
import com.ht.saae.webservice.NetworkTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate; the timer and the code callback read strings through it,
	 * and neither can run before onCreate has set it.
	 */
	private Context context;
	private Button btnVerifyCode,titleBack,btnRegister;
	private TextView titleCenter;
	private EditText etPhone,etEmail,etPwd,etVerifyCode;

	private String mobileValue, mailValue, passwdValue, verValue;
	
	/**
	 * Ticks once a second for 60 s; with 30999 ms left it shows "30" plus the retry hint, because
	 * of integer division.
	 */
	private CountDownTimer timer=new CountDownTimer (60000,1000){

		@Override
		public void onTick(long millisUntilFinished) {
			btnVerifyCode.setText(millisUntilFinished / 1000
					+ context.getString(R.string.fech_again_hint));
		}

		@Override
		public void onFinish() {
			// Restores the code button that onClick disabled, which allows another request.
			btnVerifyCode.setClickable(true);
			btnVerifyCode.setText(context.getString(R.string.get_verify_code));
		}};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so no tick updates a view after the activity is destroyed.
		timer.cancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		this.context = RegisterActivity.this;

		init();

	}

	/**
	 * 初始化
	 */
	private void init() {
		etPhone=(EditText) findViewById(R.id.phoneNo);
		etEmail= (EditText) findViewById(R.id.email);
		etPwd= (EditText) findViewById(R.id.pwd);
		etVerifyCode=(EditText) findViewById(R.id.et_verify_code);
		btnVerifyCode = (Button) findViewById(R.id.btn_verify_code);
		titleBack= (Button) findViewById(R.id.title_back);
		titleCenter= (TextView) findViewById(R.id.title_center);
		titleCenter.setText(R.string.register);
		btnRegister= (Button) findViewById(R.id.btn_register);

		btnVerifyCode.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.btn_verify_code:
				// The phone number is read without trimming here, unlike in doReg, and is checked
				// and sent as entered.
				mobileValue = etPhone.getText().toString();

				if (TextUtils.isEmpty(mobileValue)) {
					ToastUtil.TextToast(RegisterActivity.this,
							getString(R.string.phone_hint), Toast.LENGTH_SHORT);
					return;
				}
				if (!CommonUtil.isMobileNumber(etPhone.getText().toString())) {
					ToastUtil.TextToast(RegisterActivity.this,
							getString(R.string.phone_error), Toast.LENGTH_SHORT);
					return;
				}

				if(!CommonUtil.isNetworkCanReachable(RegisterActivity.this)){
					ToastUtil.TextToast(RegisterActivity.this,
							getString(R.string.msg_network_err), Toast.LENGTH_SHORT);
					return;
				}
				new NetworkTask(verifyCodeCallback, "requestcaptcha").execute(
						new BasicNameValuePair("phone",mobileValue)
						);

				// The button is locked and the countdown started as soon as the request is sent,
				// before any reply comes back.
				btnVerifyCode.setClickable(false);
				timer.start();
				break;
			case R.id.btn_register:
				doReg();
				break;
		}
	}

	private HTWebServiceCallBack verifyCodeCallback = new HTWebServiceCallBack() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(String jsonResult) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonResult);
				JSONObject result = jsonObject.getJSONObject("result");
				if (result.getString("errCode").equals("0")) { // 请求成功
					ToastUtil.TextToast(RegisterActivity.this,
							context.getString(R.string.msg_send_verify_code_success),
							Toast.LENGTH_SHORT);
					// Moves focus to the code field so the received code can be typed.
					etVerifyCode.requestFocus();
				} else {
					ToastUtil.TextToast(RegisterActivity.this,
							result.getString("errMsg"), Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.TextToast(RegisterActivity.this, getString(R.string.msg_service_err), Toast.LENGTH_SHORT);
			}
		}
	};

private void Cancel(){
	etPhone.setText("");
	etEmail.setText("");
	etPwd.setText("");
	etVerifyCode.setText("");
	finish();
}

/**
 * 处理注册操作
 */
private void doReg() {

	// All four fields are trimmed first, so input made only of spaces fails the emptiness checks
	// in validateData.
	mobileValue = etPhone.getText().toString().trim();
	mailValue = etEmail.getText().toString().trim();
	passwdValue = etPwd.getText().toString().trim();
	verValue = etVerifyCode.getText().toString().trim();

	validateData();

}

/**
 * 验证数据是否可用
 */
public void validateData() {
	// Checks run in this order: phone, email, password, code, then network. The password only has
	// to be non-empty, and the content of the code is left to the server.
	if (TextUtils.isEmpty(mobileValue)) {
		ToastUtil.TextToast(RegisterActivity.this,
				getString(R.string.phone_hint), Toast.LENGTH_SHORT);
		return;
	}
	if (!CommonUtil.isMobileNumber(mobileValue)) {
		ToastUtil.TextToast(RegisterActivity.this,
				getString(R.string.phone_error), Toast.LENGTH_SHORT);
		return;
	}

	if (TextUtils.isEmpty(mailValue)) {
		ToastUtil.TextToast(RegisterActivity.this,
				getString(R.string.email_hint), Toast.LENGTH_SHORT);
		return;
	}
	if (!CommonUtil.isEmail(mailValue)) {
		ToastUtil.TextToast(RegisterActivity.this,
				getString(R.string.email_error), Toast.LENGTH_SHORT);
		return;
	}
	if (TextUtils.isEmpty(passwdValue)) {
		ToastUtil.TextToast(RegisterActivity.this,
				getString(R.string.pwd_hint), Toast.LENGTH_SHORT);
		return;
	}

	if (TextUtils.isEmpty(verValue)) {
		ToastUtil.TextToast(RegisterActivity.this,
				getString(R.string.verify_code_hint), Toast.LENGTH_SHORT);
		return;
	}

	if (!CommonUtil.isNetworkCanReachable(RegisterActivity.this)) {
		ToastUtil.TextToast(RegisterActivity.this,
				getString(R.string.msg_network_err), Toast.LENGTH_SHORT);
		return;
	}
	// The dialog opened here is dismissed at the start of registerCallback, whatever the reply
	// turns out to be.
	CustomProgressDialog.createDialog(RegisterActivity.this, "", getString(R.string.registering));
		// Besides the form values, the request sends a fixed "ostype" of "android" and the value
		// of MyConstants.osversion.
		new NetworkTask(registerCallback, "registeruser").execute(
				new BasicNameValuePair("email", mailValue),
				new BasicNameValuePair("phone", mobileValue),
				new BasicNameValuePair("password", passwdValue),
				new BasicNameValuePair("captcha", verValue),
				new BasicNameValuePair("ostype", "android"),
				new BasicNameValuePair("osversion",MyConstants.osversion)
				);

}

@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
	// On a finger-down, hides the soft keyboard when CommonUtil.isShouldHideInput says so for the
	// focused view, then lets normal dispatch continue.
	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
		View v = getCurrentFocus();
		if (CommonUtil.isShouldHideInput(v, ev)) {

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// Other actions follow the usual Activity routing: the window's views first, then onTouchEvent
	// if none of them consumed the event.
	if (getWindow().superDispatchTouchEvent(ev)) {
		return true;
	}
	return onTouchEvent(ev);
}

	/**
	 * 注册请求回调,以Toast显示注册结果
	 */
	private HTWebServiceCallBack registerCallback = new HTWebServiceCallBack() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(String jsonResult) {
			// Dismissing before parsing means the dialog closes even when parsing the reply
			// throws.
			CustomProgressDialog.dismissDialog();

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonResult);
				JSONObject result = jsonObject.getJSONObject("result");
				if (result.getString("errCode").equals("0")) { // 注册成功
					ToastUtil.TextToast(
							RegisterActivity.this,
							RegisterActivity.this.getResources().getString(
									R.string.msg_reg_success),
							Toast.LENGTH_SHORT);
					// Closes the screen only on success; on failure it stays open with the form
					// filled in so the user can correct it.
					finish();
				} else {
					Toast.makeText(RegisterActivity.this,
							result.getString("errMsg"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.TextToast(RegisterActivity.this, getString(R.string.msg_service_err), Toast.LENGTH_SHORT);
			}
		}
	};

}
