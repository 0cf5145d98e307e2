/*
 * User center screen that loads the profile with a "getuser" request each time its view is created
 * and fills the fields from the reply. The user can edit the fields and submit them with
 * "updateuser". The fragment itself handles the getuser reply, while the separate callBack field
 * handles the update reply, so the two responses are parsed apart. Username and name become
 * read-only once they hold text, both after loading and after a successful update. Logout sends a
 * "logout" request without a callback, clears the saved session, unwinds the activity stack and
 * opens LoginActivity.
 */
package com.ht.saae.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.saae.HTApplication;
import com.ht.saae.R;
import com.ht.saae.activity.ChangePwdActivity;
import com.ht.saae.activity.LoginActivity;
import com.ht.saae.activity.MainActivity;
import com.ht.saae.activity.PhoneNoModifyActivity;
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.utils.CommonUtil;
import com.ht.saae.utils.SharedPreConfig;
import com.ht.saae.utils.ToastUtil;
import com.ht.saae.webservice.HTWebServiceCallBack;
import com.ht.saae.webservice.NetworkTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserCenterFragment extends Fragment implements OnClickListener,
		HTWebServiceCallBack {
	private View titleLeft;
	private TextView titleCenter;
	private View btnOk;
	private View btnLogout;
	private TextView tvUsername;
	private TextView tvName;
	private TextView tvEmail;
	private TextView tvPhone;
	private TextView tvAddress;
	private RelativeLayout changePwd;
	private RelativeLayout changePhoneNo;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_user, container, false);
		initLayout(view);
		// Sent right after the views are bound, because the reply writes into them.
		initFromNetwork();
		CommonUtil.displayLogo(view);
		return view;
	}

	private void initFromNetwork() {
		List<NameValuePair> list = new ArrayList<NameValuePair>(2);
		list.add(new BasicNameValuePair("uid", SharedPreConfig.getInstance()
				.getShareInfoByKey(SharedPreConfig.UID)));
		list.add(new BasicNameValuePair("token", SharedPreConfig.getInstance()
				.getShareInfoByKey(SharedPreConfig.TOKEN)));
		// The reply comes to this fragment's own onPostExecute.
		new NetworkTask(UserCenterFragment.this, "getuser")
				.execute(list.toArray(new NameValuePair[0]));
	}

	private void initLayout(View view) {
		mContext = getActivity();
		titleLeft = view.findViewById(R.id.menu);
		btnOk = view.findViewById(R.id.tv_top_bar_ok);
		btnLogout = view.findViewById(R.id.logout);
		btnOk.setOnClickListener(this);
		titleCenter = (TextView) view.findViewById(R.id.title);
		tvUsername = (EditText) view.findViewById(R.id.tv_user_name);
		tvName = (EditText) view.findViewById(R.id.tv_name);
		tvPhone = (TextView) view.findViewById(R.id.tv_phone);
		tvEmail = (EditText) view.findViewById(R.id.tv_email);
		tvAddress = (EditText) view.findViewById(R.id.tv_address);
		// Phone is shown read-only; changing it goes through the change_phoneNo row instead.
		tvPhone.setEnabled(false);
		view.findViewById(R.id.logout).setOnClickListener(this);
		changePwd = (RelativeLayout) view.findViewById(R.id.change_pwd);
		changePwd.setOnClickListener(this);
		changePhoneNo = (RelativeLayout) view.findViewById(R.id.change_phoneNo);
		changePhoneNo.setOnClickListener(this);
		titleLeft.setOnClickListener(this);
		titleCenter.setText(R.string.user_center);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The logout button is made visible again on every resume.
		btnLogout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_bar_ok: {
			String email = tvEmail.getText().toString().trim();
			// Only the email is validated before submitting; the other fields are sent as typed,
			// trimmed.
			if (CommonUtil.isEmail(email)) {
				submitUserInfoToServer();
			} else {
				ToastUtil.TextToast(getActivity(),getString(R.string.email_error),
						Toast.LENGTH_SHORT); 
			}
			break;
		}
		case R.id.menu:
			((MainActivity) getActivity()).toggle();
			break;
		case R.id.logout:
			// 注销
			new NetworkTask(null, "logout")
					.execute(
							new BasicNameValuePair("uid", SharedPreConfig
									.getInstance().getShareInfoByKey(
											SharedPreConfig.UID)),
							new BasicNameValuePair(
									"token",
									SharedPreConfig
											.getInstance()
											.getShareInfoByKey(
													SharedPreConfig.TOKEN)));
			// Turns off auto login, blanks the token, uid and cached profile values, and resets
			// the role to 0.
			SharedPreConfig
					.getInstance()
					.setShareBooleanInfoByKey(SharedPreConfig.AUTO_LOGIN, false)
					.setShareInfoByKey(SharedPreConfig.TOKEN, "")
					.setShareInfoByKey(SharedPreConfig.UID, "")
					.setShareInfoByKey(SharedPreConfig.PHONE, "")
					.setShareInfoByKey(SharedPreConfig.ADDRESS, "")
					.setShareInfoByKey(SharedPreConfig.EMAIL, "")
					.setShareInfoByKey(SharedPreConfig.NAME, "")
					.setShareIntInfoByKey(SharedPreConfig.ROLE, 0);
			HTApplication.isFirst = true;
			// 关闭多余的Activity
			int count = ActivityStack.getInstance().count();
			// Pops the current activity count - 1 times, leaving one: with 3 on the stack, two are
			// popped.
			for (int i = 1; i < count; i++) {
				Activity activity = ActivityStack.getInstance()
						.currentActivity();
				ActivityStack.getInstance().popActivity(activity);
			}
			Activity activity = ActivityStack.getInstance().currentActivity();
			// The last remaining activity starts LoginActivity before it is popped itself, so the
			// login screen is launched from a live activity.
			activity.startActivity(new Intent(activity, LoginActivity.class));
			ActivityStack.getInstance().popActivity(activity);
			break;
		case R.id.change_phoneNo: {// 更改手机号
            Intent intent = new Intent(getActivity(),PhoneNoModifyActivity.class);
            startActivity(intent);
			break;
		}
		case R.id.change_pwd: {// 打开修改密码页面
            Intent intent_changepwd = new Intent(getActivity(),ChangePwdActivity.class);
            startActivity(intent_changepwd);
			break;
		}
		}
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	public void onPostExecute(String jsonResult) {
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			JSONObject result = jsonObject.getJSONObject("result");

			String errCode = result.getString("errCode");
			// A non-zero code or a parse error leaves the fields unfilled with no message; only a
			// stack trace is printed.
			if ("0".equals(errCode)) {
				JSONObject data = jsonObject.getJSONObject("data");
				tvUsername.setText(data.getString("userName"));
				tvPhone.setText(data.getString("phone"));
				tvEmail.setText(data.getString("email"));
				tvName.setText(data.getString("name"));
				tvAddress.setText(data.getString("address"));
				// Username and name lock once the server returns them non-blank, so they can be
				// filled in once but not edited again here.
				if (tvUsername.getText().toString().trim().length() != 0) {
					tvUsername.setEnabled(false);
				}
				if (tvName.getText().toString().trim().length() != 0) {
					tvName.setEnabled(false);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void submitUserInfoToServer() {
		// Sends uid and token plus the four editable fields; the phone number is not included.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("uid", SharedPreConfig.getInstance()
				.getShareInfoByKey(SharedPreConfig.UID)));
		list.add(new BasicNameValuePair("token", SharedPreConfig.getInstance()
				.getShareInfoByKey(SharedPreConfig.TOKEN)));
		list.add(new BasicNameValuePair("userName", tvUsername.getText()
				.toString().trim()));
		list.add(new BasicNameValuePair("name", tvName.getText().toString()
				.trim()));
		list.add(new BasicNameValuePair("email", tvEmail.getText().toString()
				.trim()));
		list.add(new BasicNameValuePair("address", tvAddress.getText()
				.toString().trim()));
		// The reply goes to callBack rather than this fragment, so it is not parsed as a getuser
		// reply.
		new NetworkTask(callBack, "updateuser").execute(list
				.toArray(new NameValuePair[0]));
	}

	/**
	 * 更新用户信息回调函数
	 */
	private HTWebServiceCallBack callBack = new HTWebServiceCallBack() {

		@Override
		public void onPostExecute(String jsonResult) {
			try {
				JSONObject obj = new JSONObject(jsonResult);
				JSONObject result = obj.getJSONObject("result");
				String errCode = result.getString("errCode");
				// Fields are locked only after the server accepts the update. A non-zero errCode
				// shows the server's errMsg.
				if ("0".equals(errCode)) {
					// 更新信息成功
					if (tvUsername.getText().toString().trim().length() != 0) {
						tvUsername.setEnabled(false);
					}
					if (tvName.getText().toString().trim().length() != 0) {
						tvName.setEnabled(false);
					}
					ToastUtil.TextToast(getActivity(), getString(R.string.msg_modify_user_info_success),
							Toast.LENGTH_SHORT);
				} else {
					ToastUtil.TextToast(getActivity(), result.getString("errMsg"), Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse failure, including a missing errMsg, shows the generic service error.
				ToastUtil.TextToast(getActivity(), getString(R.string.msg_service_err), Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onPreExecute() {
		}
	};

}
