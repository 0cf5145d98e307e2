/*
 * Handles sign-in. The screen restores the saved checkbox flags and, when remembering is on, the
 * stored username and password digest. Tapping login either sends a request through NetworkTask
 * or, offline with a remembered password, goes straight to MainActivity. Replies arrive through
 * the HTWebServiceCallBack method onPostExecute, which saves the account data into the
 * SharedPreConfig singleton, downloads an image and then opens MainActivity. SharedPreConfig is
 * the shared state: onCreate reads it, and updateConfiguration and the success path write it. The
 * register and forgot-password links only open their activities.
 */
package com.ht.saae.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.saae.R;
import com.ht.saae.constant.Constant;
import com.ht.saae.net.HttpTools;
import com.ht.saae.utils.CommonUtil;
import com.ht.saae.utils.CustomProgressDialog;
import com.ht.saae.utils.MD5Encoder;
import com.ht.saae.utils.MyConstants;
import com.ht.saae.utils.SharedPreConfig;
import com.ht.saae.utils.ToastUtil;
import com.ht.saae.webservice.HTWebServiceCallBack;
import com.ht.saae.webservice.NetworkTask;
import com.testin.agent.TestinAgent;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:login and register
 */
public class LoginActivity extends Activity implements View.OnClickListener, HTWebServiceCallBack {
	
	private Resources res;
	
	private EditText etUsername, etPwd;
	private Button btnLogin;
	private TextView tvRegister, tvForgetPwd;
	private CheckBox cbAutoLogin, cbRememberPwd;
	private TextView titleBack, titleCenter;
	
	/**
	 * These hold the flags read once in onCreate. The checkbox listener never updates them, so the
	 * offline branch of onClick sees the value saved at the last login, not the current checkbox
	 * state.
	 */
	private boolean autoLogin, rememberPwd;
	
	private SharedPreConfig mSharedConfig;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestinAgent.init(this);
		setContentView(R.layout.activity_login);
		// init must run first, because it binds the views and sets up mSharedConfig, which the
		// next lines read.
		init();
	
		autoLogin = mSharedConfig.getShareBooleanInfoByKey(SharedPreConfig.AUTO_LOGIN);
		rememberPwd = mSharedConfig.getShareBooleanInfoByKey(SharedPreConfig.REMEMBER_PWD);
		
		// Order matters because setChecked fires checkedChangeListener. Checking auto login also
		// checks remember password, and the next call then applies the stored remember flag; if
		// that flag is false, it unchecks auto login again.
		cbAutoLogin.setChecked(autoLogin);
		cbRememberPwd.setChecked(rememberPwd);
		
		if(rememberPwd) {
			etUsername.setText(mSharedConfig.getShareInfoByKey(SharedPreConfig.USERNAME));
			etPwd.setText(mSharedConfig.getShareInfoByKey(SharedPreConfig.PASSWORD));
		}
		
	}
	
	private void init() {
		res = getResources();
		
		btnLogin = (Button)findViewById(R.id.login);
		tvRegister = (TextView)findViewById(R.id.title_right);
		tvForgetPwd = (TextView)findViewById(R.id.forget_pwd);
		cbAutoLogin = (CheckBox)findViewById(R.id.cb_auto_login);
		cbAutoLogin.setOnCheckedChangeListener(checkedChangeListener);
		cbRememberPwd = (CheckBox)findViewById(R.id.cb_remember_pwd);
		cbRememberPwd.setOnCheckedChangeListener(checkedChangeListener);
		
		etUsername = (EditText)findViewById(R.id.username);
		etPwd = (EditText)findViewById(R.id.password);
		titleBack = (TextView)findViewById(R.id.title_back);
		titleBack.setVisibility(View.GONE);
		titleCenter = (TextView)findViewById(R.id.title_center);
		titleCenter.setText(getResources().getString(R.string.login));
		tvRegister.setVisibility(View.VISIBLE);
		tvRegister.setText(getResources().getString(R.string.register));
		
		btnLogin.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		
		
		// The singleton is bound to this context here; onCreate and the callbacks then read and
		// write the saved login state through it.
		mSharedConfig = SharedPreConfig.getInstance();
		mSharedConfig.init(this);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.title_right:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.login:
			
			// With no network, a user whose password was remembered enters MainActivity offline on
			// the saved state; anyone else gets a network error toast.
			if(CommonUtil.isNetworkCanReachable(this)){
				
				doLogin();				
			} else {
				
				if(rememberPwd) {
					updateConfiguration(cbAutoLogin.isChecked(), cbRememberPwd.isChecked());
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {				
					ToastUtil.TextToast(this, getString(R.string.msg_network_err), Toast.LENGTH_LONG);
				}
			}
			
			break;
		case R.id.forget_pwd:
			Intent forgetPwdIntent = new Intent(this, PasswordForgetActivity.class);
			startActivity(forgetPwdIntent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Username and password digest are written only when either box is checked. With both off, the
	 * previously stored values are left as they were, while both flags are always saved. This is
	 * called from the offline branch of onClick and after a successful login.
	 */
	public void updateConfiguration(boolean auto, boolean remember) {
		if(auto || remember) {
			mSharedConfig.setShareInfoByKey(SharedPreConfig.USERNAME, etUsername.getText().toString());
			// Only the password's MD5 digest, which is what the login sends, is kept.
			mSharedConfig.setShareInfoByKey(SharedPreConfig.PASSWORD, digest(etPwd.getText().toString().trim()));
		}
		mSharedConfig.setShareBooleanInfoByKey(SharedPreConfig.AUTO_LOGIN, auto);
		mSharedConfig.setShareBooleanInfoByKey(SharedPreConfig.REMEMBER_PWD, remember);
	}
	
	 //hide keyboard while touch blank
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger-down can dismiss the keyboard. When CommonUtil.isShouldHideInput judges
		// the touch outside the focused view, the soft keyboard is hidden, and the event is still
		// dispatched normally.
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
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
	
	/**
	 * Keeps auto login implying remember password. Toggling auto login sets remember password to
	 * the same state, and unchecking remember password clears auto login. Checking remember
	 * password alone leaves auto login unchanged.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView.getId() == R.id.cb_auto_login) {
				cbRememberPwd.setChecked(isChecked);
			} else if(buttonView.getId() == R.id.cb_remember_pwd)
			{
				if(!isChecked) {
					cbAutoLogin.setChecked(false);
				} 
			}
		}
	};
	
	/**
	 * Checks the trimmed fields in order, username first. Only when both are non-empty does it
	 * show the progress dialog and start the login request, whose reply comes back through
	 * onPostExecute.
	 */
	private void doLogin(){
		String nameValue = etUsername.getText().toString().trim();
		String passwdValue = etPwd.getText().toString().trim();

		if(nameValue.equals("")){
			ToastUtil.TextToast(this, res.getString(R.string.name_toast), Toast.LENGTH_SHORT);			
		}else if(passwdValue.equals("")){
			ToastUtil.TextToast(this, res.getString(R.string.pwd_hint), Toast.LENGTH_SHORT);			
		}else {							
			CustomProgressDialog.createDialog(this, "", getString(R.string.logining));
			// The password goes out exactly as digest() returns it, next to fixed platform fields
			// and the OS version from MyConstants.
			new NetworkTask(this, "login").execute(new BasicNameValuePair("username", nameValue), new BasicNameValuePair("password", digest(passwdValue)), 
					new BasicNameValuePair("ostype", "android"), new BasicNameValuePair("osversion", MyConstants.osversion),
					new BasicNameValuePair("isToken", "true"));					
		}
	}

	/** A remembered password refills the field as its stored digest, which is sent unchanged. */
	private String digest(String passwd) {
		return passwd.equals(mSharedConfig.getShareInfoByKey(SharedPreConfig.PASSWORD)) ? passwd : MD5Encoder.encode(passwd);
	}

	@Override
	public void onPreExecute() {
		
	}

	@Override
	public void onPostExecute(String jsonResult) {
		// result.errCode decides the outcome: "10000" shows the generic service error, "0" is
		// success, and any other code shows the server's errMsg. Malformed JSON or a missing key
		// lands in the catch, which also shows the service error.
		CustomProgressDialog.dismissDialog();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONObject result=json.getJSONObject("result");
			String errCode = result.getString("errCode");	
			
			if(errCode.equals("10000")){				
				ToastUtil.TextToast(this, res.getString(R.string.msg_service_err), Toast.LENGTH_SHORT);				
			}else if(errCode.equals("0")){
				// Fields are read and saved one at a time, so if a key is missing after
				// updateConfiguration has run, the settings written before it stay in place when
				// the catch runs.
				final JSONObject data = json.getJSONObject("data");		
				final String uid = data.getString("uid");
				String token = data.getString("token");
				int role = data.getInt("role");			
				updateConfiguration(cbAutoLogin.isChecked(), cbRememberPwd.isChecked());
				mSharedConfig.setShareInfoByKey(SharedPreConfig.UID, uid);
				mSharedConfig.setShareInfoByKey(SharedPreConfig.TOKEN, token);
				mSharedConfig.setShareIntInfoByKey(SharedPreConfig.ROLE, role);
				mSharedConfig.setShareInfoByKey(SharedPreConfig.PHONE, data.getString("phone"));
				mSharedConfig.setShareInfoByKey(SharedPreConfig.ADDRESS, data.getString("address"));
				mSharedConfig.setShareInfoByKey(SharedPreConfig.EMAIL, data.getString("email"));
				mSharedConfig.setShareInfoByKey(SharedPreConfig.NAME, data.getString("name"));
				final String url = data.getString("imgurl");		
				// The image at imgurl is downloaded off the main thread into Constant.LOGO_FOLDER
				// as logo.png. MainActivity starts once the download returns, whatever File it
				// yields, and this activity finishes.
				new AsyncTask<Void, Void, File>() {
					
					@Override
					protected File doInBackground(Void... params) {						
						return HttpTools.httpsDownload(url, Constant.LOGO_FOLDER, "logo.png");
					}
					
					@Override
					protected void onPostExecute(File file) {
						CustomProgressDialog.dismissDialog();
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);						
						startActivity(intent);
						finish();
					}
				}.execute();
				
			}else {
				ToastUtil.TextToast(this, result.getString("errMsg"), Toast.LENGTH_SHORT);				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.TextToast(this, res.getString(R.string.msg_service_err), Toast.LENGTH_SHORT);
		}						
	}

}
