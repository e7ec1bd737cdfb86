/*
 * Formats a Date with a pattern and Locale.CHINA, returning null for a null date or a formatting
 * error.
 */
package com.pritatix.jbz.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * 按照format格式化日期，返回结果
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(Date date, String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.CHINA);
		if (null == date){
			return null;
		}
		try {
			return sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
