/*
 * Robolectric tests that drive VideoCutterActivity as a user would, through its intent, clicks,
 * raw touch events and idling of the paused main looper. They run on real clips rendered by ffmpeg
 * and check the results with ffprobe, so both tools must be on the PATH. Every test starts from
 * TestMedia.setUp's empty provider. open starts the activity for a path, openPrepared also reports
 * its video prepared, and crop taps Crop while a SecurityManager turns the activity's System.exit
 * into an exception.
 */
package com.lanbetix.videocrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.security.Permission;
import java.time.Duration;

import unnamed.FileUtils;
import unnamed.PlaybackState;
import unnamed.ScreenUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoCutterActivityTest {

	@Before
	public void setUp() {
		TestMedia.setUp();
	}

	/**
	 * The activity reads the path from "VideoPath" and shows "VideoName" as its title. setup()
	 * takes it through create, start and resume, and idling the main looper then runs whatever it
	 * posted while starting.
	 */
	private static VideoCutterActivity open(String path) {
		Intent intent = new Intent().putExtra("VideoPath", path).putExtra("VideoName", "clip");
		VideoCutterActivity cutter = Robolectric.buildActivity(VideoCutterActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return cutter;
	}

	private static VideoCutterActivity openPrepared(String name) throws Exception {
		String path = TestMedia.video("DCIM", name, 640, 480, 0);
		VideoCutterActivity cutter = open(path);
		TestMedia.prepare(cutter.videoView, path, 4000);
		return cutter;
	}

	private static String text(VideoCutterActivity cutter, int id) {
		return ((android.widget.TextView) cutter.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the resource id that the view's background was inflated from, which tells the play
	 * icon from the pause icon.
	 */
	private static int shownIcon(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void openingSizesTheCropViewFromTheVideoAndItsRotation() throws Exception {
		// w360dp at xhdpi (2 px per dp) makes a 720 px screen; the crop view takes the video's
		// displayed shape, with its longer side set to the screen size.
		int screen = ScreenUtils.getScreenSize();
		assertEquals(720, screen);
		VideoCutterActivity cutter = open(TestMedia.video("DCIM", "wide.mp4", 640, 480, 0));
		assertEquals("clip", text(cutter, R.id.tv_videoName));
		ViewGroup.LayoutParams params = cutter.cropView.getLayoutParams();
		assertEquals(screen, params.width);
		assertEquals(screen * 3 / 4, params.height);

		params = open(TestMedia.video("DCIM", "turned.mp4", 640, 480, 90)).cropView.getLayoutParams();
		// A 90 degree tag shows the same 640x480 frame as 480x640, so the sides swap: 540 wide,
		// 720 high.
		assertEquals(screen * 3 / 4, params.width);
		assertEquals(screen, params.height);

		params = open(TestMedia.video("DCIM", "tall.mp4", 360, 640, 270)).cropView.getLayoutParams();
		assertEquals(screen, params.width);
		// 360x640 turned 270 degrees shows as 640x360: 720 wide, 720 * 9 / 16 = 405 high.
		assertEquals(screen * 9 / 16, params.height);

		params = open(TestMedia.video("DCIM", "big.mp4", 1280, 720, 90)).cropView.getLayoutParams();
		assertEquals(screen * 9 / 16, params.width);
		// 1280x720 turned 90 degrees shows as 720x1280, so it is 405 wide and 720 high: only the
		// shape counts, not the pixel count.
		assertEquals(screen, params.height);
	}

	@Test
	public void aspectButtonsFixAndFreeTheCropWindowRatio() throws Exception {
		VideoCutterActivity cutter = open(TestMedia.video("DCIM", "wide.mp4", 640, 480, 0));
		cutter.findViewById(R.id.imgbtn_eight).performClick();
		RectF rect = cutter.cropView.getActualCropRect();
		assertEquals(16 / 9f, rect.width() / rect.height(), 0.02);
		cutter.findViewById(R.id.imgbtn_square).performClick();
		rect = cutter.cropView.getActualCropRect();
		assertEquals(1f, rect.width() / rect.height(), 0.02);
		cutter.findViewById(R.id.imbtn_custom).performClick();
		// A free window's edge moves alone: pull its right edge in.
		rect = cutter.cropView.getActualCropRect();
		drag(cutter.cropView, rect.right, rect.centerY(), rect.right - 60);
		RectF dragged = cutter.cropView.getActualCropRect();
		assertEquals(rect.width() - 60, dragged.width(), 2);
		assertEquals(rect.height(), dragged.height(), 0.5);
	}

	/**
	 * Sends one DOWN, one MOVE and one UP at the same height and time, so the view sees a single
	 * jump from fromX to toX.
	 */
	private static void drag(View view, float fromX, float y, float toX) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void trimBarSetsTheRangeLabelsAndPlaybackState() throws Exception {
		VideoCutterActivity cutter = openPrepared("trim.mp4");
		VideoSliceSeekBarH bar = cutter.seekBar;
		assertEquals(4000, bar.getRightProgress());
		assertEquals("00:04", text(cutter, R.id.right_pointer));

		// Dragging the left thumb to the middle of the bar seeks the video there.
		drag(bar, 0, bar.getHeight() / 2f, bar.getWidth() / 2f);
		int left = bar.getLeftProgress();
		assertEquals(2000, left, 100);
		assertEquals(left, cutter.videoView.getCurrentPosition());
		bar.setRightProgress(3500);
		PlaybackState state = (PlaybackState) cutter.onRetainNonConfigurationInstance();
		assertEquals(left, state.getStart());
		assertEquals(3500, state.getEnd());
		assertEquals(VideoCutterActivity.formatTime(left, true), text(cutter, R.id.left_pointer));
		assertEquals("00:03", text(cutter, R.id.right_pointer));

		bar.setProgressMinDiff(1000);
		// With a 1000 ms gap enforced, a left value of 3400 is clamped to right minus gap: 3500 -
		// 1000 = 2500.
		bar.setLeftProgress(3400);
		assertEquals(2500, bar.getLeftProgress());
		// Likewise, a right value of 0 is raised to left plus gap: 2500 + 1000 = 3500.
		bar.setRightProgress(0);
		assertEquals(3500, bar.getRightProgress());
	}

	@Test
	public void formatTimePadsMinutesOnlyWithBracketsAndWrapsHours() {
		assertEquals("02:05", VideoCutterActivity.formatTime(125000, true));
		assertEquals("2:05", VideoCutterActivity.formatTime(125000, false));
		// 62 minutes shows as 2:00: the hour is dropped, and the minutes stay unpadded even with
		// true.
		assertEquals("2:00", VideoCutterActivity.formatTime(62 * 60000, true));
	}

	@Test
	public void playRunsFromTheLeftThumbAndPausesAtTheRightThumb() throws Exception {
		VideoCutterActivity cutter = openPrepared("play.mp4");
		cutter.seekBar.setLeftProgress(1000);
		cutter.seekBar.setRightProgress(3000);
		cutter.playButton.performClick();
		assertTrue(cutter.videoView.isPlaying());
		assertEquals(1000, cutter.videoView.getCurrentPosition());
		assertEquals(R.drawable.pause, shownIcon(cutter.playButton));
		// Running the posted work does not stop playback, as the shadow's position stays at 1000,
		// short of the right thumb.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cutter.videoView.isPlaying());
		// The thumbs stay put while the range plays.
		drag(cutter.seekBar, 0, cutter.seekBar.getHeight() / 2f, cutter.seekBar.getWidth() / 2f);
		assertEquals(1000, cutter.seekBar.getLeftProgress());

		// Moving the position to the right thumb's 3000 ms plays the part of playback reaching the
		// end of the range; 50 ms of looper time lets the activity's posted check see it.
		cutter.videoView.seekTo(3000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(!cutter.videoView.isPlaying());
		assertEquals(R.drawable.play, shownIcon(cutter.playButton));
		assertEquals(View.VISIBLE, cutter.thumbnailView.getVisibility());
	}

	@Test
	public void outputPathKeepsTheNameAndExtensionAndTakesNoExistingFile() throws Exception {
		// The cutter passes its own result through again.
		File first = new File(FileUtils.buildOutputPath(FileUtils.buildOutputPath("/sdcard/DCIM/trip.mp4")));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoCroppre/trip_crop.mp4"), first);
		assertTrue(first.createNewFile());
		String second = FileUtils.buildOutputPath("/sdcard/DCIM/trip.mp4");
		// Once trip_crop.mp4 exists, second is trip_crop1.mp4, and it too passes through
		// unchanged.
		assertEquals(new File(first.getParentFile(), "trip_crop1.mp4").getPath(), FileUtils.buildOutputPath(second));
		// Cropping a creation again takes a new name too.
		assertEquals(second, FileUtils.buildOutputPath(first.getPath()));
	}

	/**
	 * Prints the requested entries of the first video stream as bare CSV, such as "640,480" for
	 * stream=width,height or seconds for format=duration; returns the first line, or null when
	 * there is none.
	 */
	private static String probe(String path, String entries) throws Exception {
		Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
		        "-show_entries", entries, "-of", "csv=p=0", path).start();
		String out = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		process.waitFor();
		return out;
	}

	/** Taps Crop and runs the crop to its end: true when onCropFinished ended the app with System.exit(0). */
	private static boolean crop(VideoCutterActivity cutter) {
		// Stop the exit there.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			cutter.findViewById(R.id.btn_createvideo).performClick();
			// The crop finishes inside this idle, with or without an exit; reaching the return
			// means it ended without exiting.
			shadowOf(Looper.getMainLooper()).idle();
			return false;
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
			return true;
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void cropWritesTheWindowAndRangeToAnMp4ThenOpensThePlayer() throws Exception {
		VideoCutterActivity cutter = openPrepared("holiday.mov");
		cutter.findViewById(R.id.imgbtn_square).performClick();
		RectF rect = cutter.cropView.getActualCropRect();
		// Stored pixels per view pixel across the width; the clip is unrotated, so view width maps
		// to stored width.
		float scale = 640f / cutter.cropView.getWidth();
		cutter.seekBar.setLeftProgress(1000);
		cutter.seekBar.setRightProgress(3000);
		assertTrue(crop(cutter));

		File output = new File(cutter.outputPath);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoCroppre/holiday_crop.mp4"), output);
		String[] size = probe(output.getPath(), "stream=width,height").split(",");
		assertEquals(rect.width() * scale, Integer.parseInt(size[0]), 2);
		assertEquals(rect.height() * scale, Integer.parseInt(size[1]), 2);
		assertEquals(2.0, Double.parseDouble(probe(output.getPath(), "format=duration")), 0.2);

		Intent player = shadowOf(cutter).getNextStartedActivity();
		assertEquals(MyVideoView.class.getName(), player.getComponent().getClassName());
		assertEquals(output.getAbsolutePath(), player.getStringExtra("VideoPath"));
		NotificationManager notifications = (NotificationManager) cutter.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification opens the same player on the same file as the activity that was
		// started directly.
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MyVideoView.class.getName(), opens.getComponent().getClassName());
		assertEquals(output.getAbsolutePath(), opens.getStringExtra("VideoPath"));
	}

	@Test
	public void cropOfARotatedVideoCutsTheStoredFrame() throws Exception {
		// Stored as 800x480 and tagged 90 degrees, so it is shown as 480x800 and the crop view is
		// taller than it is wide.
		String path = TestMedia.video("DCIM", "portrait.mp4", 800, 480, 90);
		VideoCutterActivity cutter = open(path);
		TestMedia.prepare(cutter.videoView, path, 4000);
		RectF rect = cutter.cropView.getActualCropRect();
		assertTrue(crop(cutter));
		// The view's width runs along the stored frame's height.
		String[] size = probe(cutter.outputPath, "stream=width,height").split(",");
		// Each output side scales the view side that lies across it: a window covering the whole
		// view gives back 800x480, the stored frame, not the shown 480x800.
		assertEquals(rect.height() * 800 / cutter.cropView.getHeight(), Integer.parseInt(size[0]), 2);
		assertEquals(rect.width() * 480 / cutter.cropView.getWidth(), Integer.parseInt(size[1]), 2);
	}

	@Test
	public void aFailedCropKeepsTheSourceVideo() throws Exception {
		File source = new File(Environment.getExternalStorageDirectory(), "DCIM/broken.mp4");
		source.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(source)) {
			writer.write("not a video");
		}
		// The registered metadata lets the cutter open and size the view as for a 640x480 clip, so
		// only the ffmpeg run fails.
		VideoCutterActivity cutter = open(TestMedia.register(source.getAbsolutePath(), 640, 480, 0));
		assertFalse(crop(cutter));
		assertTrue(source.exists());
		// Nothing claims a result: no player, no notification, and the cutter closes.
		assertEquals("Video is not cropped", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cutter).getNextStartedActivity());
		NotificationManager notifications = (NotificationManager) cutter.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertTrue(cutter.isFinishing());
	}
}
