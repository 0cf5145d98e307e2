/*
 * Tests the developer screens: the wrapping pager in Test1Activity, the circle view in
 * TestActivity, and the console output of Test.main.
 */
package com.ht.saae.wellbedel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ht.saae.R;
import com.ht.saae.Ui;
import com.ht.saae.view.CircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {

	/** 当前页 (序号和它显示的字) */
	private static String shown(ViewPager pager) {
		// The page in view is the child whose left edge equals the pager's scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) return pager.getCurrentItem() + " " + ((TextView) page.findViewById(R.id.tv)).getText();
		}
		// Null when no page lines up, e.g. in the middle of a scroll.
		return null;
	}

	@Test
	public void pagerWrapsAround() {
		Activity a = Ui.open(new Intent(RuntimeEnvironment.getApplication(), Test1Activity.class));
		ViewPager pager = a.findViewById(R.id.viewPager);
		// The pager opens on item 1, showing 零.
		assertEquals("1 零", shown(pager));
		pager.setCurrentItem(0); // 向前翻过第一页到最后一页
		Ui.idle(1000);
		// Item 0 is an edge item: once the scroll settles, the pager is on item 3.
		assertEquals("3 贰", shown(pager));
		pager.setCurrentItem(4); // 向后翻过最后一页回到第一页
		Ui.idle(1000);
		// Likewise, item 4 lands back on item 1.
		assertEquals("1 零", shown(pager));
	}

	@Test
	public void circleViewOpens() {
		Activity a = Ui.open(new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
		CircleView v = a.findViewById(R.id.circle_view);
		assertTrue(v.isShown() && v.getWidth() > 0);
	}

	@Test
	public void testPrints01() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes sure all printed output reaches the buffer.
		System.setOut(new PrintStream(buf, true));
		try {
			com.ht.saae.wellbedel.Test.main(new String[0]);
		} finally {
			// Restored in finally so later tests print normally even if main throws.
			System.setOut(out);
		}
		// trim ignores surrounding whitespace such as a line end.
		assertEquals("01", buf.toString().trim());
	}
}
