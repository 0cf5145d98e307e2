/*
 * Start page that waits two seconds and then opens either the main screen or the login screen,
 * chosen by the AUTO_LOGIN flag in SharedPreConfig. The choice is carried as arg1 of a delayed
 * Message to this activity, which serves as its own Handler callback. The page finishes itself
 * after starting the next screen.
 */
package com.ht.saae.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ht.saae.R;
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.utils.SharedPreConfig;

public class StartPageActivity extends Activity implements  Handler.Callback  {
	private SharedPreConfig mSharedConfig;
	
	private static final int START_MAIN = 1001;
	private static final int START_LOGIN = 1002;
	
	private Handler handler;
	/** 是否有自动登录 */
	private boolean autoLogin;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending launch message, so leaving within the two seconds opens no further
		// screen.
		handler.removeCallbacksAndMessages(null);
		ActivityStack.getInstance().popActivity(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityStack.getInstance().pushActivity(this);

		setContentView(R.layout.activity_startpage);
		
		mSharedConfig = SharedPreConfig.getInstance();
		// init(this) runs before the AUTO_LOGIN flag is read below.
		mSharedConfig.init(this);
		autoLogin = mSharedConfig.getShareBooleanInfoByKey(SharedPreConfig.AUTO_LOGIN);
		handler = new Handler(this);
		
		if (autoLogin){
			Message msg = new Message();
			msg.arg1 = START_MAIN;
			handler.sendMessageDelayed(msg, 1000*2);
		} else {
			Message msg = new Message();
			msg.arg1 = START_LOGIN;
			handler.sendMessageDelayed(msg, 1000*2);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case START_MAIN:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		case START_LOGIN:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing in a
		// plain Handler.
		return false;
	}
}
