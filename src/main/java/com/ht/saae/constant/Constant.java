/*
 * Holds app-wide constants: broadcast action strings, the server base address, OS identifiers,
 * share text, folder paths and numeric role codes. Most are static final, while REQUEST_URL,
 * OS_TYPE and OS_VERSION are plain statics that can be reassigned at runtime.
 */
package com.ht.saae.constant;

import android.os.Environment;

import java.io.File;

/**
 * SDCARD_PATH is read from Environment once, when this class is first loaded. The image and
 * screenshot paths are built on it and are absolute, while the pdf and logo folders stay relative
 * paths.
 */
public class Constant {

	// ================================================== 广播接收Action=========================================================================
	public static final String BROADCAST_STATION_LIST_ACTION = "com.ht.saae.broadcast.stationlist";
	/**
	 * Each action string must match exactly between the broadcast sender and its receiver's
	 * filter.
	 */
	public static final String BROADCAST_OPERATION_ANALYSIS_DATA_ACTION = "com.ht.saae.broadcast.operationanalysis";


	/** 外网请求地址 */
	public static String REQUEST_URL = "https://api.solar-monitor.example:8443/app/";

	/** 操作系统类型 */
	public static String OS_TYPE = "android";

	/** 操作系统版本 */
	public static String OS_VERSION = "1.0";

	/** 分享 */
	public static final String SHARE_LINK = "http://www.solar-monitor.example";
	/**
	 * SHARE_CONTENT and SHARE_TITLE are the text passed along with SHARE_LINK when sharing.
	 */
	public static final String SHARE_CONTENT = "光伏app";
	public static final String SHARE_TITLE = "示例科技";

	/** SD卡路径 */
	public final static String SDCARD_PATH = Environment
			.getExternalStorageDirectory().toString();

	/** 图片文件夹路径 */
	public final static String IMAGES_FOLDER = SDCARD_PATH + File.separator + "htapp" + File.separator + "images" + File.separator;;

	/** pdf文件夹路径 */
	public final static String PDF_FOLDER = "htapp" + File.separator + "pdf" + File.separator;;

	/** logo文件夹路径 */
	public final static String LOGO_FOLDER = "htapp" + File.separator + "images" + File.separator;

	/** 截图路径 */
	public final static String SCREENSHOT = SDCARD_PATH + File.separator + "htapp" + File.separator + "screenshot";


	/** 管理员 */
	public final static int ROLE_ADMIN = 2;

	/** 企业 */
	public final static int ROLE_ENTERPRISE = 3;

	/** 个人 */
	public final static int ROLE_PERSONAL = 4;

}
