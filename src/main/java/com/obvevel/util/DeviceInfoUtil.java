package com.obvevel.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceInfoUtil {

	/**
	 * 단말의 ISO 국가코드 (대문자, 예: "KR").
	 * SIM -> 네트워크 -> 시스템 Locale 순서로 찾는다.
	 */
	public static String getCountryIso(Context context) {
		String iso = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				iso = CommonUtil.nvl(tm.getSimCountryIso());
				if (iso.equals("")) {
					iso = CommonUtil.nvl(tm.getNetworkCountryIso());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (iso.equals("")) {
			iso = CommonUtil.nvl(getLocale(context).getCountry());
		}
		return iso.toUpperCase(Locale.ENGLISH);
	}

	/**
	 * 시스템 언어코드 (예: "ko").
	 */
	public static String getLanguage(Context context) {
		return CommonUtil.nvl(getLocale(context).getLanguage());
	}

	@SuppressWarnings("deprecation")
	private static Locale getLocale(Context context) {
		Locale locale = null;
		try {
			locale = context.getResources().getConfiguration().locale;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locale != null ? locale : Locale.getDefault();
	}
}
