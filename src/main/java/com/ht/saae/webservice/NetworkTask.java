/*
 * Runs one HTTP POST off the main thread and routes its reply to a callback. The caller gives the
 * function name at construction and passes the form parameters to execute. doInBackground posts
 * them to Constant.REQUEST_URL plus that name through HttpTools and returns the response body.
 * onPreExecute and onPostExecute run on the main thread around the request and forward to the
 * callback. The exception is a reply whose result.errCode is "2": a logoff dialog is shown over
 * the current activity instead, and the callback is not called.
 */
package com.ht.saae.webservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.ht.saae.HTApplication;
import com.ht.saae.R;
import com.ht.saae.activity.LoginActivity;
import com.ht.saae.constant.Constant;
import com.ht.saae.net.HttpTools;
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.utils.CustomDialog;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步任务
 */
public class NetworkTask extends AsyncTask<NameValuePair, Void, String> {

    /**
     * Optional; when null, both lifecycle hooks do nothing, and the errCode check is skipped as
     * well.
     */
    private HTWebServiceCallBack callBack;
    /**
     * Appended directly to Constant.REQUEST_URL with no separator added.
     */
    private String functionName;

    public NetworkTask(HTWebServiceCallBack callBack, String functionName) {
        this.functionName = functionName;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        if (callBack != null) {
            callBack.onPreExecute();
        }
    }


    /**
     * Relaunches the app's launcher activity from the application context; CLEAR_TOP removes
     * activities above it if it is already in the task.
     */
    private void restartApplication() {
        Context mContext = HTApplication.getInstance();
        Intent mStartActivity = mContext.getPackageManager()
                .getLaunchIntentForPackage(mContext.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(mStartActivity);
    }

    /**
     * Builds a warning dialog from the application context whose confirm button dismisses it and
     * then calls restartApplication.
     */
    private void accountIsLogin() {
        Context mContext =HTApplication.getInstance();
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.msg_wring))
                .setMessage(mContext.getString(R.string.msg_wring_account_security))
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        restartApplication();
                    }
                }).create();
        dialog.show();

    }

    @Override
    protected void onPostExecute(String jsonResult) {
        if (callBack != null) {
            // {"result":{"errCode":"0"}}
            try {
                // A failed request (null) is handed on as an empty reply.
                if (jsonResult == null) jsonResult = "";
                JSONObject jb = new JSONObject(jsonResult);
                String errCode = jb.getJSONObject("result").getString("errCode");
                // Code "2" is treated as the session being ended, and the callback never sees this
                // reply.
                if ("2".equals(errCode)) {
                    Activity act = ActivityStack.getInstance().currentActivity();
                    CustomDialog mCustomDialog = new CustomDialog(act,
                            act.getString(R.string.logoff_notification),
                            act.getString(R.string.msg_wring_account_security),
                            false, act.getString(R.string.ok), "");
                    mCustomDialog.setOnOKListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Pops count minus one activities, leaving only the bottom one; with 4
                            // on the stack, three are popped.
                            int n = ActivityStack.getInstance().count();
                            for (int i = 1; i < n; i++) {
                                Activity activity = ActivityStack.getInstance().currentActivity();
                                ActivityStack.getInstance().popActivity(activity);
                            }
                            // The one remaining activity starts the login screen and is then
                            // popped itself.
                            Activity activity = ActivityStack.getInstance().currentActivity();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                            ActivityStack.getInstance().popActivity(activity);
                        }
                    }).show();
                } else {
                    callBack.onPostExecute(jsonResult);
                }
            } catch (JSONException e) {
                // A result that is not JSON or lacks result.errCode still goes to the callback,
                // so the caller ends its progress state and reports the failure.
                e.printStackTrace();
                callBack.onPostExecute(jsonResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void handleErrorMsg(JSONObject jsonObject) {
    }

    @Override
    protected String doInBackground(NameValuePair... postParameters) {
        // The varargs become the list HttpTools expects; a null return is handled in onPostExecute
        // as an empty reply.
        return HttpTools.httpPost_String(Constant.REQUEST_URL + functionName, Arrays.asList(postParameters));

    }
}
