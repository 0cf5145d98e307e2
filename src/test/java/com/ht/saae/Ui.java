/*
 * Test helpers that drive the app's screens through Robolectric against a StubServer. startServer
 * must run first in each test, since it points Constant.REQUEST_URL at the new server and resets
 * the database and the activity stack. The navigation helpers build each next activity from the
 * intent its parent started. The waiting helpers run the main looper until conditions that depend
 * on AsyncTask threads hold.
 */
package com.ht.saae;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import com.ht.saae.constant.Constant;
import com.ht.saae.db.DBHelper;
import com.ht.saae.net.HttpTools;
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.utils.SharedPreConfig;
import com.ht.saae.view.CalendarView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helper: drives the app's own screens as a user would, against the stub server. */
public final class Ui {
	/**
	 * Shared with the tests, which read what it recorded and may stop it and set it to null.
	 */
	public static StubServer server;

	/**
	 * Starts a fresh server and points the app at it. Robolectric keeps the app's statics between
	 * tests, so the database, the activity stack and the first-start flag are made fresh too.
	 */
	public static void startServer() throws Exception {
		if (server != null) server.stop();
		// Port 0 lets the server take any free port; url() then reports the real address.
		server = StubServer.start(0);
		Constant.REQUEST_URL = server.url();
		DBHelper.close();
		DBHelper.dbOpenHelper = null;
		DBHelper.createOrOpeanData(RuntimeEnvironment.getApplication());
		clearStack();
		HTApplication.isFirst = true;
	}

	/** Starts the launcher activity, as the system does. */
	public static Activity launch() {
		Context c = RuntimeEnvironment.getApplication();
		return open(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
	}

	public static Activity open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start and resume before it is returned.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the activity that {@code from} (or the application, when null) started last. */
	public static Activity next(Activity from) {
		// Pops the intent, so a second call for the same start finds nothing and fails the
		// assertion.
		Intent intent = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				: shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		return open(intent);
	}

	/** Runs the main looper until the condition holds (AsyncTasks run on real threads). */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 s of wall-clock time; the 20 ms sleep lets background threads progress
		// between looper runs.
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	public static void idle(long ms) {
		// Advances looper time, running the delayed messages that fall due within ms.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** Waits until {@code from} has started another activity, then opens it. */
	public static Activity waitNext(Activity from) {
		// peek does not consume the intent, so next can still pop it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	/**
	 * Runs no looper, unlike click.
	 */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs what the click posted, such as validation toasts or started tasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** From the start: the start page, then the login screen, then a login as this user. */
	public static Activity login(String user, String password) {
		Activity login = loginScreen();
		type(login, R.id.username, user);
		type(login, R.id.password, password);
		click(login, R.id.login);
		return waitNext(login);
	}

	/** Every shown text of a view tree, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) return "";
		// Invisible views are skipped with their whole subtree, and empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// A view never laid out has size 0, so the bitmap is at least 1x1 pixel.
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** From the start: the start page, then the login screen. */
	public static Activity loginScreen() {
		Activity start = launch();
		// Advances 2100 ms of looper time before taking the activity the start page started.
		idle(2100);
		return next(start);
	}

	/** From the start: logs in, picks 电站 in the menu and taps the station list's first row. */
	public static Activity station(String user, String password) {
		Activity main = login(user, password);
		click(main, R.id.btn_menu_station);
		ListView list = (ListView) main.findViewById(R.id.stationlist);
		waitFor(() -> list.getAdapter().getCount() > 2); // header, footer and a row
		// Position 1 is the first data row, because the header is position 0.
		list.performItemClick(null, 1, 1);
		return next(main);
	}

	/** A finger press and lift at (x, y) in the view. */
	public static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The lift follows the press by 50 ms of event time, well short of a long press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps day d of the month the calendar shows (its grid: 2/5 of the screen, a week row and 6 rows). */
	public static void tapDay(CalendarView v, int d) throws Exception {
		DisplayMetrics m = v.getResources().getDisplayMetrics();
		// A week-name row and 6 day rows share 2/5 of the screen height, and 7 columns share its
		// width; a 700x700 screen gives h 280, week 40, cellH 40 and cellW 100.
		float h = m.heightPixels * 2 / 5, week = h / 7, cellH = (h - week) / 6, cellW = m.widthPixels / 7f;
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyyMMdd").parse(v.getDate("yyyyMM") + "01"));
		// DAY_OF_WEEK is 1 for Sunday, so the grid begins on Sunday. If the month starts on a
		// Wednesday (4), day 10 is cell 12, in column 5 and row 1, and on that screen it is tapped
		// at (550, 100).
		int cell = d + c.get(Calendar.DAY_OF_WEEK) - 2;
		tap(v, (cell % 7 + 0.5f) * cellW, week + (cell / 7 + 0.5f) * cellH);
	}

	/** Calls the server as the logged-in user (uid and token added) with name, value pairs; a later pair wins. */
	public static JSONObject call(String fn, String... nv) throws Exception {
		List<NameValuePair> f = new ArrayList<NameValuePair>();
		f.add(new BasicNameValuePair("uid", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.UID)));
		f.add(new BasicNameValuePair("token", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.TOKEN)));
		// nv must hold an even number of strings; a lone last name throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < nv.length; i += 2) f.add(new BasicNameValuePair(nv[i], nv[i + 1]));
		// Posts to the stub server's URL with the function name appended and parses the reply as a
		// JSON object.
		return new JSONObject(HttpTools.httpPost_String(server.url() + fn, f));
	}

	/** Empties ActivityStack: Robolectric never destroys the activities of earlier tests. */
	public static void clearStack() {
		ActivityStack stack = ActivityStack.getInstance();
		while (stack.count() > 0) stack.popActivity(stack.currentActivity());
	}

	/** Runs the looper until the station list has come (its broadcast) count times in all and no request is left. */
	public static void waitStations(int count) {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// Broadcasts accumulate over the whole test, so count is the total since the test began;
		// an idle pool means no AsyncTask is still running.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() >= count && pool.getActiveCount() == 0);
		idle(100); // and lays the screen out
	}

	/** The row view of a list position (the list may start below its empty header). */
	public static View row(ListView list, int position) {
		// getChildAt counts only attached rows, so the position is taken relative to the first
		// visible one; a position off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
