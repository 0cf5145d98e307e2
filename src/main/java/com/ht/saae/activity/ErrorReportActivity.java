/*
 * Fault report screen for the item whose psID arrives in the launching intent's extras. The
 * contact, phone and email fields are filled in from SharedPreConfig. On submit, a non-empty
 * description is sent to the "submitmanager" call with the uid, token, psID and trimmed contact
 * fields. The activity itself receives the reply as its HTWebServiceCallBack. It registers on
 * ActivityStack in onCreate and removes itself in onDestroy.
 */
package com.ht.saae.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.saae.R;
import com.ht.saae.utils.ActivityStack;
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
 * 错误报告
 * 
 */
public class ErrorReportActivity extends Activity implements
		View.OnClickListener, HTWebServiceCallBack {
	private Button titleBack;
	private TextView titleCenter;
	private EditText contact, phone, email, error;
	private Button reportCommit;
	/**
	 * The report target, read once in onCreate and sent with every submission from this screen.
	 */
	private String psID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_report);
		ActivityStack.getInstance().pushActivity(this);
		initLayout();
		// The launching intent must carry extras. If the "psID" key is missing, getString returns
		// null and psID stays null.
		psID = getIntent().getExtras().getString("psID");
	}

	/**
	 * 初始化界面元素
	 */
	private void initLayout() {
		titleBack = (Button) findViewById(R.id.title_back);
		titleCenter = (TextView) findViewById(R.id.title_center);
		contact = (EditText) findViewById(R.id.report_contact);
		phone = (EditText) findViewById(R.id.report_phone);
		email = (EditText) findViewById(R.id.report_email);
		error = (EditText) findViewById(R.id.report_error);
		reportCommit = (Button) findViewById(R.id.report_commit);

		reportCommit.setOnClickListener(this);
		titleBack.setOnClickListener(this);

		titleCenter.setText(R.string.vp_gzbx);
		// Only defaults: the user can edit these fields, and the edited text is what gets sent.
		contact.setText(SharedPreConfig.getInstance().getShareInfoByKey(
				SharedPreConfig.NAME));
		phone.setText(SharedPreConfig.getInstance().getShareInfoByKey(
				SharedPreConfig.PHONE));
		email.setText(SharedPreConfig.getInstance().getShareInfoByKey(
				SharedPreConfig.EMAIL));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.report_commit:
			commitToServer();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().popActivity(this);
	}

	/**
	 * 将数据提交到网上
	 */
	private void commitToServer() {
		// Trimmed before the check, so a description of only spaces counts as empty and shows the
		// prompt instead of sending.
		String errorValue = error.getText().toString().trim();
		if (errorValue.isEmpty()) {
			ToastUtil.TextToast(this,
					getString(R.string.msg_report_error), Toast.LENGTH_SHORT);
		}else {
			// The 2 is only the starting capacity. The list grows to hold all seven pairs.
			List<NameValuePair> bpList = new ArrayList<NameValuePair>(2);
			bpList.add(new BasicNameValuePair("uid", SharedPreConfig
					.getInstance().getShareInfoByKey(SharedPreConfig.UID)));
			bpList.add(new BasicNameValuePair("token", SharedPreConfig
					.getInstance().getShareInfoByKey(SharedPreConfig.TOKEN)));
			bpList.add(new BasicNameValuePair("psID", psID));
			bpList.add(new BasicNameValuePair("userName", contact.getText()
					.toString().trim()));
			bpList.add(new BasicNameValuePair("phone", phone.getText()
					.toString().trim()));
			bpList.add(new BasicNameValuePair("email", email.getText()
					.toString().trim()));
			bpList.add(new BasicNameValuePair("question", errorValue));
			// This activity is passed as the callback, so its onPostExecute handles the reply.
			NetworkTask networkTask = new NetworkTask(this, "submitmanager");
			// The array keeps the order in which the pairs were added.
			networkTask
					.execute(bpList.toArray(new NameValuePair[bpList.size()]));
		}
	}

	/**
	 * Nothing is shown while the request is in flight.
	 */
	@Override
	public void onPreExecute() {
		
	}

	@Override
	public void onPostExecute(String jsonResult) {
		try {
			JSONObject responseJO = new JSONObject(jsonResult);
			JSONObject resultJO = responseJO.getJSONObject("result");
			// On success only the description is cleared and the contact fields are kept. A reply
			// that can't be read shows the server error toast.
			if ("0".equals(resultJO.getString("errCode"))) {
				ToastUtil.TextToast(this, getString(R.string.msg_contact_question_success), Toast.LENGTH_LONG);
				error.setText("");
			}
			else {
				ToastUtil.TextToast(this, resultJO.getString("errMsg"), Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			// Catches any failure, including a reply that isn't JSON or lacks "result", "errCode"
			// or "errMsg".
			e.printStackTrace();
			ToastUtil.TextToast(this, getString(R.string.msg_service_err), Toast.LENGTH_LONG);
		}
	}
}
