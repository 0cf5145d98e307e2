package com.ht.saae.utils;

import com.ht.saae.constant.Constant;

import java.io.File;

/**
 * SD卡文件工具
 */
public class FileUtils {

	/**
	 * Ends with a separator, so names are given without a leading one.
	 */
	private final String SDPATH = Constant.SDCARD_PATH + File.separator;

	/** SD卡路径，以分隔符结尾 */
	public String getSDPATH() {
		return SDPATH;
	}

	/** 相对SD卡路径的文件是否存在 */
	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}
}
