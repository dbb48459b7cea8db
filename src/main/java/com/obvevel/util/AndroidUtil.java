package com.obvevel.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.obvevel.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidUtil {

	private static final Pattern URL_PATTERN = Pattern.compile("(?i)\\bhttps?://[^\\s<>\"']+");
	/** getHtmlParse 가 만드는 태그 */
	private static final Pattern OWN_TAG_PATTERN = Pattern.compile("<br>|<a href=\"[^\"<>]*\">|</a>");
	private static final Pattern ENTITY_PATTERN = Pattern.compile("&(amp|lt|gt|quot|#\\d+);");

	private static final int[] YOIL = {
		R.string.util_yoil_sun,
		R.string.util_yoil_mon,
		R.string.util_yoil_tue,
		R.string.util_yoil_wed,
		R.string.util_yoil_thu,
		R.string.util_yoil_fri,
		R.string.util_yoil_sat
	};

	/**
	 * 갤러리 Uri 의 실제 파일 경로 (MediaStore DATA). 없으면 Uri 의 path.
	 */
	@SuppressWarnings("deprecation")
	public String getRealPathFromURI(Context context, Uri contentUri) {
		if (contentUri == null) return null;

		if ("file".equalsIgnoreCase(contentUri.getScheme())) {
			return contentUri.getPath();
		}

		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index >= 0) {
					String path = cursor.getString(column_index);
					if (path != null && !path.equals("")) return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return contentUri.getPath();
	}

	/**
	 * 사진 파일의 EXIF 방향대로 bitmap 을 돌린다. 방향 정보가 없으면 그대로 돌려준다.
	 */
	public Bitmap bitmapRotate(String path, Bitmap bitmap) {
		if (bitmap == null || path == null) return bitmap;

		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				degree = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (degree == 0) return bitmap;

		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			return rotated;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 요일 이름 (예: "화요일"). 월은 1..12. 날짜가 잘못되면 "".
	 */
	public static String getYoil(Context context, String year, String month, String day) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()) - 1, Integer.parseInt(day.trim()));
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK); // 1 = 일요일
			return context.getString(YOIL[dayOfWeek - 1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 채팅 글을 Html.fromHtml 용 HTML 로 바꾼다.
	 * 특수문자는 이스케이프, http(s) 링크는 <a href>, 줄바꿈은 <br>.
	 * 어댑터가 같은 글에 여러 번 부르므로(번역 추가 포함) 이미 바뀐 글을 다시 넣어도 결과가 같다.
	 */
	public static String getHtmlParse(String text) {
		String src = CommonUtil.nvl(text);
		StringBuilder sb = new StringBuilder();
		Matcher m = OWN_TAG_PATTERN.matcher(src);
		int last = 0;
		boolean inAnchor = false;
		while (m.find()) {
			String between = src.substring(last, m.start());
			// 이미 만든 링크 안의 글은 그대로 둔다
			sb.append(inAnchor ? between : linkify(between));
			String tag = m.group();
			if (tag.startsWith("<a ")) inAnchor = true;
			else if (tag.equals("</a>")) inAnchor = false;
			sb.append(tag);
			last = m.end();
		}
		String rest = src.substring(last);
		sb.append(inAnchor ? rest : linkify(rest));
		return sb.toString();
	}

	private static String linkify(String s) {
		StringBuilder sb = new StringBuilder();
		Matcher m = URL_PATTERN.matcher(s);
		int last = 0;
		while (m.find()) {
			// 문장 끝의 마침표/괄호 등은 링크에서 뺀다
			int end = m.end();
			while (end > m.start() && ".,!?;:)]}".indexOf(s.charAt(end - 1)) != -1) end--;
			sb.append(escapeHtml(s.substring(last, m.start())));
			String url = escapeHtml(s.substring(m.start(), end));
			sb.append("<a href=\"").append(url).append("\">").append(url).append("</a>");
			last = end;
		}
		sb.append(escapeHtml(s.substring(last)));
		return sb.toString().replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
	}

	/**
	 * 갤러리에 이미지를 저장한다. 저장된 content Uri 문자열, 실패하면 null.
	 */
	@SuppressWarnings("deprecation")
	public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
		if (cr == null || source == null) return null;
		try {
			return MediaStore.Images.Media.insertImage(cr, source, title, description);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				// 이미 이스케이프된 엔티티는 그대로
				if (ENTITY_PATTERN.matcher(s).region(i, s.length()).lookingAt()) sb.append(c);
				else sb.append("&amp;");
				break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
