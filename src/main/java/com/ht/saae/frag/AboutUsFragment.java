/*
 * Shows the About screen: it fills in the installed version, then starts two background
 * NetworkTask requests, one for the about text and one for the update check. Each request reports
 * to its own HTWebServiceCallBack field. That callback parses the JSON reply and checks
 * result.errCode, then either updates the views or toasts result.errMsg. getVersionNum stores
 * versionName, which getServerUpdate sends, so the version must be read first. The check button
 * repeats the same update request, and the shared HTApplication.isFirst flag suppresses the
 * no-update toast on the first check.
 */
package com.ht.saae.frag;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.saae.HTApplication;
import com.ht.saae.R;
import com.ht.saae.activity.MainActivity;
import com.ht.saae.activity.UpdateManager;
import com.ht.saae.utils.CommonUtil;
import com.ht.saae.utils.SharedPreConfig;
import com.ht.saae.utils.ToastUtil;
import com.ht.saae.webservice.HTWebServiceCallBack;
import com.ht.saae.webservice.NetworkTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private View titleLeft;
    private TextView titleCenter;
    private TextView version;
    private TextView content;
    private TextView website;
    private Button checkUpdate;
    /**
     * Filled by getVersionNum from the package info and sent as the "version" parameter of the
     * update check; it stays null if the package lookup fails.
     */
    private String versionName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before initLayout runs because getVersionNum and both callbacks read mContext;
        // initLayout assigns the same activity again.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        initLayout(view);
        CommonUtil.displayLogo(view);
        return view;
    }

    private void initLayout(View view) {
        mContext = getActivity();
        titleLeft = view.findViewById(R.id.menu);
        titleCenter = (TextView) view.findViewById(R.id.title);
        version = (TextView) view.findViewById(R.id.version_name);
        content = (TextView) view.findViewById(R.id.about_content);
        website = (TextView) view.findViewById(R.id.website);
        checkUpdate = (Button) view.findViewById(R.id.check_update);
        titleCenter.setText(R.string.about_us);
        titleLeft.setOnClickListener(this);
        // The calls that follow run in a fixed order: getVersionNum must fill versionName before
        // getServerUpdate sends it, otherwise the check goes out with a null version.
        checkUpdate.setOnClickListener(this);
        // 显示版本信息
        getVersionNum();
        // 检查更新
        getServerUpdate();
        // 获取数据
        getAboutData();
    }

    private void getAboutData() {
        // The reply to this request is delivered to aboutUsCallback.onPostExecute.
        NetworkTask getTaskUtil = new NetworkTask(aboutUsCallback, "getabout");
        // 封装基本参数
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("uid", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.UID)));
        params.add(new BasicNameValuePair("token", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.TOKEN)));
        // The array of size 2 exactly fits the uid and token pairs, so toArray fills and returns
        // that array as the task's arguments.
        getTaskUtil.execute(params.toArray(new NameValuePair[2]));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cast assumes this fragment is hosted by MainActivity, which owns the side menu
            // being toggled.
            case R.id.menu:
                ((MainActivity) getActivity()).toggle();
                break;
            case R.id.check_update:
                // Repeats the request made on load. If an earlier reply said no update, isFirst is
                // already false, so a no-update answer now shows the toast.
                getServerUpdate();
                break;
            default:
                break;
        }
    }

    private void getVersionNum() {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packInfo = packageManager
                    .getPackageInfo(mContext.getPackageName(), 0);
            versionName = packInfo.versionName;
            // The version string resource is a format pattern, and versionName fills its
            // placeholder.
            version.setText(String.format(mContext.getString(R.string.version), versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the label keeps its layout text and versionName stays null for the update
            // request.
            e.printStackTrace();
        }
    }

    public void getServerUpdate() {
        NetworkTask getTaskUtil = new NetworkTask(updateCallback, "checkupdate");
        // 封装基本参数
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("osType", "android"));
        params.add(new BasicNameValuePair("version", versionName));
        getTaskUtil.execute(params.toArray(new NameValuePair[2]));
    }

    private HTWebServiceCallBack aboutUsCallback = new HTWebServiceCallBack() {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(String jsonResult) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                JSONObject resultObj = jsonObject.getJSONObject("result");
                String errCode = resultObj.getString("errCode");
                // Only the string "0" counts as success; any other code shows the server's errMsg
                // instead of the text.
                if (errCode.equals("0")) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    // The about text passes through CommonUtil.ToDBC and gets eight leading spaces
                    // as a first-line indent.
                    content.setText("        " + CommonUtil.ToDBC(dataObj.getString("aboutStr")));
                } else {
                    ToastUtil.TextToast(mContext, resultObj.getString("errMsg"), Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                // A malformed reply or a missing key is only logged, and the content view keeps
                // its previous text.
                e.printStackTrace();
            }

        }

    };

    private HTWebServiceCallBack updateCallback = new HTWebServiceCallBack() {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(String jsonResult) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                JSONObject resultObj = jsonObject.getJSONObject("result");
                String errCode = resultObj.getString("errCode");
                if (errCode.equals("0")) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    String flag = dataObj.getString("flag");
                    // A flag of "0" means no update is offered. Any other value opens an
                    // UpdateManager notice with the reply's version and appUrl.
                    if (flag.equals("0")) {
                        // While isFirst is true (the automatic check), the toast is skipped.
                        // Clearing the flag makes later checks, such as the button, show it. The
                        // flag is cleared only on this no-update path.
                        if(!HTApplication.isFirst){
                            ToastUtil.TextToast(mContext, getResources().getString(R.string.soft_update_no), Toast.LENGTH_SHORT);
                        }
                        HTApplication.isFirst = false;
                    } else {
                        String version = dataObj.getString("version");
                        UpdateManager manager = new UpdateManager(mContext, dataObj.getString("appUrl"));
                        manager.showNoticeDialog(version);
                    }
                } else {
                    ToastUtil.TextToast(mContext, resultObj.getString("errMsg"), Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    };

}
