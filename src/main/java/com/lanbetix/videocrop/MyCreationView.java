/*
 * Plays one video file named by the launching intent's extras, shows a frame of it as a thumbnail,
 * and lets the user seek, delete or share it. onCreate reads the file's width, height and rotation
 * first, and loadVideoThumbnail uses them to size the thumbnail. A VideoView plays the file, and
 * ProgressUpdater runs on handler every 200 ms to keep the seek bar and time labels in step with
 * it. Delete, Share and completion all pause or reset playback and flip the shared isPlaying flag.
 * After a delete, MyVideo's static list entry is removed when the screen was opened from that
 * list. Back navigation depends on isFromMain and may first wait for an interstitial ad to close.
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.CursorIdExtractor;

public class MyCreationView extends Activity implements SeekBar.OnSeekBarChangeListener {
	/**
	 * videoPath must be present in the extras, because metadata reading, the thumbnail query,
	 * playback, delete and share all use it; duration receives the MediaStore DURATION string of
	 * the last row that loadVideoThumbnail reads.
	 */
	String videoPath,videoName,duration;
	ImageButton playButton, backButton, deleteButton, shareButton;
	VideoView videoView;
	int videoWidth, videoHeight, rotation;
	Uri videoUri;
	ImageView thumbnailView;
	RelativeLayout videoContainer;
	Bundle extras;
	SeekBar seekBar;
	/**
	 * position is the index, as a string, into ScreenUtils.videoEntries; isFromMain is "1" when
	 * MyVideo.playVideo starts this screen and "0" for callers that should return to HomeActivity.
	 * Both are dereferenced without a null check.
	 */
	String position,isFromMain;
	
	private InterstitialAd interstitialAd;

	View.OnClickListener playPauseListener = new PlayPauseClickListener();
	private TextView leftPointer;
	private TextView rightPointer;
	private TextView videoNameView;
	/**
	 * Stays 0 until VideoPreparedListener runs; it is both the seek bar maximum and the end marker
	 * that ProgressUpdater compares against.
	 */
	int durationMs = 0; // duration in milliseconds
	Handler handler = new Handler();
	Handler hideHandler = new Handler();

	/**
	 * Tracks playback as the click, completion, share and delete handlers flip it; it is read only
	 * by PlayPauseClickListener.
	 */
	Boolean isPlaying = false;

	Runnable progressRunnable = new ProgressUpdater();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.act_viewvideo);
		
	    loadInterstitialAd();

		backButton = (ImageButton) findViewById(R.id.btn_back);
		shareButton = (ImageButton) findViewById(R.id.btn_share);
		deleteButton = (ImageButton) findViewById(R.id.btn_delete);
		videoView = (VideoView) findViewById(R.id.videoView);

		playButton = (ImageButton) findViewById(R.id.btn_play);
		playButton.setOnClickListener(playPauseListener);

		leftPointer = (TextView) findViewById(R.id.left_pointer);
		rightPointer = (TextView) findViewById(R.id.right_pointer);
		videoNameView = (TextView) findViewById(R.id.tv_videoName);
		seekBar = (SeekBar) findViewById(R.id.sbVideo);
		seekBar.setOnSeekBarChangeListener(this);
		thumbnailView = (ImageView) findViewById(R.id.ivScreen);
		videoContainer = (RelativeLayout) findViewById(R.id.rl_videoplayer);

		// getExtras() must be non-null here, or the getString calls throw before the screen is
		// usable.
		extras = getIntent().getExtras();
		videoPath = extras.getString("VideoPath");
		videoName = getIntent().getStringExtra("VideoName");
		videoNameView.setText(videoName);
		position = extras.getString("position");
		isFromMain = extras.getString("isfrommain");
		
		Log.e("", "POS"+position);
		Log.e("", "Get_Screen"+isFromMain);

		// Any failure here, such as an unreadable file or a missing key that makes Integer.valueOf
		// throw, sends the user to HomeActivity; finish() does not return from onCreate, so the
		// rest of the method still runs.
		try {
			MediaMetadataRetriever mediaMeta = new MediaMetadataRetriever();		
			mediaMeta.setDataSource(videoPath);
			videoWidth = Integer
					.valueOf(mediaMeta
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			videoHeight = Integer.valueOf(mediaMeta
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			Log.i(" prepare video ",videoWidth+" "+videoHeight);

			// The rotation metadata key exists only from API 17 on, so older devices assume an
			// unrotated video.
			if (Build.VERSION.SDK_INT > 16) {
				rotation = Integer.valueOf(mediaMeta
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			} else {
				rotation = 0;
			}

			mediaMeta.release();
		} catch (Exception e) {
			Intent homeIntent = new Intent(MyCreationView.this, HomeActivity.class);
		    homeIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(homeIntent);	
			finish();
		}

		// Load Video frame as thumbnail to ImageView
		try {
			// This must run after the metadata block because it sizes the thumbnail from
			// videoWidth, videoHeight and rotation; failures are swallowed and leave the ImageView
			// as laid out.
			loadVideoThumbnail(getApplicationContext(), videoPath);	
		} catch (Exception e) {
		}
		
		
		videoView.setVideoPath(videoPath);
		// Playback starts at 100 ms until the first play, when PlayPauseClickListener seeks again
		// to the seek bar value.
		videoView.seekTo(100);

		// Set the error listener to handle any exceptions that occur when
		// playing
		videoView.setOnErrorListener(new VideoErrorListener());

		// Set listener to update when the player is prepared
		videoView.setOnPreparedListener(new VideoPreparedListener());

		// Set listener to handle playback completion
		videoView.setOnCompletionListener(new PlaybackCompletionListener());

		// Set click listener for the delete button
		deleteButton.setOnClickListener(new DeleteClickListener());

		// Set click listener for the share button
		shareButton.setOnClickListener(new ShareClickListener());

		// Set click listener for the back button
		backButton.setOnClickListener(new BackClickListener());

	}

	/**
	 * Takes whole minutes, subtracts them and converts what is left to seconds; 125000 ms gives 2
	 * minutes and 5000 ms, so "02:05". Minutes are not wrapped into hours, so 3725000 ms gives
	 * "62:05".
	 */
	public static String formatTime(long millis) {
		String output;
		long seconds = millis
				- TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS
						.toMinutes(millis));

		seconds = TimeUnit.MILLISECONDS.toSeconds(seconds);

		output = String.format("%02d:%02d",TimeUnit.MILLISECONDS.toMinutes(millis),seconds);

		return output;
	}

	// Seek Bar Listener
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// setProgress calls from ProgressUpdater arrive with fromUser false, so only drags seek
		// the player and a seek never feeds back into another seek.
		if (fromUser) {
			// seek the video to the chosen position
			videoView.seekTo(progress);
			leftPointer.setText(formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	// /// Video Control Listener ////////////
	class PlayPauseClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// Pausing cancels the pending progress tick. Starting first seeks to the seek bar
			// value, then schedules the first tick 200 ms later.
			if (isPlaying) {
				videoView.pause();
				handler.removeCallbacks(progressRunnable);
				playButton.setVisibility(View.VISIBLE);
				thumbnailView.setVisibility(View.GONE);
				playButton.setBackgroundResource(R.drawable.play);
			} else {
				videoView.seekTo(seekBar.getProgress());
				videoView.start();
				handler.postDelayed(progressRunnable, 200);
				videoView.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.VISIBLE);
				thumbnailView.setVisibility(View.GONE);
				playButton.setBackgroundResource(R.drawable.pause);
			}

			// Share and Delete flip this flag only when they pause playback, and completion when
			// it ends, so it must change exactly once per play or pause.
			isPlaying = !isPlaying;

		}
	}

	/**
	 * While the player is playing, each run copies the current position into the seek bar and left
	 * label, then reschedules itself after 200 ms. It stops when the position equals durationMs or
	 * when the player is no longer playing.
	 */
	class ProgressUpdater implements Runnable {
		@Override
		public void run() {

			if (videoView.isPlaying()) {

				int position = videoView.getCurrentPosition();
				seekBar.setProgress(position);
				try {
					leftPointer.setText(formatTime(position));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Only an exact match with durationMs resets the bar to zero and stops the ticks.
				// Any other position schedules the next tick.
				if (position == durationMs) {
					seekBar.setProgress(0);
					leftPointer.setText("00:00");
					handler.removeCallbacks(progressRunnable);
				} else {

					handler.postDelayed(progressRunnable, 200);
				}

			} else {
				// Reached when playback stopped between ticks, for example at the end; the bar is
				// pinned to full length, so a 90500 ms clip shows "01:30".
				seekBar.setProgress(durationMs);
				try {
					leftPointer.setText(formatTime(durationMs));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				handler.removeCallbacks(progressRunnable);
			}
		}
	}

// Listener Classes //////////

	class VideoErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Toast.makeText(getApplicationContext(),
					"Video Player Not Supproting", Toast.LENGTH_SHORT).show();
			// Returning true marks the error as handled, so VideoView shows no dialog of its own
			// and the completion listener is not called for this error.
			return true;
		}
	}

	class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// The duration is known only after preparation; using it as the seek bar maximum makes
			// progress units milliseconds, so seekTo(progress) needs no conversion.
			durationMs = videoView.getDuration();
			seekBar.setMax(durationMs);
			leftPointer.setText("00:00");
			try {
				rightPointer.setText(formatTime(durationMs));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}

	class PlaybackCompletionListener implements
			MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Resets the view to its pre-play state: play icon, position 0, empty progress, and no
			// pending tick.
			playButton.setBackgroundResource(R.drawable.play);
			playButton.setVisibility(View.VISIBLE);
			thumbnailView.setVisibility(View.GONE);
			videoView.seekTo(0);
			seekBar.setProgress(0);
			leftPointer.setText("00:00");
			handler.removeCallbacks(progressRunnable);
			isPlaying = !isPlaying;
		}
	}

	class DeleteClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {

			// Playback is paused only if it is actually running, so isPlaying is flipped only when
			// it was true.
			if (videoView.isPlaying()) {
				videoView.pause();
				handler.removeCallbacks(progressRunnable);
				playButton.setVisibility(View.VISIBLE);
				playButton.setBackgroundResource(R.drawable.play);
				isPlaying = !isPlaying;
			}

			new AlertDialog.Builder(MyCreationView.this)
					.setTitle("Delete Video")
					.setMessage("Are you sure you want to delete this video?")
					.setPositiveButton(android.R.string.yes,
							new ConfirmDeleteListener())
					.setNegativeButton(android.R.string.no,
							new CancelDeleteListener()).show();
		}

		class CancelDeleteListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}

		/**
		 * Does nothing unless the file still exists; otherwise it deletes the file and its
		 * MediaStore row, removes the list entry when opened from MyVideo, and closes the screen.
		 */
		class ConfirmDeleteListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// delete the file from the system
				File file = new File(videoPath);

				if (file.exists()) {
						file.delete();
					try {
						// remove file from list
						// With no row found at start, the path alone picks the row.
						getContentResolver().delete(
								videoUri != null ? videoUri : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								"_data=?",
								new String[] { videoPath });
						
						// parseInt throws if position is null or not numeric; the catch below then
						// skips the list removal, but the file and the MediaStore row are already
						// gone.
						Log.e("", "Position"+Integer.parseInt(position));
					if (isFromMain.equals("1")) {
							MyVideo.removeVideoAt(Integer.parseInt(position));
					}

					} catch (Exception e) {

					}

					finish();

				}
			}
		}
	}

	class ShareClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {

			// Same pause step as in DeleteClickListener, so the video stops behind the chooser.
			if (videoView.isPlaying()) {
				videoView.pause();
				handler.removeCallbacks(progressRunnable);
				playButton.setVisibility(View.VISIBLE);
				playButton.setBackgroundResource(R.drawable.play);
				isPlaying = !isPlaying;
			}

			try {
				Uri uri = Uri.fromFile(new File(videoPath));
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("video/*");
				share.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(share, "Share File"));
			} catch (Exception e) {

			}

		}
	}

	class BackClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// "0" clears the task back to HomeActivity before finishing; any other value just
			// finishes, returning to whatever started this screen.
			if (isFromMain.equals("0")) {
				Log.e("", "Insta or Cropper");
				   Intent homeIntent = new Intent(MyCreationView.this, HomeActivity.class);
		            homeIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		            startActivity(homeIntent);
		            finish();
			}else {
				Log.e("", "MyVideo");
			}
			finish();
		}
	}

	/**
	 * Queries MediaStore for rows whose DATA contains filename, newest _ID first, and for each row
	 * sets videoUri, the thumbnail bitmap, its size and duration. Each pass overwrites the last,
	 * so the final values come from the row with the lowest matching _ID. With 0 rows videoUri
	 * stays null, and ConfirmDeleteListener then deletes by path alone.
	 */
	public void loadVideoThumbnail(Context context, String filename) {

		String[] projection = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION, };

		Cursor videoCursor = managedQuery(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Video.Media.DATA + "  like ?",
				new String[] { "%" + filename + "%" },
				" " + MediaStore.Video.Media._ID + " DESC");

		int count = videoCursor.getCount();
		Log.e("", "count"+count);
		if (count > 0) {
			videoCursor.moveToFirst();
			for (int i = 0; i < count; i++) {

				int idColumn = videoCursor.getColumnIndexOrThrow(BaseColumns._ID);
				videoUri = Uri.withAppendedPath(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						CursorIdExtractor.extractId(videoCursor));

				String path = videoCursor.getString(videoCursor
						.getColumnIndex(MediaStore.Video.Media.DATA));

				Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
						getContentResolver(), videoCursor.getLong(idColumn),
						MediaStore.Images.Thumbnails.MINI_KIND, null);

				ViewGroup.LayoutParams thumbnailParams = thumbnailView
						.getLayoutParams();

				// For 90 or 270 degrees, the view takes the swapped size, so a 1920x1080 clip
				// rotated 90 is laid out 1080 wide and 1920 high.
				if (rotation == 90 || rotation == 270) {
					thumbnailParams.width = videoHeight;
					thumbnailParams.height = videoWidth;
				} else {
					thumbnailParams.width = videoWidth;
					thumbnailParams.height = videoHeight;
				}

				thumbnailView.setLayoutParams(thumbnailParams);
				thumbnailView.setImageBitmap(bitmap);
				Log.e("", "Video Duration View"+ videoCursor.getString(videoCursor.getColumnIndex(projection[2])));
				duration = videoCursor.getString(videoCursor.getColumnIndex(projection[2]));
				Log.e("", "Count "+ duration);

				videoCursor.moveToNext();
			}
		}
	}
	
	  /**
	   * When an ad is ready, navigation waits for onAdClosed, which also loads a fresh ad;
	   * otherwise it navigates at once, with the same isFromMain rule as the back button.
	   */
	  @Override
	  public void onBackPressed() {
		    if (interstitialAd.isLoaded()) {
		    	interstitialAd.setAdListener(new AdListener() {
				    @Override
				    public void onAdClosed() {
				        super.onAdClosed();
					    loadInterstitialAd();
						if (isFromMain.equals("0")) {
							Log.e("", "Insta or Cropper");
							   Intent homeIntent = new Intent(MyCreationView.this, HomeActivity.class);
					            homeIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					            startActivity(homeIntent);			
						} else {
						Log.e("", "MyVideo");
					}
						finish();
				    }
				});
				interstitialAd.show();
			} else {
				if (isFromMain.equals("0")) {
					Log.e("", "Insta or Cropper");
					   Intent homeIntent = new Intent(MyCreationView.this, HomeActivity.class);
			            homeIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			            startActivity(homeIntent);			
				}else {
					Log.e("", "MyVideo");
				}
				finish();
			}
		}  
	  
	   /**
	    * Each call replaces interstitialAd with a new instance; onCreate calls it before any
	    * listener is set, so onBackPressed always finds it non-null.
	    */
	   public void loadInterstitialAd() {
			
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.setonfull));
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
			
	   }
}
