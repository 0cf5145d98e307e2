/*
 * Screen where the user changes their password. The three fields are checked locally, then the old
 * and new passwords are MD5-encoded and sent with the stored uid and token to the "updatepassword"
 * call. The activity registers itself on ActivityStack in onCreate and removes itself in
 * onDestroy. ModifyPwdCallback reads the JSON reply. On success it wipes the saved login data,
 * pops all activities but one from the stack, and starts LoginActivity from the one left, which it
 * then pops as well.
 */
package com.ht.saae.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.saae.R;
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.utils.CommonUtil;
import com.ht.saae.utils.MD5Encoder;
import com.ht.saae.utils.SharedPreConfig;
import com.ht.saae.utils.ToastUtil;
import com.ht.saae.webservice.HTWebServiceCallBack;
import com.ht.saae.webservice.NetworkTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class ChangePwdActivity extends Activity implements
		View.OnClickListener {

	private TextView titleCenter;

	private Button changeBtn, titleBack;

	private EditText oldPwd, newPwd, repeatPwd;

	/**
	 * Copies of the field text, taken each time the change button is pressed.
	 */
	private String oldValue, newValue, repeatValue;

	/**
	 * The same object as this. The callback uses it to look up strings.
	 */
	private Context context;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().popActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Pairs with the pop in onDestroy, so the stack holds this screen exactly while it exists.
		ActivityStack.getInstance().pushActivity(this);
		setContentView(R.layout.activity_changepwd);
		context = this;
		// 初始化view
		init();
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		titleBack = (Button) findViewById(R.id.title_back);
		titleCenter = (TextView) findViewById(R.id.title_center);
		oldPwd = (EditText) findViewById(R.id.oldpwd_edt);
		newPwd = (EditText) findViewById(R.id.newpwd_edt);
		repeatPwd = (EditText) findViewById(R.id.repeatpwd_edt);
		changeBtn = (Button) findViewById(R.id.changepwd_btn);

		titleBack.setOnClickListener(this);
		changeBtn.setOnClickListener(this);

		titleCenter.setText(R.string.user_changepass);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		case R.id.changepwd_btn:
			oldValue = oldPwd.getText().toString();
			newValue = newPwd.getText().toString();
			repeatValue = repeatPwd.getText().toString();
			// The fields are checked in order: old, new, repeat. The first empty one, or a repeat
			// that differs from the new password, shows its toast and nothing is sent.
			if (TextUtils.isEmpty(oldValue)) {
				ToastUtil.TextToast(ChangePwdActivity.this,
						getString(R.string.old_password), Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(newValue)) {
				ToastUtil.TextToast(ChangePwdActivity.this,
						getString(R.string.new_pwd_hint), Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(repeatValue) || !repeatValue.equals(newValue)) {
				ToastUtil.TextToast(ChangePwdActivity.this,
						this.getString(R.string.repeat_new_password), Toast.LENGTH_SHORT);
			} else {
				// The network check runs only after every field passes, so an offline user still
				// sees field errors first.
				if (!CommonUtil.isNetworkCanReachable(this)) {
					ToastUtil.TextToast(ChangePwdActivity.this,
							getString(R.string.msg_network_err), Toast.LENGTH_SHORT);
					return;
				}
				// The callback is passed to the NetworkTask, which calls it with the server reply.
				// Only MD5 digests of the passwords go into the request. The uid and token are
				// read from SharedPreConfig at click time.
				new NetworkTask(ModifyPwdCallback, "updatepassword")
						.execute(new BasicNameValuePair(
								"uid",
								SharedPreConfig.getInstance()
										.getShareInfoByKey(SharedPreConfig.UID)),
								new BasicNameValuePair(
										"token",
										SharedPreConfig
												.getInstance()
												.getShareInfoByKey(
														SharedPreConfig.TOKEN)),
								new BasicNameValuePair("password", MD5Encoder
										.encode(oldValue)), new BasicNameValuePair(
										"newpassword",
										MD5Encoder.encode(newValue)));
			}
			break;
		}

	}

	/**
	 * 修改密码回调函数
	 */
	private HTWebServiceCallBack ModifyPwdCallback = new HTWebServiceCallBack() {

		// Left empty, so no progress indicator is shown while the request runs.
		@Override
		public void onPreExecute() {

		}

		@Override
		public void onPostExecute(String jsonResult) {
			try {
				JSONObject responseJO = new JSONObject(jsonResult);
				JSONObject resultJO = responseJO
						.getJSONObject("result");
				// An errCode of "0" means success, and any other value shows the server's errMsg.
				// A missing "result" or errCode throws a JSONException, which shows the server error.
				if (resultJO.getString("errCode").equals("0")) {

					ToastUtil.TextToast(ChangePwdActivity.this,
							context.getString(R.string.modify_pwd_success_hint),
							Toast.LENGTH_SHORT);
					// Turns off auto login, blanks every stored credential and profile field, and
					// resets the role to 0, so the user has to log in again. The chaining works
					// because each setter returns the SharedPreConfig instance.
					SharedPreConfig
							.getInstance()
							.setShareBooleanInfoByKey(
									SharedPreConfig.AUTO_LOGIN, false)
							.setShareInfoByKey(SharedPreConfig.USERNAME, "")
							.setShareInfoByKey(SharedPreConfig.PASSWORD, "")
							.setShareInfoByKey(SharedPreConfig.TOKEN, "")
							.setShareInfoByKey(SharedPreConfig.UID, "")
							.setShareInfoByKey(SharedPreConfig.PHONE, "")
							.setShareInfoByKey(SharedPreConfig.ADDRESS, "")
							.setShareInfoByKey(SharedPreConfig.EMAIL, "")
							.setShareInfoByKey(SharedPreConfig.NAME, "")
							.setShareIntInfoByKey(SharedPreConfig.ROLE, 0);

					// The loop runs count minus 1 times and pops the top activity on each pass.
					// For example, with 4 activities on the stack, 3 are popped and one is left
					// for the next step.
					int count = ActivityStack.getInstance().count();
					for (int i = 1; i < count; i++) {
						Activity curActivity = ActivityStack.getInstance()
								.currentActivity();
						ActivityStack.getInstance().popActivity(curActivity);
					}
					Activity curActivity = ActivityStack.getInstance()
							.currentActivity();
					// 跳转到登录界面
					Intent intent = new Intent(curActivity,
							LoginActivity.class);
					// The remaining activity starts the login screen and is then removed from the
					// stack, so the login screen ends up as the only entry.
					curActivity.startActivity(intent);
					// 当前界面出栈
					ActivityStack.getInstance().popActivity(curActivity);

				} else {
					ToastUtil.TextToast(ChangePwdActivity.this,
							resultJO.getString("errMsg"), Toast.LENGTH_SHORT);
					return;
				}
			} catch (JSONException e) {
				// Reached when the reply is not valid JSON or lacks "result" or "errCode".
				e.printStackTrace();
				ToastUtil.TextToast(ChangePwdActivity.this, getString(R.string.msg_service_err), Toast.LENGTH_SHORT);
			}
		}
	};

}
