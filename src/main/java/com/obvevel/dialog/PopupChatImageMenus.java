/*
 * Asks whether to save a chat image. On yes, it writes the given bitmap through
 * AndroidUtil.insertImage and reports the result in a toast. Both buttons close the dialog.
 */
package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevel.R;
import com.obvevel.util.AndroidUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PopupChatImageMenus extends Dialog {
	public Context mContext;

	public TextView tv_txt;
	public Button btn_no, btn_yes;

	/**
	 * Kept from construction until the yes click, then passed to insertImage unchanged.
	 */
	private Bitmap _download_bitmap = null;
	
	public PopupChatImageMenus(Context context, Bitmap download_bitmap) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		_download_bitmap = download_bitmap;
		mContext = context;
		// 다이얼로그 타이틀바 없애기
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.dialog_image_menus);

		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		btn_yes = (Button) this.findViewById(R.id.btn_yes);
		btn_no = (Button) this.findViewById(R.id.btn_no);
		
		btn_yes.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timestamp uses the default locale and is precise to the second, giving
				// chat_yyyyMMdd_HHmmss.jpg as both title and description. Two saves within the
				// same second get the same name.
				String ex_time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				String saved = AndroidUtil.insertImage(mContext.getContentResolver(), _download_bitmap,
						"chat_" + ex_time + ".jpg",
						"chat_" + ex_time + ".jpg");
				// insertImage returns null when the picture was not saved.
				Toast.makeText(mContext, saved != null ? "저장되었습니다." : mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
				// Runs whether or not the save succeeded.
				dismiss();
			}
		});

		btn_no.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	
	}
}
