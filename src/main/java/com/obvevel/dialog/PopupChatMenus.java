/*
 * Shows a chat menu with camera, album and close buttons. Only the close button gets a listener
 * here, so camera and album actions rely on code that uses the public fields.
 */
package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obvevel.R;

public class PopupChatMenus extends Dialog {
	public Context mContext;

	public TextView tv_txt;
	public Button btn_ok, btn_camera, btn_album;

	public PopupChatMenus(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		mContext = context;
		// 다이얼로그 타이틀바 없애기
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set after the no-title request, which Android accepts only before content is added.
		this.setContentView(R.layout.dialog_popup_chat_menus);

		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		btn_ok = (Button) this.findViewById(R.id.popup_btn);
		btn_camera = (Button) this.findViewById(R.id.btn_camera);
		btn_album = (Button) this.findViewById(R.id.btn_album);

		btn_ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
}
