/*
 * Checks that the start page opens the login screen after a delay of about two seconds.
 */
package com.ht.saae.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ht.saae.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
	}

	@Test
	public void opensLoginAfterTwoSeconds() {
		Activity start = Ui.launch();
		Ui.idle(1900);
		// At 1.9 s nothing has started. At 2.1 s the login screen has, which puts the delay
		// between the two.
		assertNull(shadowOf(start).peekNextStartedActivity());
		Ui.idle(200);
		assertEquals(LoginActivity.class, Ui.next(start).getClass());
	}
}
