/*
 * Full-screen player for one stored video. The launching intent supplies the path, name, list
 * position and an origin flag. The file is probed for its size and rotation, and its MediaStore
 * row is looked up for a content URI and a thumbnail. Playback goes through the VideoView. While
 * playing, ProgressRunnable reposts itself every 200 ms on progressHandler to move the seek bar.
 * Pause, completion, delete and share each stop it by removing its callbacks and flipping
 * isPlaying. Delete removes the file, its MediaStore row and, for origin "1", the list entry. Back
 * navigation returns home for origin "0".
 */
package com.lanbetix.videocrop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.CursorIdExtractor;

public class MyVideoView extends Activity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * position and fromMain arrive as strings from the intent; position is parsed to an int only
	 * on delete, and fromMain is compared with "1" and "0" to choose where leaving goes; duration
	 * holds the MediaStore duration string and is only logged.
	 */
	String videoPath, videoName, fromMain, position, duration;
	/**
	 * Content URI of the last MediaStore row matched by loadVideoInfo; it stays null when no row
	 * matched, which the delete query allows for.
	 */
	Uri videoUri;
	VideoView videoView;

	InterstitialAd interstitialAd;

	ImageButton backButton, playButton, shareButton, deleteButton;
	ImageView screenView;
	private TextView leftPointer, rightPointer, nameText;
	SeekBar seekBar;
	View.OnClickListener playListener = new PlayPauseClickListener();

	/**
	 * Length in milliseconds, taken from the prepared player; it is 0 until onPrepared runs and is
	 * also the seek bar maximum.
	 */
	int totalDuration = 0;
	Handler progressHandler = new Handler();
	Handler idleHandler = new Handler();
	/**
	 * Mirrors the play button state and is toggled rather than assigned, so each handler flips it
	 * only on a path where playback really changes.
	 */
	Boolean isPlaying = false;
	/**
	 * Degrees from the file metadata; it stays 0 on API 16 and below, where that key is not read.
	 */
	int rotation = 0;
	int videoWidth, videoHeight;
	Bundle extras;
	Runnable progressRunnable = new ProgressRunnable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_viewvideo);
		// Must run here because onBackPressed reads interstitialAd without a null check.
		initAd();

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		backButton = (ImageButton) findViewById(R.id.btn_back);

		shareButton = (ImageButton) findViewById(R.id.btn_share);
		deleteButton = (ImageButton) findViewById(R.id.btn_delete);

		videoView = (VideoView) findViewById(R.id.videoView);
		playButton = (ImageButton) findViewById(R.id.btn_play);
		playButton.setOnClickListener(playListener);

		leftPointer = (TextView) findViewById(R.id.left_pointer);
		rightPointer = (TextView) findViewById(R.id.right_pointer);
		nameText = (TextView) findViewById(R.id.tv_videoName);
		seekBar = (SeekBar) findViewById(R.id.sbVideo);
		seekBar.setOnSeekBarChangeListener(this);
		screenView = (ImageView) findViewById(R.id.ivScreen);

		// The intent must carry extras, and VideoPath in them is needed by every step below.
		extras = getIntent().getExtras();
		videoPath = extras.getString("VideoPath");
		videoName = getIntent().getStringExtra("VideoName");
		nameText.setText(videoName);
		position = extras.getString("position");
		fromMain = extras.getString("isfrommain");

		Log.e("", "POS" + position);
		Log.e("", "Get_Screen" + fromMain);

		try {

			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(videoPath);

			videoWidth = Integer.valueOf(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			videoHeight = Integer.valueOf(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			Log.i(" prepare video ", videoWidth + " " + videoHeight);
			// The rotation metadata key exists only from API 17, hence the check for a version
			// above 16.
			if (Build.VERSION.SDK_INT > 16) {
				rotation = Integer
						.valueOf(retriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			} else
				rotation = 0;

			retriever.release();
		} catch (Exception e) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();

		}
		// A failed lookup is ignored, leaving videoUri null and no thumbnail shown.
		try {
			loadVideoInfo(getApplicationContext(), videoPath);
		} catch (Exception localException) {
		}

		videoView.setVideoPath(videoPath);
		// Moves to 100 ms so a frame is positioned before the first play.
		videoView.seekTo(100);

		videoView.setOnErrorListener(new ErrorListener());
		videoView.setOnPreparedListener(new PreparedListener());
		videoView.setOnCompletionListener(new CompletionListener());

		deleteButton.setOnClickListener(new DeleteClickListener());
		shareButton.setOnClickListener(new ShareClickListener());
		backButton.setOnClickListener(new BackClickListener());
	}

	/**
	 * Whole minutes, then the seconds left after them; for example 125000 ms gives 2 and 125 - 120
	 * = 5, so "02:05". Hours are not split out, so 3720000 ms gives "62:00".
	 */
	public static String formatTime(long millis) {
		return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis) -
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
	}

	class ProgressRunnable implements Runnable {

		@Override
		public void run() {
			// Once playback has stopped for any reason, the bar is pinned to the end and the loop
			// ends by not reposting.
			if (!videoView.isPlaying()) {
				seekBar.setProgress(totalDuration);
				leftPointer.setText(formatTime(totalDuration));
				progressHandler.removeCallbacks(progressRunnable);
				return;
			}

			int curPos = videoView.getCurrentPosition();
			seekBar.setProgress(curPos);
			leftPointer.setText(formatTime(curPos));

			// The end is detected only when the position exactly equals the duration; otherwise
			// the runnable reposts itself for another tick 200 ms later.
			if (curPos == totalDuration) {
				seekBar.setProgress(0);
				leftPointer.setText("00:00");
				progressHandler.removeCallbacks(progressRunnable);
			} else
				progressHandler.postDelayed(progressRunnable, 200);

		}
	}

	class PlayPauseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {

			if (isPlaying) {
				videoView.pause();
				progressHandler.removeCallbacks(progressRunnable);
				playButton.setVisibility(View.VISIBLE);
				screenView.setVisibility(View.GONE);
				playButton.setBackgroundResource(R.drawable.play);

			} else {
				// Restarts from the seek bar value, so a drag made while paused takes effect.
				videoView.seekTo(seekBar.getProgress());
				videoView.start();

				progressHandler.postDelayed(progressRunnable, 200);

				videoView.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.VISIBLE);
				screenView.setVisibility(View.GONE);
				playButton.setBackgroundResource(R.drawable.pause);

			}
			isPlaying = !isPlaying;
		}
	}

	/**
	 * Rewinds the player and the bar so the next play starts from 0.
	 */
	class CompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			playButton.setBackgroundResource(R.drawable.play);
			playButton.setVisibility(View.VISIBLE);
			screenView.setVisibility(View.GONE);
			videoView.seekTo(0);
			seekBar.setProgress(0);
			leftPointer.setText("00:00");
			progressHandler.removeCallbacks(progressRunnable);
			// Expected to turn true into false, since completion only follows a play started
			// through the button.
			isPlaying = !isPlaying;

		}
	}

	class PreparedListener implements MediaPlayer.OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			totalDuration = videoView.getDuration();
			seekBar.setMax(totalDuration);
			leftPointer.setText("00:00");
			try {
				rightPointer.setText(formatTime(totalDuration));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}

	class ErrorListener implements MediaPlayer.OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Toast toast = Toast.makeText(getApplicationContext(),
					"Video Player Not Supproting", Toast.LENGTH_SHORT);
			toast.show();
			return true;
		}
	}

	class DeleteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Playback is paused first so the file is not being played while the dialog is open.
			if (videoView.isPlaying()) {
				videoView.pause();
				progressHandler.removeCallbacks(progressRunnable);
				playButton.setVisibility(View.VISIBLE);
				playButton.setBackgroundResource(R.drawable.play);
				isPlaying = !isPlaying;
			}

			new AlertDialog.Builder(MyVideoView.this)
					.setTitle("Delete Video")
					.setMessage("Are you sure you want to delete this video?")
					.setPositiveButton(android.R.string.yes, new ConfirmDeleteListener())
					.setNegativeButton(android.R.string.no, new CancelDeleteListener())
					.show();
		}

		class ConfirmDeleteListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The file is deleted only if it still exists; otherwise the dialog closes and the
				// activity stays open.
				File videoFile = new File(videoPath);
				if (videoFile.exists()) {
					videoFile.delete();

					try {

						// With no row found at start, the path alone picks the row.
						getContentResolver()
								.delete(videoUri != null ? videoUri : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{videoPath});
						// A null or non-numeric position throws into the empty catch, skipping the
						// list removal, but the activity still finishes.
						Log.e("", "Position" + Integer.parseInt(position));
						if (fromMain.equals("1")) {
							MyVideo.removeVideoAt(Integer.parseInt(position));
						}
					}
					catch (Exception e) {
					}
					MyVideoView.this.finish();
				}
			}
		}

		class CancelDeleteListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}

	}

	class ShareClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (videoView.isPlaying()) {
				videoView.pause();
				progressHandler.removeCallbacks(progressRunnable);
				playButton.setVisibility(View.VISIBLE);
				playButton.setBackgroundResource(R.drawable.play);
				isPlaying = !isPlaying;
			}


			try {
				// The share intent carries a file URI for the path; any failure to start the
				// chooser is swallowed.
				Uri uri = Uri.fromFile(new File(videoPath));

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("video/*");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(sharingIntent, "Share File"));
			} catch (Exception ex) {
			}
		}
	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Origin "0" restarts the home screen on top of a cleared stack; any other value
			// simply finishes back to the caller.
			if (fromMain.equals("0")) {
				Log.e("", "Insta or Cropper");
				Intent intent = new Intent(MyVideoView.this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				Log.e("", "MyVideo");
			}
			MyVideoView.this.finish();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
	                              boolean fromUser) {
		// Progress set by ProgressRunnable arrives with fromUser false and is ignored here, so the
		// player is not sought back to its own position.
		if (!fromUser) {
			return;
		}

		videoView.seekTo(progress);
		leftPointer.setText(formatTime(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Looks up the video in MediaStore to fill videoUri, the thumbnail and duration. The thumbnail
	 * view is sized from videoWidth, videoHeight and rotation, so it must run after the metadata
	 * probe in onCreate.
	 */
	@SuppressWarnings("deprecation")
	public void loadVideoInfo(Context context, String path) {
		final String[] columns = {MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID, MediaStore.Video.Media.DURATION};

		// The LIKE pattern matches any row whose DATA contains the path as a substring, newest _id
		// first; "/a/b.mp4" also matches "/x/a/b.mp4", and % or _ inside the path act as
		// wildcards.
		Cursor videoCursor = managedQuery(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
				MediaStore.Images.Media.DATA + "  like ?", new String[]{"%"
				+ path + "%"}, " _id DESC");

		int count = videoCursor.getCount();
		Log.e("", "count" + count);
		if (count > 0) {

			videoCursor.moveToFirst();
			// Every matched row overwrites videoUri, the thumbnail and duration, so the values
			// kept come from the last row, the one with the lowest _id.
			for (int i = 0; i < count; i++) {

				// The row's content URI is the video collection URI with the id string from
				// CursorIdExtractor appended.
				videoUri = Uri.withAppendedPath(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						CursorIdExtractor.extractId(videoCursor));

				String strVideoPath = videoCursor.getString(videoCursor
						.getColumnIndex(MediaStore.Images.Media.DATA));

				// Fetches the MINI_KIND thumbnail of this row by its _id on the calling thread; it
				// can come back null when none exists.
				Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
						this.getContentResolver(),
						videoCursor
								.getLong(videoCursor
										.getColumnIndexOrThrow(MediaStore.Video.Media._ID)),
						MediaStore.Video.Thumbnails.MINI_KIND,
						null);

				// These layout sizes are in pixels and are taken straight from the video's own
				// dimensions, not from the screen.
				ViewGroup.LayoutParams thumbnailParams = screenView.getLayoutParams();

				if (rotation == 90 || rotation == 270) {

					thumbnailParams.width = videoHeight;
					thumbnailParams.height = videoWidth;

				} else {
					thumbnailParams.width = videoWidth;
					thumbnailParams.height = videoHeight;
				}

				// A rotation of 90 or 270 swaps width and height; any other value keeps the stored
				// orientation.
				screenView.setLayoutParams(thumbnailParams);
				screenView.setImageBitmap(bitmap);

				Log.e("",
						"Video Duration View"
								+ videoCursor.getString(videoCursor
								.getColumnIndex(MediaStore.Video.Media.DURATION)));

				// Kept as the raw string of the DURATION column; it is not parsed or formatted.
				duration = videoCursor.getString(videoCursor
						.getColumnIndex(MediaStore.Video.Media.DURATION));
				Log.e("", "Count " + duration);

				videoCursor.moveToNext();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// With an ad ready, leaving waits for onAdClosed; without one, leaving happens at once
		// along the same origin-based paths.
		if (interstitialAd.isLoaded()) {
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					// A fresh ad is requested even though the activity finishes right after.
					initAd();
					if (fromMain.equals("0")) {
						Log.e("", "Insta or Cropper");
						Intent intent = new Intent(MyVideoView.this, HomeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

					} else {
						Log.e("", "MyVideo");
					}
					MyVideoView.this.finish();
				}
			});
			interstitialAd.show();
		} else {
			if (fromMain.equals("0")) {
				Log.e("", "Insta or Cropper");
				Intent intent = new Intent(MyVideoView.this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Log.e("", "MyVideo");
			}
			MyVideoView.this.finish();
		}

	}

	/**
	 * Replaces any earlier instance and starts loading a new interstitial, using the ad unit id
	 * from the string resource; isLoaded stays false until that load completes.
	 */
	public void initAd() {
		interstitialAd = new InterstitialAd(MyVideoView.this);
		interstitialAd.setAdUnitId(getString(R.string.setonfull));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
}
