package com.obvevel.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 음성 녹음 / 재생. 오류는 로그(printStackTrace)로만 남기고 호출한 화면으로 던지지 않는다.
 */
public class AudioRecoding {

	/** 녹음 파일 이름 (외부 저장소 아래). HttpMultiPart.transfer_voice 가 같은 경로를 보낸다. */
	private static final String RECORD_FILE_NAME = "obvevel_voice.mp4";

	private String mFileName;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	private MediaPlayer mWavPlayer = null;

	/**
	 * 녹음 파일 경로 (녹음과 전송이 함께 쓰는 한 곳)
	 */
	public static String getRecordFilePath() {
		return new File(Environment.getExternalStorageDirectory(), RECORD_FILE_NAME).getAbsolutePath();
	}

	/**
	 * @param fileName 재생할 파일/URL. "" 이면 녹음 파일.
	 */
	public AudioRecoding(String fileName) {
		mFileName = CommonUtil.nvl(fileName, getRecordFilePath());
	}

	/**
	 * 녹음 시작 (AAC / MPEG-4)
	 */
	@SuppressWarnings("deprecation")
	public void startRecording() {
		stopRecording();
		try {
			File file = new File(getRecordFilePath());
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) dir.mkdirs();
			if (file.exists()) file.delete();

			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(file.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
		}
	}

	/**
	 * 녹음 중지
	 */
	public void stopRecording() {
		if (mRecorder == null) return;
		try {
			mRecorder.stop();
		} catch (Exception e) {
			// 녹음된 데이터가 없으면 stop() 이 RuntimeException 을 던진다
			e.printStackTrace();
		}
		releaseRecorder();
	}

	/**
	 * 파일(기본: 녹음 파일) 재생
	 */
	public void startPlaying() {
		stopPlaying();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(mFileName);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlaying();
		}
	}

	/**
	 * Uri(서버의 음성 파일 등) 재생. 네트워크일 수 있으니 비동기로 준비한다.
	 */
	@SuppressWarnings("deprecation")
	public void startPlaying(Context context, Uri uri) {
		stopPlaying();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(context, uri);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
						mp.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					MyLog.p("voice play error " + what + "/" + extra);
					return true;
				}
			});
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlaying();
		}
	}

	/**
	 * 재생 중지
	 */
	public void stopPlaying() {
		if (mPlayer == null) return;
		try {
			if (mPlayer.isPlaying()) mPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPlayer = null;
	}

	/**
	 * res/raw 의 효과음 재생 (예: "push2"). 끝나면 스스로 해제한다.
	 */
	public void startWavPlaying(Context context, String rawName) {
		releaseWavPlayer();
		AssetFileDescriptor afd = null;
		try {
			int resId = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
			if (resId == 0) {
				MyLog.p("raw not found : " + rawName);
				return;
			}
			afd = context.getResources().openRawResourceFd(resId);
			mWavPlayer = new MediaPlayer();
			mWavPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mWavPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					releaseWavPlayer();
				}
			});
			mWavPlayer.prepare();
			mWavPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			releaseWavPlayer();
		} finally {
			if (afd != null) {
				try {
					afd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void releaseRecorder() {
		if (mRecorder == null) return;
		try {
			mRecorder.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mRecorder = null;
	}

	private void releaseWavPlayer() {
		if (mWavPlayer == null) return;
		try {
			mWavPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWavPlayer = null;
	}
}
