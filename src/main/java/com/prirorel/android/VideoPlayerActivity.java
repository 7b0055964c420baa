/*
 * A full-screen player activity. onCreate reads the intent's uri, sets a VideoView as the only
 * content and starts it. The two listeners then decide the result: 1 when playback completes,
 * nothing on an error. Each listener finishes the activity itself, so the caller gets its answer
 * as soon as either fires.
 */
package com.prirorel.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * Started by NativeEngine.PlayVideo with request code 4010. Plays the file at the "uri" extra full
 * screen and ends with result 1 when it played to the end. When it could not play or is left with
 * back, it ends with RESULT_CANCELED (0), which MainActivity reports as a failure.
 */
public class VideoPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String uri = getIntent().getStringExtra("uri");
		// The engine's playback options are passed through as they are; the player only logs them.
		Log.i(Consts.LogTag, "VideoPlayerActivity::onCreate uri='" + uri + "' playbackParams='" + getIntent().getStringExtra("playbackParams") + "'");

		// Set before the content so the window has no status bar from the start.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i(Consts.LogTag, "VideoPlayerActivity: playback completed");
				setResult(1);
				finish();
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.i(Consts.LogTag, "VideoPlayerActivity: playback error " + what + ", " + extra);
				// No result is set, so the activity ends with RESULT_CANCELED.
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});

		videoView.setVideoPath(uri);
		// Calling start right after setting the path is allowed; VideoView begins playback once
		// the media is prepared.
		videoView.start();
	}
}
