/*
 * Releases a view tree depth-first: each view loses its background, groups recurse into every
 * child before detaching them, and image views lose their drawable; an exception in one step is
 * printed and the walk goes on.
 */
package com.obvevel.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

public class RecycleUtils {

	/**
	 * 뷰 트리 전체의 배경/이미지 참조를 끊고 자식 뷰를 떼어내 메모리를 돌려준다.
	 */
	@SuppressWarnings("deprecation")
	public static void recursiveRecycle(View root) {
		if (root == null) return;

		try {
			root.setBackgroundDrawable(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			int count = group.getChildCount();
			// The count is read once, and children are detached only after this loop, so the
			// indexes stay valid while recursing.
			for (int i = 0; i < count; i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// AdapterView 는 removeAllViews 를 지원하지 않는다
			if (!(root instanceof AdapterView)) {
				try {
					group.removeAllViews();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}
}
