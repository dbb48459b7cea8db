package com.obvevel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageReScale {

	/**
	 * 사진 파일을 원래 크기 그대로 읽는다(줄이는 규칙은 부르는 쪽에 있다). 읽지 못하면 null.
	 */
	public Bitmap loadBackgroundBitmap(Context context, String path) {
		if (path == null || path.equals("")) return null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			try {
				return BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				// 메모리가 모자라면 반으로 줄여서 한 번 더 읽는다
				e.printStackTrace();
				options.inSampleSize = 2;
				return BitmapFactory.decodeFile(path, options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
}
