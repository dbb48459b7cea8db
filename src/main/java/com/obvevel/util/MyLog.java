/*
 * Writes debug messages to the Android log under one fixed tag, only while the debug flag or that
 * tag's DEBUG level is on.
 */
package com.obvevel.util;

import android.util.Log;

import com.obvevel.info.Info;

public class MyLog {

	private static final String TAG = "obvevel";

	/**
	 * 디버그 로그. Info.DEBUG 이거나 "obvevel" 태그의 DEBUG 로그가 켜져 있을 때만 찍는다.
	 */
	public static void p(String msg) {
		if (Info.DEBUG || Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
