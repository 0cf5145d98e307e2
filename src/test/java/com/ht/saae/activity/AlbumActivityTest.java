/*
 * Checks that the album screen, opened from the detail screen of the first station, shows that
 * station's two pictures as the stub server serves them.
 */
package com.ht.saae.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.ht.saae.R;
import com.ht.saae.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActivityTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
	}

	private static int colour(GridView grid, int i) {
		Drawable d = ((ImageView) grid.getChildAt(i)).getDrawable();
		// Reads one pixel of a loaded bitmap; anything else gives 0, so the wait below keeps
		// polling until the images have arrived.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(1, 1) : 0;
	}

	@Test
	public void showsEachPictureOfTheStationFromTheServer() {
		Activity detail = StationDetailActivityTest.detail("admin", "admin123", 1); // PS001: two pictures
		assertEquals("2.5MWp", Ui.text(detail, R.id.zhuangjirl)); // 2500 kWp
		detail.findViewById(R.id.vp_ibtn_dztj).performClick();
		Activity album = Ui.next(detail);
		assertEquals("电站图集", Ui.text(album, R.id.title_center));
		// For i = 1 the colour is 0x87CEEB - 0x202000 = 0x67AEEB; getPixel includes the opaque
		// alpha byte FF.
		GridView grid = album.findViewById(R.id.photo_grid);
		// the server draws picture i on 0x87CEEB - i * 0x202000
		Ui.waitFor(() -> grid.getChildCount() == 2 && colour(grid, 0) == 0xFF87CEEB && colour(grid, 1) == 0xFF67AEEB);
	}
}
