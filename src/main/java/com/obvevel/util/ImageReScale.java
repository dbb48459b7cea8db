package com.obvevel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class ImageReScale {

	/**
	 * 사진 파일을 화면 크기에 맞게 줄여서(2의 배수 inSampleSize) 읽는다.
	 * 긴 변이 화면의 긴 변(최소 1280px)보다 두 배 이상 크면 반씩 줄인다. 읽지 못하면 null.
	 */
	public Bitmap loadBackgroundBitmap(Context context, String path) {
		if (path == null || path.equals("")) return null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			int width = options.outWidth;
			int height = options.outHeight;
			if (width <= 0 || height <= 0) return null;

			int target = 1280;
			if (context != null) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				target = Math.max(target, Math.max(dm.widthPixels, dm.heightPixels));
			}

			int sample = 1;
			int longSide = Math.max(width, height);
			while (longSide / (sample * 2) >= target) {
				sample *= 2;
			}

			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			try {
				return BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				// 메모리가 모자라면 한 번 더 줄여서 읽는다
				e.printStackTrace();
				options.inSampleSize = sample * 2;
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
