package com.obvevel.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.obvevel.ChatSelectActivity;

import java.io.File;

/**
 * Camera / album chooser built on PopupChatMenus (its layout and close button). The camera is
 * started with request code 0 and asked to write getTempPhotoFile(); the album picker with
 * request code 1. Both are started on the given Activity, whose onActivityResult handles them.
 */
public class PopupImage extends PopupChatMenus {

	public static final int PICK_FROM_CAMERA = 0;
	public static final int PICK_FROM_ALBUM = 1;

	private Activity _activity;

	/**
	 * Kept as given; ChatSelectActivity passes "N". The chooser offers camera and album alike for
	 * any value.
	 */
	public String _mode = "";

	public PopupImage(Context context, Activity activity, String mode) {
		super(context);
		_activity = activity;
		_mode = mode;

		// 카메라 촬영
		btn_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doTakePhotoAction();
				dismiss();
			}
		});

		// 앨범 선택
		btn_album.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doTakeAlbumAction();
				dismiss();
			}
		});
	}

	/**
	 * The file the camera is asked to write (MediaStore.EXTRA_OUTPUT):
	 * ChatSelectActivity.TEMP_PHOTO_FILE_NAME under the external storage directory. The
	 * activity's camera result reads the picture from here.
	 */
	public static File getTempPhotoFile() {
		return new File(Environment.getExternalStorageDirectory(), ChatSelectActivity.TEMP_PHOTO_FILE_NAME);
	}

	private void doTakePhotoAction() {
		try {
			File file = getTempPhotoFile();
			// 이전 사진이 남아 있으면 지운다 (취소했을 때 예전 사진을 읽지 않도록)
			if (file.exists()) {
				file.delete();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			_activity.startActivityForResult(intent, PICK_FROM_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doTakeAlbumAction() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
			_activity.startActivityForResult(intent, PICK_FROM_ALBUM);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
