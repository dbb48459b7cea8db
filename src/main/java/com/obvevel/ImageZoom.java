package com.obvevel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.obvevel.dialog.PopupChatImageMenus;
import com.obvevel.util.CommonUtil;

/**
 * Shows a chat picture large. The extra "filename" is the URL the chat row shows
 * (http://SV/files/chat/DT/s_NAME, the small copy); the full picture (same folder, NAME) is
 * loaded, and the small copy when the full one can't be had. A long press on the loaded picture
 * offers PopupChatImageMenus to save it to the gallery.
 */
public class ImageZoom extends Activity {

	private ImageView zoom_image;
	private String _filename = "";

	/** The picture as loaded; null until a load succeeds. */
	public Bitmap download_bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom);

		zoom_image = (ImageView) findViewById(R.id.zoom_image);

		_filename = CommonUtil.nvl(getIntent().getStringExtra("filename"));
		if (_filename.equals("")) {
			Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// 길게 누르면 저장 팝업
		zoom_image.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (download_bitmap != null) {
					try {
						PopupChatImageMenus popup = new PopupChatImageMenus(ImageZoom.this, download_bitmap);
						popup.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});

		loadImage(getOriginalUrl(_filename), true);
	}

	/**
	 * The full picture's URL: the small copy's name without its "s_" prefix. A URL without that
	 * prefix is returned as it is.
	 */
	public static String getOriginalUrl(String url) {
		int idx = url.lastIndexOf("/s_");
		if (idx == -1) {
			return url;
		}
		return url.substring(0, idx + 1) + url.substring(idx + 3);
	}

	/**
	 * Loads url into the view with AQuery (memory and file cache). When it fails and fallback is
	 * set, the URL given in the extra is loaded instead.
	 */
	private void loadImage(final String url, final boolean fallback) {
		try {
			AQuery aq = new AQuery(this);
			aq.id(zoom_image).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				public void callback(String p_url, ImageView iv, Bitmap bm, AjaxStatus status) {
					if (bm != null) {
						download_bitmap = bm;
						iv.setImageBitmap(bm);
						iv.invalidate();
					} else if (fallback && !url.equals(_filename)) {
						loadImage(_filename, false);
					} else {
						Toast.makeText(ImageZoom.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
