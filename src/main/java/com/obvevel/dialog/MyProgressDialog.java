/*
 * Full-screen, title-less dialog with a transparent window background that shows the
 * progress_custom layout. Both cancel and onClick simply dismiss it.
 */
package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.obvevel.R;

/**
 * 프로그레시브바
 */
public class MyProgressDialog extends Dialog implements android.view.View.OnClickListener {

	public Context mContext;
	public ImageView loadigIcon;
	public AnimationDrawable loadingViewAnim; 

	public MyProgressDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		mContext = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.progress_custom);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	@Override
	public void onClick(View v) {

		 
		dismiss();

	} 

	@Override
	public void cancel() {
		// Because cancel() is reduced to dismiss(), the back key, which calls cancel(), and
		// callers that cancel it both just close it.
		dismiss();
	}


	
}
