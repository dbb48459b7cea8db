/*
 * Shows a full-screen dialog around a WebView that WebViewSetting configures, with an OK button
 * that closes it. This class loads no page itself; content goes through the public mWebView.
 */
package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.obvevel.R;
import com.obvevel.util.WebViewSetting;

public class PopupWebView extends Dialog{

	public  Context mContext;
    public Button btn_ok;
    public EditText chat_txt;
    public WebView mWebView;
    
	public PopupWebView(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
        
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_webview);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        btn_ok = (Button)findViewById(R.id.popup_btn);
        btn_ok.setOnClickListener(new android.view.View.OnClickListener() {
 			public void onClick(View v) {
 				dismiss();
			}
		});
        
        mWebView = (WebView)findViewById(R.id.webview);
        
        // The field is replaced by the WebView that Setting returns, so later code uses that
        // reference.
        mWebView = new WebViewSetting().Setting(mWebView);
	}
	
}
