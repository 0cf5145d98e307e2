/*
 * Checks the QR scan flow under Robolectric: the add button starts the capture activity for a
 * result, and synthetic frames are fed to its camera preview callback. PS999 must only raise the
 * error_qr_code toast and keep scanning. PS004 must finish it with result code 20, and that
 * result, handed back, must raise the list adapter count to four.
 */
package com.ht.saae.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ht.saae.R;
import com.ht.saae.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
	}

	/** A 640x480 NV21 preview frame whose luma plane holds the QR code of text. */
	private static byte[] frame(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		// NV21 holds a full luma plane and then interleaved chroma at quarter size: 640*480 =
		// 307200 plus 153600, so 460800 bytes.
		byte[] f = new byte[640 * 480 * 3 / 2];
		Arrays.fill(f, (byte) 128);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				f[y * 640 + x] = (byte) (x >= 120 && x < 520 && y >= 40 && y < 440 && m.get(x - 120, y - 40) ? 0 : 255);
		return f;
	}

	@Test
	public void scannedStationIsAddedAndTheListReloads() throws Exception {
		Activity main = Ui.login("geren", "geren123");
		ListView list = main.findViewById(R.id.stationlist);
		Ui.waitStations(1);
		Ui.click(main, R.id.add);
		Intent scan = shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity capture = Ui.next(main);
		Camera camera = ReflectionHelpers.getField(capture, "camera");

		shadowOf(camera).invokePreviewCallback(frame("PS999"));
		Ui.waitFor(() -> capture.getString(R.string.error_qr_code).equals(Ui.toast()));
		assertFalse(capture.isFinishing());

		shadowOf(camera).invokePreviewCallback(frame("PS004"));
		Ui.waitFor(capture::isFinishing);
		assertEquals(capture.getString(R.string.associated_success), Ui.toast());
		assertEquals(20, shadowOf(capture).getResultCode());
		// Robolectric does not deliver activity results by itself, so the capture result is
		// replayed against the intent peeked above.
		shadowOf(main).receiveResult(scan, 20, shadowOf(capture).getResultIntent());
		Ui.waitStations(2);
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(Ui.texts(Ui.row(list, 2)).startsWith("宁夏中卫沙坡头光伏电站\n"));
	}
}
