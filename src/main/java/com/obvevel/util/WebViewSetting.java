/*
 * Prepares a WebView for link and video pages: scripts, DOM storage, fitting to the screen and
 * pinch zoom are turned on, links stay inside the same view, and a chrome client is attached. The
 * same instance comes back, or null for null input; an exception while configuring is printed and
 * the view is still returned.
 */
package com.obvevel.util;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewSetting {

	/**
	 * 링크/동영상 페이지용 WebView 설정. 자바스크립트, DOM storage, 화면 맞춤, 줌을 켜고
	 * 페이지 안의 이동은 같은 WebView 에서 연다. 받은 WebView 를 그대로 돌려준다.
	 */
	public WebView Setting(WebView webView) {
		if (webView == null) return null;

		try {
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(false);
			settings.setDomStorageEnabled(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setDisplayZoomControls(false);
			// Media may start playing without a user tap.
			settings.setMediaPlaybackRequiresUserGesture(false);
			settings.setDefaultTextEncodingName("UTF-8");

			webView.setWebViewClient(new WebViewClient() {
				@Override
				@SuppressWarnings("deprecation")
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// http(s) 는 이 WebView 안에서 열고, 그 밖의 스킴(market:// 등)은 열지 않는다
					if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
						return false;
					}
					// Returning true marks the load as handled, so a null URL or any non-web
					// scheme simply goes nowhere.
					return true;
				}
			});
			// 동영상 재생/자바스크립트 alert 등
			webView.setWebChromeClient(new WebChromeClient());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return webView;
	}
}
