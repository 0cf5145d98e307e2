/*
 * Stateless helpers used across screens: a network check, a touch-outside test for hiding the
 * keyboard, phone and e-mail checks, a locale test, and formatting of energy and capacity figures
 * into scaled strings with units. Both energy formatters use the same scaling rule in power().
 */
package com.ht.saae.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.saae.R;
import com.ht.saae.constant.Constant;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * 通用工具
 */
public class CommonUtil {

	/** 是否有已连接的网络 */
	public static boolean isNetworkCanReachable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// False when the service is missing, when there is no active network, or when the network
		// is not yet connected.
		return info != null && info.isConnected();
	}

	/** 点击位置在输入框之外时返回true(需隐藏键盘) */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] l = new int[2];
			v.getLocationInWindow(l);
			float x = event.getX(), y = event.getY();
			// Edges count as outside because the comparisons are strict; any view that is not an
			// EditText returns false.
			return !(x > l[0] && x < l[0] + v.getWidth() && y > l[1] && y < l[1] + v.getHeight());
		}
		return false;
	}

	/** 11位手机号 */
	public static boolean isMobileNumber(String mobile) {
		// A leading 1, a second digit from 3 to 9, then nine more digits, with nothing before or
		// after.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean isZh(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
	}

	/** 电量(kWh)带单位：中文 kWh/万kWh/亿kWh，其它 kWh/MWh/GWh，与图表一致超过10倍进位才换单位 */
	public static String powerWithSystemUnit(Context context, String kWh, boolean isZh) {
		String[] s = power(context, kWh, isZh);
		return s[0] + s[1];
	}

	/** 电量不带单位，单位写入unitView：发电量(单位) */
	public static String powerWithSystemWithoutUnit(Context context, String kWh, boolean isZh, TextView unitView) {
		String[] s = power(context, kWh, isZh);
		// The label is the generated_energy string followed by the chosen unit in brackets.
		unitView.setText(String.format("%s(%s)", context.getString(R.string.generated_energy), s[1]));
		return s[0];
	}

	/**
	 * Returns {number, unit}. Units step by 10000 for Chinese and by 1000 otherwise.
	 */
	private static String[] power(Context context, String kWh, boolean isZh) {
		String[] units = isZh
				? new String[] { context.getString(R.string.power_unit), context.getString(R.string.power_unit_w), "亿kWh" }
				: new String[] { context.getString(R.string.power_unit), "MWh", "GWh" };
		float step = isZh ? 10000F : 1000F;
		float value;
		try {
			value = Float.parseFloat(kWh.trim());
		} catch (Exception e) {
			// A null or non-numeric input lands here and is shown as "--" with the base unit.
			return new String[] { "--", units[0] };
		}
		int i = 0;
		// The value moves to the next unit only while it exceeds ten steps, and never past the
		// third unit. In English, 25000 kWh exceeds 10000, so it becomes "25.00MWh", while 9000
		// stays "9000.00kWh". In Chinese, 150000 exceeds 100000 and becomes 15 in the second unit.
		while (i < units.length - 1 && value > step * 10) {
			value /= step;
			i++;
		}
		return new String[] { String.format("%.2f", value), units[i] };
	}

	/** 装机容量(kWp)带单位，超过1000为MWp */
	public static String capacityWithSystemUnit(Context context, String kWp) {
		float value;
		try {
			value = Float.parseFloat(kWp.trim());
		} catch (Exception e) {
			return "--" + context.getString(R.string.kw);
		}
		// Exactly 1000 stays in kW; 1500 gives "1.50" followed by the mw string.
		if (value > 1000F) {
			return String.format("%.2f%s", value / 1000F, context.getString(R.string.mw));
		}
		return String.format("%.2f%s", value, context.getString(R.string.kw));
	}

	/** 在view的R.id.logo中显示登录时下载的logo.png */
	public static void displayLogo(View view) {
		ImageView logo = (ImageView) view.findViewById(R.id.logo);
		// LOGO_FOLDER is joined straight to the file name, so it has to end with a separator. A
		// missing view, a missing file or an undecodable image leaves the ImageView unchanged.
		File file = new File(Constant.SDCARD_PATH + File.separator + Constant.LOGO_FOLDER + "logo.png");
		if (logo != null && file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				logo.setImageBitmap(bitmap);
			}
		}
	}

	/** 月份(1-12)的简称，如 Mar、3月 */
	public static String getMonthSub(int month, Locale locale) {
		// The month is 1-based, so it is shifted to the array's 0-based index.
		return DateFormatSymbols.getInstance(locale).getShortMonths()[month - 1];
	}

	/** 全角转半角 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// U+3000 becomes an ASCII space. U+FF01 to U+FF5E shift down by 65248 (0xFEE0), so
			// full-width 'Ａ' (U+FF21) becomes 'A' (U+0041). A null input throws.
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
