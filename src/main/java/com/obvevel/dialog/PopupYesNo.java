/*
 * Asks a three-way question and records the answer in youtube_sel: "Y" for yes, "N" for no, "" for
 * cancel. Every button dismisses the dialog.
 */
package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obvevel.R;

public class PopupYesNo extends Dialog{

	public  Context mContext;
    public Button btn_yes;
    public Button btn_no;
    public Button btn_cancel;
    
    /**
     * Stays "" if the dialog closes any way other than the yes or no button.
     */
    public String youtube_sel = "";
	
	public PopupYesNo(Context context){
		super(context, android.R.style.Theme_Black_NoTitleBar);
        
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_popup_yes_no);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        btn_yes = (Button)findViewById(R.id.pop_btn_yes);
        btn_no = (Button)findViewById(R.id.pop_btn_no);
        // The cancel button uses the btn_ok id in dialog_popup_yes_no.
        btn_cancel = (Button)findViewById(R.id.btn_ok);
        
        btn_yes.setOnClickListener(new android.view.View.OnClickListener() {
 			public void onClick(View v) {
 				youtube_sel = "Y";
				dismiss();
			}
		});  

	    btn_no.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				youtube_sel = "N";
				dismiss();
			}
		});
	    
	    btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				youtube_sel = "";
				dismiss();
			}
		});
	}
	
}
