/*
 * Lets a signed-in user change the account's phone number in two steps: request a verification
 * code for the new number, then submit the number and the code together. Both requests go through
 * NetworkTask with an action name and name-value pairs, and each JSON reply is handled by its own
 * callback field, where a result.errCode of the string "0" means success. A 60-second
 * CountDownTimer keeps the code button locked between requests, and onDestroy cancels it and
 * removes the activity from the ActivityStack that onCreate added it to.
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
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.utils.CommonUtil;
import com.ht.saae.utils.CustomProgressDialog;
import com.ht.saae.utils.SharedPreConfig;
import com.ht.saae.utils.ToastUtil;
import com.ht.saae.webservice.HTWebServiceCallBack;
import com.ht.saae.webservice.NetworkTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号码修改
 * 
 */

public class PhoneNoModifyActivity extends Activity implements View.OnClickListener {

	private Button btnVerifyCode,titleBack,btnCommit;
	private TextView titleCenterl;
	private EditText phoneNo,code;
	private String phoneValue, codeValue;
	
	/**
	 * Counts 60 s in 1 s steps; each tick shows whole seconds left by integer division, so 42500
	 * ms remaining shows "42" followed by the retry hint.
	 */
	private CountDownTimer timer=new CountDownTimer (60000,1000){

		@Override
		public void onTick(long millisUntilFinished) {
			btnVerifyCode.setText(millisUntilFinished / 1000
					+ getString(R.string.fech_again_hint));
		}

		@Override
		public void onFinish() {
			// Re-enables the button that onClick disabled when the countdown began; until then a
			// second code request cannot be started.
			btnVerifyCode.setClickable(true);
			btnVerifyCode.setText(getString(R.string.get_verify_code));
		}};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks no longer touch this activity's views once it is
		// destroyed.
		timer.cancel();
		ActivityStack.getInstance().popActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityStack.getInstance().pushActivity(this);

		setContentView(R.layout.activity_phone_modify);
		btnVerifyCode = (Button) findViewById(R.id.btn_verify_code);
		titleBack= (Button) findViewById(R.id.title_back);
		titleCenterl= (TextView) findViewById(R.id.title_center);
		titleCenterl.setText(R.string.user_change_phone_no);
		phoneNo= (EditText) findViewById(R.id.phoneNo);
		code= (EditText) findViewById(R.id.et_verify_code);
		btnCommit= (Button) findViewById(R.id.btn_modify_mobile);

		btnVerifyCode.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a finger-down, hides the soft keyboard when CommonUtil.isShouldHideInput says so for
		// the focused view, then lets normal dispatch continue.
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

		// Other actions follow the usual Activity routing: the window's views first, then
		// onTouchEvent if none of them consumed the event.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:   //返回
			finish();
			 break;
		case R.id.btn_verify_code://获取验证码
			// Emptiness, number format and reachability are checked in that order; the first
			// failing check shows a toast and returns without sending.
			phoneValue = phoneNo.getText().toString();
			if (TextUtils.isEmpty(phoneValue)) {
				ToastUtil.TextToast(PhoneNoModifyActivity.this,
						getString(R.string.phone_hint), Toast.LENGTH_SHORT);
				return;
			}

			if (!CommonUtil.isMobileNumber(phoneValue)) {
				ToastUtil.TextToast(PhoneNoModifyActivity.this,
						getString(R.string.phone_error), Toast.LENGTH_SHORT);
				return;
			}
			if(!CommonUtil.isNetworkCanReachable(PhoneNoModifyActivity.this)){
				ToastUtil.TextToast(PhoneNoModifyActivity.this,
						getString(R.string.msg_network_err), Toast.LENGTH_SHORT);
				return;
			}
			// Sends the "requestcaptcha" action with only the phone number; the reply goes to
			// verifyCodeCallback.
			new NetworkTask(verifyCodeCallback, "requestcaptcha").execute(new BasicNameValuePair("phone",phoneValue));

			// The button is locked and the countdown started as soon as the request is sent, not
			// when the reply arrives, so even a failed request waits out the 60 s.
			btnVerifyCode.setClickable(false);
			timer.start();

			break;
			case R.id.btn_modify_mobile://提交
			// Both fields are trimmed before the checks, so a code made only of spaces counts as
			// empty.
			phoneValue = phoneNo.getText().toString().trim();
			codeValue = code.getText().toString().trim();

			if (TextUtils.isEmpty(phoneValue)) {
				ToastUtil.TextToast(PhoneNoModifyActivity.this,
						getString(R.string.phone_hint), Toast.LENGTH_SHORT);
				return;
			}

			if (!CommonUtil.isMobileNumber(phoneValue)) {
				ToastUtil.TextToast(PhoneNoModifyActivity.this,
						getString(R.string.phone_error), Toast.LENGTH_SHORT);
				return;
			}
			if (TextUtils.isEmpty(codeValue)) {
				ToastUtil.TextToast(
						PhoneNoModifyActivity.this,
						getString(R.string.verify_code_hint),
						Toast.LENGTH_SHORT);
				return;
			}
			if(!CommonUtil.isNetworkCanReachable(PhoneNoModifyActivity.this)){
				ToastUtil.TextToast(PhoneNoModifyActivity.this,
						getString(R.string.msg_network_err), Toast.LENGTH_SHORT);
				return;
			}
			// The progress dialog opened here is closed first thing in modifyMobileCallback, so it
			// goes away on success, on a server error and on an unparsable reply alike.
			CustomProgressDialog.createDialog(PhoneNoModifyActivity.this, "", getString(R.string.submiting));
				// The uid and token stored in SharedPreConfig identify the account; "newphone" and
				// "captcha" carry the form values to the "updatephone" action.
				new NetworkTask(modifyMobileCallback, "updatephone").execute(
						new BasicNameValuePair("uid",SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.UID)),
						new BasicNameValuePair("token",SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.TOKEN)),
						new BasicNameValuePair("newphone",phoneValue), 
						new BasicNameValuePair("captcha",codeValue)
						);
			break;
		default:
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
			// Expects an object holding a "result" object; non-JSON text or a missing key throws
			// JSONException and shows the generic service error instead.
			jsonObject = new JSONObject(jsonResult);
			JSONObject result = jsonObject.getJSONObject("result");
			if (result.getString("errCode").equals("0")) { // 请求成功
				ToastUtil.TextToast(PhoneNoModifyActivity.this,
						getString(R.string.msg_send_verify_code_success), Toast.LENGTH_SHORT);
				// Moves focus to the code field so the code just sent can be typed.
				code.requestFocus();
			} else {
				ToastUtil.TextToast(PhoneNoModifyActivity.this,
						result.getString("errMsg"), Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.TextToast(PhoneNoModifyActivity.this, getString(R.string.msg_service_err), Toast.LENGTH_SHORT);
		}

	}
};

private HTWebServiceCallBack modifyMobileCallback = new HTWebServiceCallBack() {

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(String jsonResult) {
		CustomProgressDialog.dismissDialog();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonResult);
			JSONObject result = jsonObject.getJSONObject("result");
			if (result.getString("errCode").equals("0")) { // 请求成功
				ToastUtil.TextToast(PhoneNoModifyActivity.this,
						getString(R.string.modify_pwd_success), Toast.LENGTH_SHORT);
				// The screen closes only on errCode "0"; on any other code the user stays on the
				// filled form and sees the server's errMsg.
				finish();
			} else {
				ToastUtil.TextToast(PhoneNoModifyActivity.this,
						result.getString("errMsg"), Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.TextToast(PhoneNoModifyActivity.this, getString(R.string.msg_service_err), Toast.LENGTH_SHORT);
		}
	}
};

}
