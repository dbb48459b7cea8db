/*
 * Shows a voice-recording panel over a transparent window. The constructor binds public fields for
 * the recording box, the play, send and cancel controls, the voice icon, the elapsed and total
 * time labels, and two progress markers. No listeners are attached in this class.
 */
package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvevel.R;

public class PopupChatVoice extends Dialog {
	public Context mContext;

	public ImageView icon_voice;
	public LinearLayout btn_recoding_box, btn_recoding_controll_box, btn_recoding_play, btn_recoding_sending, btn_recoding_cancel, progress_start, progress_end;
	public TextView text_running_time, text_total_time;

	/**
	 * Starts at 0 and is not changed within this class.
	 */
	public int returnValue = 0;

	public PopupChatVoice(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		mContext = context;
		// 다이얼로그 타이틀바 없애기
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set after the no-title request, which Android accepts only before content is added. Each
		// findViewById below relies on this layout being set.
		this.setContentView(R.layout.dialog_chat_voice);

		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		btn_recoding_box = (LinearLayout) findViewById(R.id.btn_recoding_box);
		btn_recoding_controll_box = (LinearLayout) findViewById(R.id.btn_recoding_controll_box);
		btn_recoding_play = (LinearLayout) findViewById(R.id.btn_recoding_play);
		btn_recoding_sending = (LinearLayout) findViewById(R.id.btn_recoding_sending);
		btn_recoding_cancel = (LinearLayout) findViewById(R.id.btn_recoding_cancel);

		icon_voice = (ImageView) findViewById(R.id.icon_voice);

		text_running_time = (TextView) findViewById(R.id.text_running_time);
		text_total_time = (TextView) findViewById(R.id.text_total_time);
		progress_start = (LinearLayout) findViewById(R.id.progress_start);
		progress_end = (LinearLayout) findViewById(R.id.progress_end);
	}

}
