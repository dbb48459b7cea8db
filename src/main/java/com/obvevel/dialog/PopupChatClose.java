/*
 * Shows a titled yes/no confirmation dialog over a transparent window, with a helper that runs
 * work on a background thread and a Handler that takes results back on the dialog's own thread.
 * The constructor binds the two answer buttons and the title, and attaches no click listeners.
 */
package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevel.R;
import com.obvevel.info.User;

public class PopupChatClose extends Dialog {
	public Context mContext;

	public String _mm_uuid = "";
	public String search_yn = "N";

	public Button btn_close, btn_ok, btn_arrow_up, btn_arrow_down, btn_no, btn_yes;
	public TextView btn_no_txt, btn_yes_txt, text_title;

	public PopupChatClose(Context context ,String title) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		_mm_uuid = User.getUserInfo("MM_UUID", context);
		mContext = context;
		// 다이얼로그 타이틀바 없애기
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout is set only after the no-title request, because Android rejects feature
		// requests once content has been added. Each findViewById below needs this layout in
		// place.
		this.setContentView(R.layout.dialog_chat_close);

		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		btn_no = (Button) this.findViewById(R.id.btn_no);
		btn_yes = (Button) this.findViewById(R.id.btn_yes);

		text_title = (TextView) this.findViewById(R.id.text_title);
		text_title.setText(title);
	}

	/*
	 * 스레드에서 넘어온 메세지 처리
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that built the dialog, because the Handler uses that thread's
			// Looper. Code 5 closes the dialog, 99 shows the error string as a toast, and any
			// other code is ignored.
			switch (msg.what) {
			case 5:
				dismiss();
				break;
			case 99:
				Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public void processParsing(Thread t, Runnable r) {
		// Wraps r in a new thread and starts it, so r runs off the UI thread. The passed-in t is
		// only reassigned locally.
		t = new Thread(r);
		t.start();
	}

}
