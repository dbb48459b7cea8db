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
 * Shows a chat picture large: the extra "filename" is the picture's URL, as the chat row shows it.
 * A long press on the loaded picture offers PopupChatImageMenus to save it to the gallery.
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

		// 사진 불러오기
		AQuery aq = new AQuery(this);
		aq.id(zoom_image).image(_filename, true, true, 0, 0, new BitmapAjaxCallback() {
			@Override
			public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				if (bm != null) {
					download_bitmap = bm;
					iv.setImageBitmap(bm);
					iv.invalidate();
				} else {
					Toast.makeText(ImageZoom.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
