/*
 * Scans QR codes from the camera preview and sends the decoded text as psID to the server's
 * addpowerstation call, together with the stored uid and token. The camera is opened in onResume
 * and released in onPause. The preview surface may arrive before or after that, so hasSurface and
 * a null check on camera let whichever comes second attach the display. Frames are decoded until
 * one succeeds; decoding then blocks further frames until onPostExecute either finishes with
 * result code 20 or shows an error and resumes scanning.
 */
package com.ht.saae.zxing;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ht.saae.R;
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.utils.SharedPreConfig;
import com.ht.saae.utils.ToastUtil;
import com.ht.saae.webservice.HTWebServiceCallBack;
import com.ht.saae.webservice.NetworkTask;

import java.io.IOException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描电站二维码(内容为psID)，关联到当前用户，成功返回 resultCode 20
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, HTWebServiceCallBack {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed.
	 */
	private boolean hasSurface = false;
	// 已识别，等待服务器结果时不再解码
	private boolean decoding = false;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps the shared activity stack in step with the push in onCreate.
		ActivityStack.getInstance().popActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
		setContentView(R.layout.capture_scan);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setDisplayOrientation(90);
		// Without a surface yet, surfaceCreated attaches the display once the surface exists.
		if (hasSurface) {
			setPreviewDisplay();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before release so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void setPreviewDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// camera is null while paused; in that case onResume attaches the display later.
		if (camera != null) {
			setPreviewDisplay();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 每一帧预览(NV21)，按相机参数中的预览尺寸解码二维码
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (decoding || data == null || cam == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Only the first width*height bytes, the luminance plane of an NV21 frame, are read, and
		// shorter buffers are skipped; a 640x480 preview needs 307200 bytes.
		if (data.length < size.width * size.height) {
			return;
		}
		// The whole frame is decoded, with no crop and no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			String psID = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Set before the request so frames arriving meanwhile are dropped by the check at the
			// top.
			decoding = true;
			associate(psID);
		} catch (ReaderException e) {
			// 未识别，继续下一帧
		} finally {
			// The reader is reset after every attempt, whether or not a code was found.
			reader.reset();
		}
	}

	// 关联电站
	private void associate(String psID) {
		new NetworkTask(this, "addpowerstation").execute(
				new BasicNameValuePair("uid", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.UID)),
				new BasicNameValuePair("token", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.TOKEN)),
				new BasicNameValuePair("psID", psID));
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(String jsonResult) {
		try {
			String errCode = new JSONObject(jsonResult).getJSONObject("result").getString("errCode");
			// Only errCode "0" counts as success; any other code or an unparsable reply falls
			// through to the error toast.
			if ("0".equals(errCode)) {
				ToastUtil.TextToast(this, getString(R.string.associated_success), Toast.LENGTH_SHORT);
				setResult(20);
				finish();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 无此电站，继续扫描
		ToastUtil.TextToast(this, getString(R.string.error_qr_code), Toast.LENGTH_SHORT);
		// Clears the flag so the next frame is decoded again.
		decoding = false;
	}
}
