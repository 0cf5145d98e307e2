/*
 * Contact form screen. It pre-fills the name, phone and email fields from the stored user values.
 * On commit it sends them, trimmed, with the typed question, uid and token through a NetworkTask.
 * The fragment is its own HTWebServiceCallBack, so onPostExecute receives the reply. On success it
 * toasts and clears only the question, so the contact details remain for another message. An empty
 * question is rejected locally and no request is sent.
 */
package com.ht.saae.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.saae.R;
import com.ht.saae.activity.MainActivity;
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
 * 联系我们
 */
public class ContactUsFragment extends Fragment implements View.OnClickListener, HTWebServiceCallBack {
    private View titleLeft;
    private TextView titleCenter;
    private EditText tvContact;
    private EditText tvContactPhone;
    private EditText tvContactEmail;
    private EditText etQuestion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        initLayout(view);
        initFromNetwork();
        CommonUtil.displayLogo(view);
        return view;
    }

    /**
     * Reads only the locally stored SharedPreConfig values; no request is made here, and the user
     * can edit the fields before sending.
     */
    private void initFromNetwork() {
        // 默认联系人信息为已登录用户信息
        tvContact.setText(SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.NAME));
        tvContactPhone.setText(SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.PHONE));
        tvContactEmail.setText(SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.EMAIL));
    }

    private void commitToServer() {
        String question = etQuestion.getText().toString();
        // The question is checked and sent without trimming, while the contact fields are trimmed,
        // so a question of only spaces passes this check.
        if(question.isEmpty()){
            ToastUtil.TextToast(getActivity(), getString(R.string.msg_contact_question), Toast.LENGTH_SHORT);
        } else {
            // The capacity of 2 only presizes the list; ArrayList grows to hold all six pairs.
            List<NameValuePair> list = new ArrayList<>(2);
            list.add(new BasicNameValuePair("uid", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.UID)));
            list.add(new BasicNameValuePair("token", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.TOKEN)));
            list.add(new BasicNameValuePair("userName", tvContact.getText().toString().trim()));
            list.add(new BasicNameValuePair("phone", tvContactPhone.getText().toString().trim()));
            list.add(new BasicNameValuePair("email", tvContactEmail.getText().toString().trim()));
            list.add(new BasicNameValuePair("question", question));

            // Passing a zero-length array makes toArray allocate one sized to the list. Passing
            // this routes the reply to onPostExecute below.
            new NetworkTask(this, "submitmanager").execute(list.toArray(new NameValuePair[0]));
        }
    }

    private void initLayout(View view) {
        titleLeft = view.findViewById(R.id.menu);
        titleCenter = (TextView) view.findViewById(R.id.title);
        tvContact = (EditText) view.findViewById(R.id.tv_contact);
        tvContactPhone = (EditText) view.findViewById(R.id.tv_contact_phone);
        tvContactEmail = (EditText) view.findViewById(R.id.tv_contact_email);
        etQuestion = (EditText) view.findViewById(R.id.et_question);
        // The commit button is not kept in a field; only its click is routed to onClick.
        view.findViewById(R.id.btn_commit).setOnClickListener(this);

        titleLeft.setOnClickListener(this);
        titleCenter.setText(R.string.contact_us);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu:
                ((MainActivity) getActivity()).toggle();
                break;
            case R.id.btn_commit:
                commitToServer();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(String jsonResult) {
        try {
            JSONObject jObj= new JSONObject(jsonResult);
            JSONObject jResultObj = jObj.getJSONObject("result");
            // Success toasts a confirmation and clears just the question field.
            if("0".equals(jResultObj.getString("errCode"))){
                ToastUtil.TextToast(getActivity(), getString(R.string.msg_contact_question_success), Toast.LENGTH_LONG);
                etQuestion.setText("");
            } else {
                ToastUtil.TextToast(getActivity(), jResultObj.getString("errMsg"), Toast.LENGTH_SHORT);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            ToastUtil.TextToast(getActivity(), getString(R.string.msg_service_err), Toast.LENGTH_SHORT);
        }
    }

}
