/* Stand-in for the Baidu Cyberplayer SDK (com.baidu.cyberplayer.core): a video view that decodes nothing.
 * It keeps path, position (seconds, running on the clock while playing) and state; start() reports
 * onPrepared on the main thread, stopPlayback() reports onCompletion before it returns. */
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class BVideoView extends View {
	private static final String TAG = "BVideoView";

	/** Length in seconds given to a stream whose length cannot be read here (anything but a local m3u8). */
	public static final int DEFAULT_DURATION = 600;

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int stage);
	}

	private enum State {
		IDLE, PREPARING, PLAYING, PAUSED
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	private OnPlayingBufferCacheListener mOnPlayingBufferCacheListener;

	private String mPath;
	private State mState = State.IDLE;
	/** Counts start()s, so that an onPrepared still queued after a stop is dropped. */
	private int mSession;
	private int mDuration;
	/** Position (seconds) at mPositionSince; while playing the clock runs on from there. */
	private int mPosition;
	private long mPositionSince;

	public BVideoView(Context context) {
		super(context);
	}

	public static void setAKSK(String ak, String sk) {
		Log.d(TAG, "setAKSK: ak=" + ak);
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener listener) {
		mOnPlayingBufferCacheListener = listener;
	}

	public void setDecodeMode(int mode) {
		Log.d(TAG, "setDecodeMode: " + mode);
	}

	public void showCacheInfo(boolean show) {
		Log.d(TAG, "showCacheInfo: " + show);
	}

	public synchronized void setVideoPath(String path) {
		Log.d(TAG, "setVideoPath: " + path);
		mPath = path;
		mPosition = 0;
		mDuration = 0;
	}

	public synchronized void start() {
		Log.d(TAG, "start: " + mPath + " at " + mPosition);
		mState = State.PREPARING;
		final int session = ++mSession;
		final int duration = readDuration(mPath);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (BVideoView.this) {
					if (session != mSession || mState != State.PREPARING) {
						return;
					}
					mDuration = duration;
					mPosition = Math.min(mPosition, mDuration);
					mPositionSince = SystemClock.uptimeMillis();
					mState = State.PLAYING;
				}
				Log.d(TAG, "prepared: " + mPath + ", duration=" + duration);
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared();
				}
			}
		});
	}

	public void stopPlayback() {
		boolean wasStarted;
		synchronized (this) {
			Log.d(TAG, "stopPlayback: " + mPath + " in " + mState);
			wasStarted = mState != State.IDLE;
			mPosition = 0;
			mDuration = 0;
			mState = State.IDLE;
		}
		if (wasStarted && mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion();
		}
	}

	public synchronized void pause() {
		Log.d(TAG, "pause in " + mState);
		if (mState == State.PLAYING) {
			mPosition = getCurrentPosition();
			mState = State.PAUSED;
		}
	}

	public synchronized void resume() {
		Log.d(TAG, "resume in " + mState);
		if (mState == State.PAUSED) {
			mPositionSince = SystemClock.uptimeMillis();
			mState = State.PLAYING;
		}
	}

	public synchronized boolean isPlaying() {
		return mState == State.PLAYING;
	}

	public synchronized void seekTo(int position) {
		Log.d(TAG, "seekTo: " + position);
		mPosition = mState == State.PLAYING || mState == State.PAUSED ? Math.min(position, mDuration) : position;
		mPositionSince = SystemClock.uptimeMillis();
	}

	/** Seconds played. */
	public synchronized int getCurrentPosition() {
		if (mState != State.PLAYING) {
			return mPosition;
		}
		long played = (SystemClock.uptimeMillis() - mPositionSince) / 1000;
		return (int) Math.min(mPosition + played, mDuration);
	}

	/** Length in seconds, 0 until prepared. */
	public synchronized int getDuration() {
		return mDuration;
	}

	/** Sum of the #EXTINF of a local m3u8, else DEFAULT_DURATION. */
	private static int readDuration(String path) {
		if (path == null || !new File(path).isFile()) {
			return DEFAULT_DURATION;
		}
		double seconds = 0;
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#EXTINF:")) {
					String value = line.substring("#EXTINF:".length());
					int comma = value.indexOf(',');
					seconds += Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
				}
			}
		} catch (IOException | NumberFormatException e) {
			Log.d(TAG, "readDuration: " + e);
		}
		return seconds > 0 ? (int) Math.round(seconds) : DEFAULT_DURATION;
	}
}
