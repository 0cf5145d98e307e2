/*
 * Offers an app update, downloads the APK on a background thread and hands it to the system
 * installer. showNoticeDialog comes first, and its "update now" button opens the progress dialog,
 * which starts the download thread. That thread writes the file and the shared progress field.
 * mHandler, bound to the main looper, applies progress and the final result to the dialogs on the
 * UI thread. Cancelling the progress dialog sets cancelUpdate, which the download loop checks
 * before each read.
 */
package com.ht.saae.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ht.saae.R;
import com.ht.saae.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：提示、下载APK并安装
 */
public class UpdateManager {
	/**
	 * Message codes sent from the download thread to mHandler.
	 */
	private static final int DOWNLOAD = 1; // 下载中
	private static final int DOWNLOAD_FINISH = 2; // 下载结束
	private static final int DOWNLOAD_FAIL = 3; // 下载失败

	private Context mContext;
	private String appUrl;
	private File apkFile;
	private int progress;
	/**
	 * volatile so the flag set by the cancel callback on the UI thread is seen by the download
	 * loop on the worker thread.
	 */
	private volatile boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Handles messages on the main thread whatever thread sends them, so the dialog and progress
	 * bar can be touched here.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// The progress dialog is closed before the installer is started.
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context, String appUrl) {
		this.mContext = context;
		this.appUrl = appUrl;
	}

	/**
	 * 显示软件更新提示
	 */
	public void showNoticeDialog(String version) {
		final Dialog dialog = createDialog(R.layout.update_dialog);
		((TextView) dialog.findViewById(R.id.update_content)).setText(
				mContext.getString(R.string.soft_update_info, version));
		dialog.findViewById(R.id.updateNow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		dialog.findViewById(R.id.updateAfter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private Dialog createDialog(int layout) {
		Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		return dialog;
	}

	/**
	 * 显示下载进度，取消对话框即取消下载
	 */
	private void showDownloadDialog() {
		mDownloadDialog = createDialog(R.layout.softupdate_progress);
		mProgress = (ProgressBar) mDownloadDialog.findViewById(R.id.update_progress);
		mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelUpdate = true;
			}
		});
		mDownloadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A cancelled download and a failed one both end as DOWNLOAD_FAIL, which only
				// closes the dialog.
				mHandler.sendEmptyMessage(downloadApk() ? DOWNLOAD_FINISH : DOWNLOAD_FAIL);
			}
		}).start();
	}

	/**
	 * 下载到SD卡 htapp/download，返回是否下载完整
	 */
	private boolean downloadApk() {
		try {
			File dir = new File(Constant.SDCARD_PATH + File.separator + "htapp" + File.separator + "download");
			dir.mkdirs();
			apkFile = new File(dir, "htsaae.apk");
			HttpURLConnection conn = (HttpURLConnection) new URL(appUrl).openConnection();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			int count = 0;
			byte[] buf = new byte[8192];
			int n;
			while (!cancelUpdate && (n = is.read(buf)) != -1) {
				fos.write(buf, 0, n);
				count += n;
				// 进度变化时才更新界面
				if (length > 0 && count * 100L / length != progress) {
					progress = (int) (count * 100L / length);
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			// Success only when the loop reached end of stream rather than stopping on cancel.
			return !cancelUpdate;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 交给系统安装
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed to start an activity when mContext is not itself an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The package-archive MIME type makes the system offer its installer for the file.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
