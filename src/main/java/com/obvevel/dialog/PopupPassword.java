/*
 * Shows a full-screen password prompt and brings up the soft keyboard on construction. Tapping OK
 * copies the typed text into out_pwd and dismisses, so the value can be read once the dialog
 * closes.
 */
package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obvevel.R;

public class PopupPassword extends Dialog{

	public  Context mContext;
    public Button btn_ok;
    public EditText chat_pwd;
    
    /**
     * Stays empty unless OK is tapped; dismissing any other way leaves it "".
     */
    public String out_pwd = "";
	
	public PopupPassword(Context context){
		super(context, android.R.style.Theme_Black_NoTitleBar);
		
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_password);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        btn_ok = (Button)findViewById(R.id.popup_btn);
        chat_pwd = (EditText)findViewById(R.id.chat_pwd);
        
		btn_ok.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				
				out_pwd = chat_pwd.getText().toString();
				
				dismiss();
			}
		});
		
		//포커스 지정
		InputMethodManager mgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard while the dialog is being built, without waiting for the user to tap
        // the field.
        mgr.showSoftInput(chat_pwd, InputMethodManager.SHOW_FORCED);
	}
	
}
