/*
 * Wraps one private SharedPreferences file, named by SHARE_NAME, behind a lazily created singleton
 * that stores strings, ints, longs and booleans by key. Callers take the object from getInstance
 * and must call init with a Context first. Every getter and setter opens the preferences through
 * that field, so a null context throws NullPointerException. Setters write with commit and return
 * the singleton so calls can be chained, and getters fall back to defaults when a key is absent.
 * The public static strings are key names for callers to pass in.
 */
package com.ht.saae.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreConfig {
	private final static String TAG = SharedPreConfig.class.getSimpleName();
	/**
	 * Created on the first getInstance call and then reused; the private constructor keeps this
	 * the only instance.
	 */
	private static SharedPreConfig util = null;
	public static String SHARE_NAME = "pv_share";
	// SharedPreferences
	public Context context;
	public static String UID = "userid";
	public static String TOKEN = "token";
	public static String AUTO_LOGIN = "auto_login";
	public static String REMEMBER_PWD = "remember_pwd";
	
	public static String USERNAME = "username";
	public static String PASSWORD = "password";
	public static String ROLE="role";
	public static String PHONE="phone";
	public static String EMAIL="email";
	public static String NAME="name";
	public static String ADDRESS="address";
	public static String SCREEN_WIDTH="Screenwidth";
	private SharedPreConfig(){};
	
	public static SharedPreConfig getInstance() {
		if (util == null) {

			util = new SharedPreConfig();
		}
		return util;
	}
	/**
	 * Must run before any read or write; calling it again replaces the stored context.
	 */
	public void init(Context cxt)
	{
		context = cxt;
	}
	/**
	 * 设置分享属性信息key和value
	 * 
	 * @param key
	 *            键
	 * @param values
	 *            值
	 */
	@SuppressWarnings("static-access")
	public SharedPreConfig setShareInfoByKey(String key, String values) {
		SharedPreferences userInfo = context.getSharedPreferences(SHARE_NAME,
				Context.MODE_PRIVATE);
		// commit writes synchronously before returning, so the value is persisted before the next
		// call.
		userInfo.edit().putString(key, values).commit();
		// Returns the singleton, which is this same object because the constructor is private.
		return util;
	}
	
	@SuppressWarnings("static-access")
	public SharedPreConfig setShareIntInfoByKey(String key, int values) {
		SharedPreferences userInfo = context.getSharedPreferences(SHARE_NAME,
				Context.MODE_PRIVATE);
		userInfo.edit().putInt(key, values).commit();
		return util;
	}
	@SuppressWarnings("static-access")
	public SharedPreConfig setShareLongInfoByKey(String key, long values) {
		SharedPreferences userInfo = context.getSharedPreferences(SHARE_NAME,
				Context.MODE_PRIVATE);
		userInfo.edit().putLong(key, values).commit();
		return util;
	}
	/**
	 * 获取long型分享属性信息key
	 * @param key
	 * @return
	 */
	public long getShareLongInfoByKey(String key) {
		@SuppressWarnings("static-access")
		SharedPreferences userInfo = context.getSharedPreferences(SHARE_NAME,
				Context.MODE_PRIVATE);
		// A missing key reads as 0.
		return userInfo.getLong(key, 0);
	}
	
	/**
	 * 获取int型分享属性信息key
	 * @param key
	 * @return
	 */
	public int getShareIntInfoByKey(String key) {
		@SuppressWarnings("static-access")
		SharedPreferences userInfo = context.getSharedPreferences(SHARE_NAME,
				Context.MODE_PRIVATE);
		int value = userInfo.getInt(key, 0);
		// 未保存或为0时默认返回320
		if(value == 0){
			value = 320;
		}
		return value;
	}
	
	/**
	 * 获得分享属性信息key
	 * 
	 * @param key
	 *            键
	 * @return String 返回对应分享属性信息字符串
	 */
	public String getShareInfoByKey(String key) {
		@SuppressWarnings("static-access")
		SharedPreferences userInfo = context.getSharedPreferences(SHARE_NAME,
				Context.MODE_PRIVATE);
		// For a missing key getString returns the given "" default, so a missing key and an empty
		// stored value both come back as "".
		String str = userInfo.getString(key, "");
		if (str == null || str.equals("")) {
			Log.i(TAG, "getShareInfo:str is null or empty");
			str = "";
		} else {
			// Only the key is logged here, not the value.
			Log.i(TAG, "getShareInfo:key = " + key);
		}
		return str;
	}

	/**
	 * key-value(Boolean)存放在shareInfo中
	 * 
	 * @param key
	 * @param values
	 * @return
	 */
	public SharedPreConfig setShareBooleanInfoByKey(String key, boolean values) {
		// Unlike the string getter, this logs the value along with the key.
		Log.i(TAG, "setShareInfo:key = " + key + "; values = " + values);
		@SuppressWarnings("static-access")
		SharedPreferences userInfo = context.getSharedPreferences(SHARE_NAME,
				Context.MODE_PRIVATE);
		userInfo.edit().putBoolean(key, values).commit();
		return util;
	}

	/**
	 * 获取Boolean型属性值，默认false
	 * 
	 * @param key
	 * @return
	 */
	public boolean getShareBooleanInfoByKey(String key) {
		Log.i(TAG, "getShareInfo:key = " + key);
		SharedPreferences userInfo = context.getSharedPreferences(SHARE_NAME,
				Context.MODE_PRIVATE);
		// A missing key reads as false.
		return userInfo.getBoolean(key, false);
	}
	
	/**
	 * 删除属性信息
	 * @param key
	 */
	public void delFromShareInfo(String key){
		Log.i(TAG, "delFromShareInfo:key = " + key);
		@SuppressWarnings("static-access")
		SharedPreferences userInfo = context.getSharedPreferences(SHARE_NAME,
				Context.MODE_PRIVATE);
		// After removal each getter returns its default for this key: "", 0, 320 or false,
		// depending on which getter reads it.
		userInfo.edit().remove(key).commit();
	}

}
