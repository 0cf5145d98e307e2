/*
 * Runs the app once under Robolectric against a fresh stub server. It stops at the login screen,
 * or logs in with the user and password given as system properties. It then lets the looper run,
 * saves a screenshot and prints the visible texts.
 */
package com.ht.saae;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app (README): the stub server, then the launcher activity under Robolectric. With
 * -Dapp.user and -Dapp.password it logs in through the login screen. Leaves target/screen.png and prints
 * what the screen shows. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Ui.startServer();
		System.out.println("server: " + Ui.server.url());
		String user = System.getProperty("app.user", "");
		Activity shown;
		if (user.isEmpty()) {
			shown = Ui.loginScreen();
		} else {
			shown = Ui.login(user, System.getProperty("app.password", ""));
		}
		// app.seconds, default 3, is the looper time advanced before the capture, so delayed work
		// on the shown screen can run.
		Ui.idle(Long.getLong("app.seconds", 3) * 1000);
		File png = new File("target/screen.png");
		Ui.screenshot(shown, png);
		System.out.println("screen: " + shown.getClass().getSimpleName() + " (" + png.getAbsolutePath() + ")");
		System.out.println(Ui.texts(shown.getWindow().getDecorView()));
	}
}
