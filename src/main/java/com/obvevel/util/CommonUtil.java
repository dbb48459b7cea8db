package com.obvevel.util;

import android.content.Context;

import com.obvevel.R;

import org.json.JSONObject;

public class CommonUtil {

	/**
	 * null (또는 JSON null) 이면 "", 아니면 toString().
	 */
	public static String nvl(Object obj) {
		if (obj == null || JSONObject.NULL.equals(obj)) {
			return "";
		}
		return obj.toString();
	}

	/**
	 * null 이거나 "" 이면 def 를 돌려준다.
	 */
	public static String nvl(String str, String def) {
		if (str == null || str.equals("")) {
			return def;
		}
		return str;
	}

	/**
	 * 태그를 지우고 공백을 정리한 뒤 len 글자까지 자른다.
	 */
	public static String getStripsSubstring(String str, int len) {
		String text = nvl(str);
		text = text.replaceAll("(?s)<!--.*?-->", "");
		text = text.replaceAll("<[^>]*>", "");
		text = text.replaceAll("\\s+", " ").trim();
		if (len >= 0 && text.length() > len) {
			text = text.substring(0, len).trim();
		}
		return text;
	}

	/**
	 * 마지막 활동 이후 흐른 초를 짧게 표시한다.
	 * 60초 미만 "45s", 1시간 미만 "5m", 하루 미만 "3h", 그 이상 "2d".
	 */
	public static String getTimer(int seconds) {
		int time = Math.max(seconds, 0);
		if (time < 60) {
			return time + "s";
		}
		if (time < 3600) {
			return (time / 60) + "m";
		}
		if (time < 86400) {
			return (time / 3600) + "h";
		}
		return (time / 86400) + "d";
	}

	/**
	 * 대기 점수(초)를 일/시간/분으로 표시한다. 앞쪽의 0 단위는 생략하고 분은 항상 보인다.
	 * 예) 45 -> "0m", 3725 -> "1h 2m", 90061 -> "1d 1h 1m"
	 */
	public static String getTimerHMD(int seconds) {
		return formatHMD(seconds, "d", "h", "m");
	}

	/**
	 * getTimerHMD 와 같은 계산, 단위는 문자열 리소스(일/시간/분).
	 * 예) 3725 -> "1시간 2분"
	 */
	public static String getTimerHMDText(Context context, int seconds) {
		return formatHMD(seconds,
				context.getString(R.string.util_time_day),
				context.getString(R.string.util_time_hour),
				context.getString(R.string.util_time_minute));
	}

	private static String formatHMD(int seconds, String dayUnit, String hourUnit, String minuteUnit) {
		int time = Math.max(seconds, 0);
		int day = time / 86400;
		int hour = (time % 86400) / 3600;
		int minute = (time % 3600) / 60;

		StringBuilder sb = new StringBuilder();
		if (day > 0) {
			sb.append(day).append(dayUnit).append(" ");
		}
		if (day > 0 || hour > 0) {
			sb.append(hour).append(hourUnit).append(" ");
		}
		sb.append(minute).append(minuteUnit);
		return sb.toString();
	}
}
