/*
 * Resets a password by phone in two steps: the verify-code button checks the number and sends a
 * requestcaptcha call, then the modify button checks phone, new password and code and sends
 * forgotpassword. Each call has its own callback that turns the JSON errCode into a toast, and the
 * second callback closes the screen on success. A 60-second CountDownTimer keeps the code button
 * disabled while showing the seconds left, and onDestroy cancels it. A touch outside an input
 * hides the soft keyboard.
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
import com.ht.saae.utils.MD5Encoder;
import com.ht.saae.utils.ToastUtil;
import com.ht.saae.webservice.HTWebServiceCallBack;
import com.ht.saae.webservice.NetworkTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordForgetActivity extends Activity implements View.OnClickListener {	
	private Button btnVerifyCode;
	private Button btnCommit;
	private Button titleBack;
	private TextView titleCenterl;
	private EditText phoneNo;
	private EditText pwd;
	private EditText code;
	private String mobileValue;
	private String pwdValue;
	private String codeValue;
	/**
	 * Runs 60 s with a tick every second; onTick shows whole seconds through integer division, so
	 * 59400 ms left shows as 59.
	 */
	private CountDownTimer timer = new CountDownTimer(60000L, 1000L) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			btnVerifyCode.setText(millisUntilFinished / 1000 + getString(R.string.fech_again_hint));
		}
		
		@Override
		public void onFinish() {
			//如果计时器正常结束
			btnVerifyCode.setClickable(true);
			// The button is enabled again only here, after the full minute, whether or not the
			// code request succeeded.
			btnVerifyCode.setText(getString(R.string.get_verify_code));
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks that would otherwise keep updating btnVerifyCode after the
		// activity is destroyed.
		timer.cancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_forget);
        btnVerifyCode = (Button) findViewById(R.id.btn_verify_code);
        titleBack = (Button) findViewById(R.id.title_back);
        titleCenterl = (TextView) findViewById(R.id.title_center);
        titleCenterl.setText(R.string.forget_pwd);
        phoneNo = (EditText) findViewById(R.id.phoneNo);
        pwd = (EditText) findViewById(R.id.pwd);
        code = (EditText) findViewById(R.id.et_verify_code);
        btnCommit = (Button) findViewById(R.id.btn_modify_pwd);
        btnVerifyCode.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (CommonUtil.isShouldHideInput(v, ev)) {
				// 隐藏键盘
		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        if (imm != null) {
		        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        }
		    }
			return super.dispatchTouchEvent(ev);
	    }
	    if (getWindow().superDispatchTouchEvent(ev)) {
	    	return true;
	    }
	    return onTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.btn_verify_code:
			mobileValue = phoneNo.getText().toString();
			if (TextUtils.isEmpty(mobileValue)) {
				ToastUtil.TextToast(this, getString(R.string.phone_hint), Toast.LENGTH_SHORT);
				return;
			}
			if (!CommonUtil.isMobileNumber(mobileValue)) {
				ToastUtil.TextToast(this, getString(R.string.phone_error), Toast.LENGTH_SHORT);
				return;
			}
			
			if (!CommonUtil.isNetworkCanReachable(PasswordForgetActivity.this)) {
				ToastUtil.TextToast(this, getString(R.string.msg_network_err), Toast.LENGTH_SHORT);
				return;
			}
			
			//发送请求验证码短息到手机上
			new NetworkTask(verifyCodeCallback, "requestcaptcha").execute(new BasicNameValuePair("phone", mobileValue));
			
			// The button is locked as soon as the request is sent, before any reply, and the timer
			// unlocks it 60 s later.
			btnVerifyCode.setClickable(false);
			timer.start();
			break;
		case R.id.btn_modify_pwd:
			// All three fields are trimmed, so input of only spaces counts as empty; the checks
			// run in field order and stop at the first failure.
			mobileValue = phoneNo.getText().toString().trim();
			pwdValue = pwd.getText().toString().trim();
			codeValue = code.getText().toString().trim(); 
			if (TextUtils.isEmpty(mobileValue)) {
				ToastUtil.TextToast(this, getString(R.string.phone_hint), Toast.LENGTH_SHORT);
				return;
			}
			if (!CommonUtil.isMobileNumber(mobileValue)) {
				ToastUtil.TextToast(this, getString(R.string.phone_error), Toast.LENGTH_SHORT);
				return;
			}
			
			if (TextUtils.isEmpty(pwdValue)) {
				ToastUtil.TextToast(this, getString(R.string.pwd_hint), Toast.LENGTH_SHORT);
				return;
			}
			
			if (TextUtils.isEmpty(codeValue)) {
				ToastUtil.TextToast(this, getString(R.string.verify_code_hint), Toast.LENGTH_SHORT);
				return;
			}
			
			if (!CommonUtil.isNetworkCanReachable(PasswordForgetActivity.this)) {
				ToastUtil.TextToast(this, getString(R.string.msg_network_err), Toast.LENGTH_SHORT);
				return;
			}
			
			// forgotPwdCallback dismisses this dialog before parsing, so it closes on success,
			// error replies and unparsable ones.
			CustomProgressDialog.createDialog(this, "", getString(R.string.submiting));
			
			new NetworkTask(forgotPwdCallback, "forgotpassword").execute(
					new BasicNameValuePair("phone", mobileValue),
					new BasicNameValuePair("newpassword", MD5Encoder.encode(pwdValue)),
					new BasicNameValuePair("captcha", codeValue));
			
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
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				JSONObject resultObj = jsonObject.getJSONObject("result");
				String errCode = resultObj.getString("errCode");
				
				// errCode "0" means the code was sent, and focus moves to the code field; any
				// other code shows the server's errMsg, and a reply that fails to parse shows the
				// generic service error.
				if (errCode.equals("0")) {
					ToastUtil.TextToast(PasswordForgetActivity.this, getString(R.string.msg_send_verify_code_success), Toast.LENGTH_SHORT);
					code.requestFocus();
				} else {
					String errMsg = resultObj.getString("errMsg");
					ToastUtil.TextToast(PasswordForgetActivity.this, errMsg, Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.TextToast(PasswordForgetActivity.this, getString(R.string.msg_service_err), Toast.LENGTH_SHORT);
			}
		}
	};
	
	private HTWebServiceCallBack forgotPwdCallback = new HTWebServiceCallBack() {
		
		@Override
		public void onPreExecute() {
		}
		
		@Override
		public void onPostExecute(String jsonResult) {

			// 隐藏自定义对话框
			CustomProgressDialog.dismissDialog();
			
			try {
				JSONObject jsonObj = new JSONObject(jsonResult);
				JSONObject jsonObjResult = jsonObj.getJSONObject("result");
				String errCode = jsonObjResult.getString("errCode");
				
				// Only a successful reset closes the screen; on failure the inputs stay filled so
				// the user can try again.
				if (errCode.equals("0")) {
					ToastUtil.TextToast(PasswordForgetActivity.this, getResources().getString(R.string.modify_pwd_success), Toast.LENGTH_SHORT);
					finish();
				}else {
					String errMsg = jsonObjResult.getString("errMsg");
					Toast.makeText(PasswordForgetActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.TextToast(PasswordForgetActivity.this, getString(R.string.msg_service_err), Toast.LENGTH_SHORT);
			}
		}
	};
	
}
