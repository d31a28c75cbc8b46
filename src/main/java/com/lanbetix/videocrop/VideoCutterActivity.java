/*
 * Lets the user trim and crop one video, whose path and name arrive as intent extras. onCreate
 * sizes a square container to the screen, reads the video's size and rotation, and fits a
 * CropImageView and thumbnail over the video. The seek bar's two thumbs pick a start and end in
 * milliseconds, stored in playbackState, and a Handler loop stops playback at the end thumb. The
 * crop button converts the on-screen rectangle to video pixels, then a CropTask runs an ffmpeg
 * command off the UI thread. When the output file exists, the task shows an interstitial ad or
 * opens the result in MyVideoView.
 */
package com.lanbetix.videocrop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import seton.crop.video.VideoCrop;

import unnamed.FileUtils;
import unnamed.NotificationBuilders;
import unnamed.PlaybackState;
import unnamed.ScreenUtils;

public class VideoCutterActivity extends Activity {

	/**
	 * Loaded in onCreate so it may be ready by the time a crop finishes; onCropFinished shows it
	 * only if isLoaded() reports true.
	 */
	private InterstitialAd interstitialAd;

	CropImageView cropView;
	/**
	 * Assigned only when showCropNotification runs.
	 */
	private NotificationManager notificationManager;
	 

	// Corners of the crop rectangle in the video frame and the ffmpeg x/y offsets
	int topRightX, topRightY, bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, taskOffsetX, taskOffsetY;
	/**
	 * Crop rectangle in video pixels, written by computeCropRect on the UI thread and read by
	 * CropTask before it builds the ffmpeg offsets.
	 */
	int cropLeft, cropRight, cropTop, cropBottom;

	/**
	 * Carries the trim start, end and playback position; it is handed back through
	 * onRetainNonConfigurationInstance so a configuration change keeps the selection.
	 */
	private PlaybackState playbackState = new PlaybackState();
	/**
	 * A no-argument Handler built in a field initializer binds to the thread that constructs the
	 * activity, so its messages run on the main looper.
	 */
	private PlaybackHandler playbackHandler = new PlaybackHandler();
	private TextView videoNameText, leftPointerText, rightPointerText;
	View playButton;
	VideoSliceSeekBarH seekBar;
	VideoView videoView;
	/**
	 * Shows the video's thumbnail while playback is paused and is hidden while the video plays.
	 */
	ImageView thumbnailView;
	/**
	 * Side length in pixels of the square container; loadVideo also fits the crop view inside it.
	 */
	int screenSize;
 
	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {

		// Restores the position saved in onPause.
		videoView.seekTo(playbackState.getPosition());
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.videoPath = getIntent().getStringExtra("VideoPath");
		this.videoName = getIntent().getStringExtra("VideoName");

		setContentView(R.layout.media_test_video);
		
		// The ad request starts here so it has the whole editing session to load.
		interstitialAd= new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.setonfull));
		interstitialAd.loadAd(new AdRequest.Builder().build());

		// The container gets the same width and height, so the preview area is a screenSize by
		// screenSize square.
		RelativeLayout rlContainer = (RelativeLayout) findViewById(R.id.rl_container);
		LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) rlContainer.getLayoutParams();
		screenSize = ScreenUtils.getScreenSize();
		containerParams.width = screenSize;
		containerParams.height = screenSize;
		rlContainer.setLayoutParams(containerParams);

		cropView = (CropImageView) findViewById(R.id.cropperView);

		// initViews must run first: loadVideo writes into thumbnailView and its prepared listener
		// uses seekBar, and both are looked up in initViews.
		initViews();
		loadVideo();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes the activity; the second finish call has no further
		// visible effect.
		finish();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return playbackState;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves where playback stopped so onResume can seek back to it.
		playbackState.setPosition(videoView.getCurrentPosition());
	}

	/**
	 * Drives the play-progress marker by polling: each message redraws the marker and, while
	 * playback is before the right thumb, queues another update 50 ms later.
	 */
	class PlaybackHandler extends Handler {

		private Runnable updateRunnable = new UpdateRunnable();
		/**
		 * Stays true from sending a message until it is handled, so repeated requests queue at
		 * most one message.
		 */
		private boolean updatePending = false;

		private PlaybackHandler() {
		}

		class UpdateRunnable implements Runnable {
			@Override
			public void run() {

				requestUpdate();
			}
		}

		private void requestUpdate() {
			if (!updatePending) {
				updatePending = true;
				sendEmptyMessage(0);
			}
		}

		@Override
		public void handleMessage(Message msg) {

			// Cleared first so the postDelayed runnable can queue the next message.
			updatePending = false;
			seekBar.showPlayProgress(videoView.getCurrentPosition());

			// Once playback reaches the right thumb or has stopped, the else branch pauses,
			// restores the play icon and thumbnail, and unblocks the slice.
			if (videoView.isPlaying() && videoView.getCurrentPosition() < seekBar.getRightProgress()) {
				postDelayed(updateRunnable, 50);
			} else {
				if (videoView.isPlaying()) {
					videoView.pause();
					playButton.setBackgroundResource(R.drawable.play);
					thumbnailView.setVisibility(View.VISIBLE);
				}

				seekBar.setSliceBlocked(false);
				seekBar.hidePlayProgress();
			}
		}
	}

	private void initViews() {
		videoNameText = (TextView) findViewById(R.id.tv_videoName);
		videoNameText.setText(videoName);

		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new BackClickListener());

		leftPointerText = (TextView) findViewById(R.id.left_pointer);
		rightPointerText = (TextView) findViewById(R.id.right_pointer);
		seekBar = (VideoSliceSeekBarH) findViewById(R.id.seek_bar);
		thumbnailView = (ImageView) findViewById(R.id.ivScreen);
		playButton = findViewById(R.id.buttonply);
		playButton.setOnClickListener(new PlayClickListener());

		// Non-null only after a configuration change, in which case the retained state replaces
		// the fresh one and keeps its own path.
		final Object instance = getLastNonConfigurationInstance();
		if (instance != null) {
			playbackState = (PlaybackState) instance;
		} else {
			playbackState.setVideoPath(videoPath);
		}

		ImageButton createVideoButton = (ImageButton) findViewById(R.id.btn_createvideo);
		// cropClickListener is set by a field initializer, so it already exists when onCreate
		// runs.
		createVideoButton.setOnClickListener(cropClickListener);

		ImageButton freeAspectButton = (ImageButton) findViewById(R.id.imbtn_custom);
		freeAspectButton.setOnClickListener(createFreeAspectListener());

		ImageButton aspect16x9Button = (ImageButton) findViewById(R.id.imgbtn_eight);
		aspect16x9Button.setOnClickListener(createAspect16x9Listener());

		ImageButton aspect7x5Button = (ImageButton) findViewById(R.id.imgbtn_seven);
		aspect7x5Button.setOnClickListener(createAspect7x5Listener());

		ImageButton aspect5x4Button = (ImageButton) findViewById(R.id.imgbtn_five);
		aspect5x4Button.setOnClickListener(createAspect5x4Listener());

		ImageButton aspect3x2Button = (ImageButton) findViewById(R.id.imgbtn_three);
		aspect3x2Button.setOnClickListener(createAspect3x2Listener());

		ImageButton aspect10x10Button = (ImageButton) findViewById(R.id.imgbtn_square);
		aspect10x10Button.setOnClickListener(createAspect10x10Listener());

		ImageButton aspect8x16Button = (ImageButton) findViewById(R.id.imgbtn_port);
		aspect8x16Button.setOnClickListener(createAspect8x16Listener());

		ImageButton aspect16x8Button = (ImageButton) findViewById(R.id.imgbtn_cland);
		aspect16x8Button.setOnClickListener(createAspect16x8Listener());
	}

	String videoPath, videoName, outputPath;

	private void loadVideo() {

		videoView = (VideoView) findViewById(R.id.videoview);

		videoView.setVideoPath(videoPath);
		// A placeholder; onPrepared replaces it with the duration from the prepared MediaPlayer.
		durationLabel = formatTime(videoView.getDuration(), true);

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoPath);

		// Width and height are the stored frame size, read before any rotation; Integer.valueOf
		// needs the metadata strings to be present and numeric.
		videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

		// The rotation metadata key exists only from API 17, so older releases treat every video
		// as unrotated.
		if (Build.VERSION.SDK_INT > 16) {
			rotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
		} else {
			rotation = 0;
		}

		RelativeLayout.LayoutParams cropViewParams = (RelativeLayout.LayoutParams) cropView.getLayoutParams();

		// At 90 or 270 degrees the stored width shows as height, so the axes swap. For a 1920x1080
		// video rotated 90 on a 1080 screen, height becomes 1080 and width 1080/(1920/1080) = 607.
		if (rotation == 90 || rotation == 270) {

			if (videoWidth >= videoHeight) {

				if (videoWidth >= screenSize) {
					cropViewParams.height = screenSize;
					cropViewParams.width = (int) (screenSize / ((float) videoWidth / videoHeight));

				} else {
					cropViewParams.height = screenSize;
					cropViewParams.width = (int) (videoHeight * ((float) screenSize / videoWidth));
				}
			} else {

				if (videoHeight >= screenSize) {
					cropViewParams.width = screenSize;
					cropViewParams.height = (int) (screenSize / ((float) videoHeight / videoWidth));

				} else {
					cropViewParams.width = screenSize;
					cropViewParams.height = (int) (videoWidth * ((float) screenSize / videoHeight));
				}
			}

		} else {

		    // Unrotated: the longer side fills the screen and the other keeps the ratio, scaling
		    // up or down. For 1920x1080 on a 1080 screen the view is 1080x607; for 640x480 it is
		    // 1080x(480*1080/640) = 1080x810.
		    if (videoWidth >= videoHeight) {

			if (videoWidth >= screenSize) {

				cropViewParams.width = screenSize;
				cropViewParams.height = (int) (screenSize / ((float) videoWidth / videoHeight));

			} else {

				cropViewParams.width = screenSize;
				cropViewParams.height = (int) (videoHeight * ((float) screenSize / videoWidth));

			}
		} else {

			if (videoHeight >= screenSize) {
				cropViewParams.height = screenSize;
				cropViewParams.width = (int) (screenSize / ((float) videoHeight / videoWidth));

			} else {

				cropViewParams.height = screenSize;
				cropViewParams.width = (int) (videoWidth * ((float) screenSize / videoHeight));
			}
		}
		
		
		}

		cropView.setLayoutParams(cropViewParams);
		// An empty bitmap of exactly the layout size fills the cropper, so its crop rectangle is
		// measured in the same pixels that computeCropRect divides by.
		cropView.setImageBitmap(Bitmap.createBitmap(cropViewParams.width, cropViewParams.height, Bitmap.Config.ARGB_8888));

		// Any thumbnail failure is ignored and the thumbnail view keeps its previous content.
		try {
			generateThumbnail(getApplicationContext(), videoPath, cropViewParams.width, cropViewParams.height);
		} catch (Exception e) {
		}

		// Set last; until onPrepared runs, the seek bar has no range and no listener.
		videoView.setOnPreparedListener(new PreparedListener());
	}

	class PreparedListener implements MediaPlayer.OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			seekBar.setSeekBarChangeListener(new SeekListener());
			durationLabel = formatTime(mp.getDuration(), true);
			// The seek range is the whole video in milliseconds, with both thumbs at the ends and
			// no minimum gap.
			seekBar.setMaxValue(mp.getDuration());
			seekBar.setLeftProgress(0);
			seekBar.setRightProgress(mp.getDuration());
			seekBar.setProgressMinDiff(0);
		}

		class SeekListener implements VideoSliceSeekBarH.SeekBarChangeListener {

			@Override
			public void onSeekBarValueChanged(int left, int right) {
				// Only the left thumb moves playback. left and right are kept as the trim start
				// and end in milliseconds.
				switch (seekBar.getSelectedThumb()) {

				case VideoSliceSeekBarH.LEFT_THUMB:
					videoView.seekTo(seekBar.getLeftProgress());
					break;
				}

				leftPointerText.setText(formatTime(left, true));
				rightPointerText.setText(formatTime(right, true));

				// durationLabel is given the right thumb's time, which is the end of the range,
				// not its length.
				startLabel = formatTime(left, true);
				playbackState.setStart(left);

				durationLabel = formatTime(right, true);
				playbackState.setEnd(right);

			}
		}
	}

	/**
	 * Minutes are taken modulo 60 with no hour field, and the leading zero is added only when
	 * padMinutes is set and minutes is below 10. For example, 125000 ms gives "02:05" and 62
	 * minutes gives "2:00".
	 */
	public static String formatTime(int timeInMillis, boolean padMinutes) {

		int seconds = timeInMillis / 1000 % 60;
		int minutes = timeInMillis / 60000;
		String leadingMin = (minutes < 10 && padMinutes) ? "0" : "";
		
		String minutesPart = leadingMin + (minutes % 60) + ":";
		String result;
		
		if (seconds < 10) {
			result = minutesPart + "0" + seconds;
		} else {
			result = minutesPart + seconds;
		}
		// Logs every formatted value with an empty tag.
		Log.e("", "Display Result" + result);

		
		return result;
	}

	/**
	 * Builds the ffmpeg argument list: -y overwrites the output, -ss and -t before -i select the
	 * input range in whole seconds, the crop filter takes w, h, x and y in video pixels, and the
	 * output is re-encoded as mpeg4 at 15 fps and 2500k while audio is copied. The array is handed
	 * to VideoCrop.vidCrop, which runs on the CropTask worker thread.
	 */
	void cropVideo(String startTime, String duration, String inputFile, String outputFile, int width, int height, int x, int y) {
		// Runs ffmpeg to trim the input and crop it into the output file

		String[] command = new String[] { "ffmpeg", "-y", "-ss", startTime, "-t", duration, "-i", inputFile,  "-strict", "experimental", "-vf", "crop="+ "w=" +width+":"+ "h=" + height+":"+ "x=" +x+":"+ "y=" + y, "-r", "15", "-ab", "128k","-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-sample_fmt", "s16", "-ss", "0", "-t",duration, outputFile };

		VideoCrop.vidCrop(command);

	}


	/**
	 * Posts a notification that opens MyVideoView on the new file. The fixed id 1 replaces any
	 * earlier notification, and FLAG_CANCEL_CURRENT on request code 1 makes the pending intent
	 * carry this path.
	 */
	private void showCropNotification(String path) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, MyVideoView.class);
		intent.putExtra("VideoPath", path);
		intent.putExtra("position", 0);
		intent.putExtra("isfrommain", "0");
		PendingIntent pIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationBuilders.NotificationBuilder builder = new NotificationBuilders.NotificationBuilder(VideoCutterActivity.this);
		builder.setPriority(Notification.PRIORITY_HIGH);
		builder.setContentTitle("Video Cropper");
		builder.setContentText("Video is cropped");
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setContentIntent(pIntent);
		notificationManager.notify(1, builder.build());

	}

	/**
	 * Scales the cropper's rectangle from view pixels to video pixels, truncating with the int
	 * cast. Unrotated 1920x1080 in a 1080x607 view: left 270 gives 270*1920/1080 = 480. When
	 * rotated, horizontal view positions scale by videoHeight and vertical ones by videoWidth.
	 */
	private void computeCropRect() {
		if (rotation == 90 || rotation == 270) {
		    cropLeft = (int)(cropView.getActualCropRect().left* videoHeight /cropView.getWidth());
		    cropRight = (int)(cropView.getActualCropRect().right * videoHeight /cropView.getWidth());
		    cropTop = (int)(cropView.getActualCropRect().top* videoWidth /cropView.getHeight());
		    cropBottom = (int)(cropView.getActualCropRect().bottom * videoWidth / cropView.getHeight());
		} else {
		    cropLeft = (int)(cropView.getActualCropRect().left * videoWidth /cropView.getWidth());
		    cropRight = (int )(cropView.getActualCropRect().right * videoWidth / cropView.getWidth());
		    cropTop = (int)(cropView.getActualCropRect().top * videoHeight / cropView.getHeight());
		    cropBottom= (int)(cropView.getActualCropRect().bottom* videoHeight / cropView.getHeight());
		}
	}

	View.OnClickListener cropClickListener = new CropClickListener();

	class CropClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Playback stops so the handler loop ends before the crop begins.
			if (videoView != null && videoView.isPlaying()) {
				videoView.pause();
			}

			// Runs on the UI thread because it reads view sizes; CropTask only reads the crop
			// fields it writes.
			computeCropRect();
			new CropTask().execute();

		}

	}
	/**
	 * Shows a non-cancelable progress dialog from its constructor, which runs on the UI thread in
	 * onClick. The crop runs in doInBackground, and onPostExecute handles the result.
	 */
	@SuppressLint("NewApi")
	class CropTask extends AsyncTask<Void, Void, Void> {
		
		public CropTask() {
			progressDialog = new ProgressDialog(VideoCutterActivity.this,R.style.AppDialogTheme);
			progressDialog.setMessage("Please Wait");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		private String extension;
		String inputPath;
		/**
		 * Turns the crop fields into ffmpeg width, height and offsets in the stored frame. At
		 * rotation 90, for crop left 100, right 500, top 200, bottom 800 on a 1920x1080 video: x =
		 * 200, width = 600, height = 400, y = 1080 - 500 = 580.
		 */
		protected Void cropInBackground(Void... nothing) {
			int width;
			int height;
			// Map the on-screen crop rectangle into the frame of the rotated video
			if (rotation == 90) {
				taskOffsetX = cropTop;
				int left = cropLeft;
				topRightX = cropTop;
				topRightY = cropRight;
				bottomLeftX = cropBottom;
				bottomLeftY = cropLeft;
				bottomRightX = cropBottom;
				bottomRightY = cropRight;

				width = bottomLeftX - taskOffsetX;
				height = topRightY - left;
				taskOffsetY = videoHeight - (left + height);
			} else if (rotation == 270) { 
				int top = cropTop;
				int left = cropLeft;
				topRightX = cropTop;
				topRightY = cropRight;
				bottomLeftX = cropBottom;
				bottomLeftY = cropLeft;
				bottomRightX = cropBottom;
				bottomRightY = cropRight;

				width = bottomLeftX - top;
				height = topRightY - left;
				taskOffsetX = videoWidth - (top + width);
				taskOffsetY = left;
			} else {
						// Unrotated: the offsets are the rectangle's left and top, width is right
						// minus left, and height is bottom minus top.
						taskOffsetX = cropLeft; 
			            taskOffsetY = cropTop;
			            topRightX = cropRight;
			            topRightY = cropTop;
			            bottomLeftX = cropLeft;
			            bottomLeftY = cropBottom;
			            bottomRightX = cropRight;
			            bottomRightY = cropBottom;

					width = topRightX - taskOffsetX;
					height = bottomLeftY - taskOffsetY;
			}	


			// Start and end are stored in milliseconds and truncated to whole seconds, so 2500 ms
			// becomes "2". ffmpeg's -t takes the length of the range, the end less the start.
			String startSec = String.valueOf(playbackState.getStart() / 1000);
			// If start and end fall in the same whole second, this gives "0".
			String durationSec = String.valueOf(playbackState.getEnd() / 1000 - playbackState.getStart() / 1000);
			
				 inputPath = videoPath;
				// Inputs whose path contains one of the listed extensions get an .mp4 name before
				// it passes through FileUtils.buildOutputPath; any other path keeps its name.
				if (inputPath.contains(".3gp") ||   inputPath.contains(".3GP")) {
					outputPath = FileUtils.buildOutputPath(inputPath.replace(".3gp", ".mp4"));                                                                                       
				}
				else if (inputPath.contains(".flv") ||   inputPath.contains(".FLv")) {
					outputPath = FileUtils.buildOutputPath(inputPath.replace(".flv", ".mp4"));                                                                                       
				} 
				else if (inputPath.contains(".mov") ||   inputPath.contains(".MOV")) {
					outputPath = FileUtils.buildOutputPath(inputPath.replace(".mov", ".mp4"));                                                                                       
				}  
				else if (inputPath.contains(".wmv") ||   inputPath.contains(".WMV")) {
					outputPath = FileUtils.buildOutputPath(inputPath.replace(".wmv", ".mp4"));                                                                                       
				} 
			
					else {
					outputPath = FileUtils.buildOutputPath(inputPath);
                   }
          
           
            // outputPath is a field, so onCropFinished reads this final value on the UI thread.
            outputPath = FileUtils.buildOutputPath(outputPath);
 
  		try {
			cropVideo(startSec, durationSec, inputPath, outputPath, width, height,taskOffsetX,taskOffsetY);
			
		 

		} catch (Exception e) {
			// On an exception, any partial output is deleted and the activity finishes; if no file
			// was written, the task returns normally and onCropFinished reports the failure.
			File file = new File(outputPath);
			if (file.exists()) {
				file.delete();
				finish();
			}
		}
		return null;
		}

		@Override
		protected Void doInBackground(Void... nothing) {
			// Runs on the worker thread, so the whole ffmpeg run happens off the UI thread.
			return cropInBackground(nothing);
		}

		@Override
		protected void onPostExecute(Void nothing) {
			// Runs on the UI thread once the background crop has returned.
			onCropFinished(nothing);
		}

		protected void updateProgress(Void... nothing) {

		}

		@Override
		protected void onProgressUpdate(Void... nothing) {
			updateProgress(nothing);
		}

		/**
		 * Decides the outcome by whether the output file exists: if missing it shows a toast and
		 * finishes. Otherwise it registers the file with the media scanner, then shows the ad or
		 * goes straight to the player.
		 */
		protected void onCropFinished(Void nothing) {
			progressDialog.dismiss();
			// The text after the last dot, such as "mp4", is passed to scanFile with the path.
			extension = outputPath.substring(outputPath.lastIndexOf(".") + 1); //$NON-NLS-1$
			final File f = new File(outputPath);
			// A failed crop leaves no output: say so and close the cutter instead of opening it.
			if (!f.exists()) {
				Toast.makeText(getApplicationContext(), "Video is not cropped", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			MediaScannerConnection.scanFile(VideoCutterActivity.this, new String[] { f.getAbsolutePath() }, new String[] { extension }, null);
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
			
			// With an ad ready, the player opens only when the ad closes, through the listener
			// attached just after show().
			if(interstitialAd.isLoaded()){
				interstitialAd.show();
			}
			
			else {
				Intent i = new Intent(VideoCutterActivity.this, MyVideoView.class);
				i.putExtra("VideoPath", f.getAbsolutePath());
				i.putExtra("VideoName", videoName);
				i.putExtra("position", 0);
				i.putExtra("isfrommain", "0");
				// The notification is posted before leaving; the activity finishes, MyVideoView
				// starts in a new task with CLEAR_TOP, and System.exit(0) then ends the process.
				showCropNotification(f.getAbsolutePath());
				finish();
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				System.exit(0);
			}
			
			
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

				@Override
				public void onAdClosed() {
					// Same exit sequence as the no-ad branch: notify, finish, start the player,
					// end the process.
					Intent i = new Intent(VideoCutterActivity.this, MyVideoView.class);
					i.putExtra("VideoPath", f.getAbsolutePath());
					i.putExtra("VideoName", videoName);
					i.putExtra("position", 0);
					i.putExtra("isfrommain", "0");
					showCropNotification(f.getAbsolutePath());
					finish();
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					System.exit(0);
				}
			});
			
			
			
		}

	}

	 

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Finishes directly without passing through onBackPressed.
			finish();
		}
	}

	/**
	 * Stored frame size in pixels and rotation in degrees, set in loadVideo and read by the crop
	 * code.
	 */
	int videoWidth, videoHeight, rotation;
	/**
	 * startLabel starts as "00" until the seek listener first formats a value.
	 */
	String durationLabel, startLabel = "00";

	class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// The icon and thumbnail are chosen from the state before togglePlayback flips it, so
			// a playing video shows the play icon.
			if (videoView != null && videoView.isPlaying()) {
				thumbnailView.setVisibility(View.VISIBLE);
				playButton.setBackgroundResource(R.drawable.play);
			} else {
				playButton.setBackgroundResource(R.drawable.pause);
				thumbnailView.setVisibility(View.GONE);
			}
			togglePlayback();
		}
	}

	/**
	 * Starting always seeks to the left thumb and starts the polling loop, which pauses playback
	 * once it reaches the right thumb.
	 */
	private void togglePlayback() {
		if (videoView.isPlaying()) {
			videoView.pause();
			seekBar.setSliceBlocked(false);
			seekBar.hidePlayProgress();
		} else {
			videoView.seekTo(seekBar.getLeftProgress());
			videoView.start();
			seekBar.showPlayProgress(seekBar.getLeftProgress());
			playbackHandler.requestUpdate();
		}
	}

	/**
	 * Each aspect listener turns on a fixed ratio and sets its pair; the free listener only turns
	 * the fixed ratio off.
	 */
	public View.OnClickListener createFreeAspectListener() {
		return new FreeAspectClickListener();
	}

	/**
	 * 10 by 10 fixes a square crop.
	 */
	public View.OnClickListener createAspect10x10Listener() {
		return new Aspect10x10ClickListener();
	}

	/**
	 * 8 by 16 fixes a portrait crop twice as tall as wide.
	 */
	public View.OnClickListener createAspect8x16Listener() {
		return new Aspect8x16ClickListener();
	}

	public View.OnClickListener createAspect16x8Listener() {
		return new Aspect16x8ClickListener();
	}

	public View.OnClickListener createAspect3x2Listener() {
		return new Aspect3x2ClickListener();
	}

	public View.OnClickListener createAspect5x4Listener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(5, 4);
			}
		};
	}

	public View.OnClickListener createAspect7x5Listener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(7, 5);
			}
		};
	}

	public View.OnClickListener createAspect16x9Listener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(16, 9);
			}
		};
	}

	class FreeAspectClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			cropView.setFixedAspectRatio(false);
		}
	}

	class Aspect10x10ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			cropView.setFixedAspectRatio(true);
			cropView.setAspectRatio(10, 10);
		}
	}

	class Aspect8x16ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			cropView.setFixedAspectRatio(true);
			cropView.setAspectRatio(8, 16);
		}
	}

	class Aspect16x8ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			cropView.setFixedAspectRatio(true);
			cropView.setAspectRatio(16, 8);
		}
	}

	class Aspect3x2ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			cropView.setFixedAspectRatio(true);
			cropView.setAspectRatio(3, 2);
		}
	}

	/**
	 * Finds the video in MediaStore by a LIKE match on its path, newest _ID first, and shows the
	 * first row's MINI_KIND thumbnail at the crop view's size. With no matching row, the thumbnail
	 * view keeps its previous content.
	 */
	public void generateThumbnail(Context context, String videoPath, int pWidth, int pHeight) {
		String[] proj = { MediaStore.MediaColumns.DATA, MediaStore.Video.Media._ID };
		String selection = MediaStore.MediaColumns.DATA + "  like ?";
		String[] selectionArgs = { "%" + videoPath + "%" };
		String sortOrder = " " + MediaStore.Video.Media._ID + " DESC";

		// managedQuery leaves the cursor's lifecycle to the activity, so it is not closed here.
		Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, sortOrder);
		int count = cursor.getCount();
		Log.e("", "count" + count);

		if (count > 0) {
			cursor.moveToFirst();
			int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);

			long id = cursor.getLong(idColumn);

			Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);

			ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
			layoutParams.width = pWidth;
			layoutParams.height = pHeight;
			thumbnailView.setLayoutParams(layoutParams);

			thumbnailView.setImageBitmap(thumbnail);

			cursor.moveToNext();
		}
	}

	

	/**
	 * Created by CropTask's constructor and dismissed in onCropFinished.
	 */
	ProgressDialog progressDialog;
}
