/*
 * Tests My Creation, the grid of videos in the VideoCroppre folder, and its two player screens,
 * MyCreationView and MyVideoView. The players share their behaviour, so the tests loop over both
 * through PLAYERS. Each player is opened with the same four string extras, prepared through
 * TestMedia with a chosen duration, and driven through its seek bar, play, share, delete and back
 * buttons. Deletes are checked against the file, the MediaStore row count from mediaRows and the
 * shared ScreenUtils.videoEntries list.
 */
package com.lanbetix.videocrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import unnamed.ScreenUtils;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

	private static final List<Class<? extends Activity>> PLAYERS = Arrays.asList(MyCreationView.class, MyVideoView.class);

	@Before
	public void setUp() {
		TestMedia.setUp();
	}

	/**
	 * Every extra is a string, position and isfrommain included. An isfrommain of 1 marks a player
	 * opened from My Creation.
	 */
	private static Activity open(Class<? extends Activity> player, String path, String fromMain) {
		Intent intent = new Intent().putExtra("VideoPath", path).putExtra("VideoName", "clip")
		        .putExtra("position", "0").putExtra("isfrommain", fromMain);
		return Robolectric.buildActivity(player, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int icon(View view) {
		// The resource id the view's background was loaded from, which tells the play icon from
		// the pause icon.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static int mediaRows() {
		// Counts all video rows, whatever their bucket; try-with-resources closes the cursor.
		try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
		        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			return rows.getCount();
		}
	}

	private static MyVideo openMyCreation() {
		MyVideo list = Robolectric.buildActivity(MyVideo.class).setup().get();
		// Idles the main looper so the list finishes loading before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	@Test
	public void myCreationListsCroppedVideosNewestFirstAndATapOpensThePlayer() throws Exception {
		// Outside the VideoCroppre bucket, so it must not be listed.
		TestMedia.insert("/sdcard/DCIM/other.mp4", "DCIM", 1);
		// The cropped videos are real files because cells decode their thumbnails from them. The
		// later insert argument makes b_crop the newest.
		TestMedia.insert(TestMedia.video("VideoCroppre", "a_crop.mp4", 320, 240, 0), "VideoCroppre", 2);
		String newer = TestMedia.video("VideoCroppre", "b_crop.mp4", 320, 240, 0);
		TestMedia.insert(newer, "VideoCroppre", 3);
		MyVideo list = openMyCreation();
		GridView grid = list.gridView;
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("b_crop.mp4", ((TextView) cell.findViewById(R.id.video_name)).getText().toString());
		// A drawable proves a thumbnail was decoded from the file.
		assertNotNull(((ImageView) cell.findViewById(R.id.video_thumb)).getDrawable());
		// The shared list holds the same order as the grid.
		assertEquals("a_crop.mp4", ScreenUtils.videoEntries.get(1).displayName);

		cell.performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(MyCreationView.class.getName(), opened.getComponent().getClassName());
		assertEquals("b_crop.mp4", opened.getStringExtra("VideoName"));
		assertEquals(newer, opened.getStringExtra("VideoPath"));
		assertEquals("0", opened.getStringExtra("position"));
		// An isfrommain of 1 makes back only finish this player, as a later test checks.
		assertEquals("1", opened.getStringExtra("isfrommain"));
	}

	@Test
	public void myCreationIsEmptyWithNoCroppedVideos() {
		TestMedia.insert("/sdcard/DCIM/other.mp4", "DCIM", 1);
		// With nothing to list, the grid gets no adapter at all, unlike the gallery's empty album
		// list.
		assertNull(openMyCreation().gridView.getAdapter());
		assertTrue(ScreenUtils.videoEntries.isEmpty());
	}

	private static void playsSeeksAndCompletes(Class<? extends Activity> playerClass) throws Exception {
		String path = TestMedia.video("VideoCroppre", "clip.mp4", 320, 240, 0);
		Activity player = open(playerClass, path, "1");
		VideoView video = player.findViewById(R.id.videoView);
		// A duration of 125000 ms is 125 s, which shows as 02:05 on the right label.
		TestMedia.prepare(video, path, 125000);
		assertEquals("02:05", text(player, R.id.right_pointer));
		assertEquals("00:00", text(player, R.id.left_pointer));

		SeekBar bar = player.findViewById(R.id.sbVideo);
		long now = SystemClock.uptimeMillis();
		// The middle of the bar, so the progress lands near half of 125000.
		float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// The tolerance allows for the bar's own mapping from pixels to progress.
		assertEquals(62500, bar.getProgress(), 2000);
		// Releasing the bar seeks the video to exactly the bar's progress and shows that time on
		// the left label.
		assertEquals(bar.getProgress(), video.getCurrentPosition());
		assertEquals(MyVideoView.formatTime(bar.getProgress()), text(player, R.id.left_pointer));

		View play = player.findViewById(R.id.btn_play);
		// Each tap toggles both playback and the button's background icon.
		play.performClick();
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.pause, icon(play));
		play.performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.play, icon(play));

		play.performClick();
		// Completion sends the bar and the label back to 0 and shows the play icon, and the next
		// tap plays again.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(0, bar.getProgress());
		assertEquals("00:00", text(player, R.id.left_pointer));
		assertEquals(R.drawable.play, icon(play));
		play.performClick();
		assertTrue(video.isPlaying());
	}

	@Test
	public void myCreationViewPlaysSeeksAndCompletes() throws Exception {
		playsSeeksAndCompletes(MyCreationView.class);
	}

	@Test
	public void myVideoViewPlaysSeeksAndCompletes() throws Exception {
		playsSeeksAndCompletes(MyVideoView.class);
	}

	@Test
	public void shareOpensAChooserForTheVideoAndPlayThenPlays() throws Exception {
		String path = TestMedia.video("VideoCroppre", "clip.mp4", 320, 240, 0);
		for (Class<? extends Activity> playerClass : PLAYERS) {
			Activity player = open(playerClass, path, "1");
			player.findViewById(R.id.btn_share).performClick();
			Intent chooser = shadowOf(player).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("video/*", send.getType());
			// The stream is a file uri built from the video's path.
			assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
			// Shared while paused, the video plays at the next tap on Play.
			player.findViewById(R.id.btn_play).performClick();
			assertTrue(((VideoView) player.findViewById(R.id.videoView)).isPlaying());
		}
	}

	/**
	 * Opens the delete dialog, presses one of its buttons and idles the looper so that work posted
	 * by the button runs.
	 */
	private static void answerDelete(Activity player, int button) {
		player.findViewById(R.id.btn_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteAsksThenRemovesTheFileAndItsRow() throws Exception {
		String path = TestMedia.video("VideoCroppre", "clip.mp4", 320, 240, 0);
		TestMedia.insert(path, "VideoCroppre", 1);
		// An isfrommain of 0 opens the player as if it were reached from outside My Creation.
		Activity player = open(MyVideoView.class, path, "0");
		// Cancelling keeps the file and the screen, and playback still works afterwards.
		answerDelete(player, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File(path).exists());
		assertFalse(player.isFinishing());
		player.findViewById(R.id.btn_play).performClick();
		assertTrue(((VideoView) player.findViewById(R.id.videoView)).isPlaying());

		// Confirming removes the file and its MediaStore row, then closes the player.
		answerDelete(player, DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(path).exists());
		assertEquals(0, mediaRows());
		assertTrue(player.isFinishing());
	}

	@Test
	public void deleteFromMyCreationAlsoRemovesTheListEntry() throws Exception {
		TestMedia.insert(TestMedia.video("VideoCroppre", "a_crop.mp4", 320, 240, 0), "VideoCroppre", 1);
		TestMedia.insert(TestMedia.video("VideoCroppre", "b_crop.mp4", 320, 240, 0), "VideoCroppre", 2);
		MyVideo list = openMyCreation();
		// Opens the player the way a tap on the newest cell does, so the delete targets b_crop.
		list.gridView.getAdapter().getView(0, null, list.gridView).performClick();
		Activity player = Robolectric.buildActivity(MyCreationView.class, shadowOf(list).getNextStartedActivity())
		        .setup().get();
		answerDelete(player, DialogInterface.BUTTON_POSITIVE);
		assertTrue(player.isFinishing());
		assertEquals(1, mediaRows());
		// The list screen, still alive under the player, drops the deleted entry from its adapter
		// and from ScreenUtils.videoEntries.
		assertEquals(1, list.gridView.getAdapter().getCount());
		assertEquals("a_crop.mp4", ScreenUtils.videoEntries.get(0).displayName);
	}

	@Test
	public void backReturnsHomeOnlyWhenNotOpenedFromMyCreation() throws Exception {
		String path = TestMedia.video("VideoCroppre", "clip.mp4", 320, 240, 0);
		for (Class<? extends Activity> playerClass : PLAYERS) {
			Activity player = open(playerClass, path, "0");
			player.findViewById(R.id.btn_back).performClick();
			Intent home = shadowOf(player).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
			// Home comes back as the top of the task, with the activities above it cleared.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
			assertTrue(player.isFinishing());

			player = open(playerClass, path, "1");
			player.findViewById(R.id.btn_back).performClick();
			// Opened from My Creation, back only finishes the player and starts nothing.
			assertNull(shadowOf(player).getNextStartedActivity());
			assertTrue(player.isFinishing());
		}
	}

	@Test
	public void aPathWithNoReadableVideoSendsThePlayerHome() {
		for (Class<? extends Activity> playerClass : PLAYERS) {
			// No file exists at this path, so neither player can read a video, and each starts
			// Home and finishes.
			Activity player = open(playerClass, "/sdcard/missing.mp4", "1");
			assertEquals(HomeActivity.class.getName(),
			        shadowOf(player).getNextStartedActivity().getComponent().getClassName());
			assertTrue(player.isFinishing());
		}
	}
}
