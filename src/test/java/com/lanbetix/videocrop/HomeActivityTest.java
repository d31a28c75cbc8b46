/*
 * Checks HomeActivity's buttons under Robolectric, reading each click's started intent back from
 * the shadow. The exit page that Home starts for a result is built, answered, and its result is
 * fed back to Home. The last test draws CropDotsProgressBar onto fresh canvases while advancing
 * the main looper to follow its animation.
 */
package com.lanbetix.videocrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.support.exitpage.ExitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * The store page without its scheme, so the http and https forms differ only by their prefix.
	 */
	private static final String STORE = "://play.google.com/store/apps/details?id=com.lanbetix.videocrop";
	/**
	 * A new Home for every test, since JUnit creates the test class once for each test method.
	 */
	private final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

	private Intent click(int id) {
		home.findViewById(id).performClick();
		// Null when the click started nothing.
		return shadowOf(home).getNextStartedActivity();
	}

	/** Runs the exit page that Home started for request 19999, taps a choice and hands its result back. */
	private void exitPageChoice(int choice) {
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(19999, started.requestCode);
		assertEquals(ExitActivity.class.getName(), started.intent.getComponent().getClassName());
		Activity exit = Robolectric.buildActivity(ExitActivity.class, started.intent).setup().get();
		// A choice of 0 or more taps that child of the page's root layout; -1 presses back
		// instead.
		if (choice >= 0) {
			((ViewGroup) ((ViewGroup) exit.findViewById(android.R.id.content)).getChildAt(0))
			        .getChildAt(choice).performClick();
		} else {
			exit.onBackPressed();
		}
		assertTrue(exit.isFinishing());
		// Hands the exit page's result code back to Home, with no data, as the system would.
		shadowOf(home).receiveResult(started.intent, shadowOf(exit).getResultCode(), null);
	}

	@Test
	public void startMakesTheOutputFolder() {
		// Home creates the output folder while it starts, before any button is pressed.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "VideoCroppre").isDirectory());
	}

	@Test
	public void startAndMyCreationOpenTheirScreensWhenNoAdIsLoaded() {
		assertEquals(GallaryListActivity.class.getName(), click(R.id.btn_start).getComponent().getClassName());
		assertEquals(MyVideo.class.getName(), click(R.id.btn_mycreation).getComponent().getClassName());
	}

	@Test
	public void rateMoreAppsAndPrivacyOpenTheirPages() {
		Intent rate = click(R.id.btn_rateus);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("http" + STORE, rate.getDataString());
		// Only the prefix of the developer page is checked.
		assertTrue(click(R.id.btn_more).getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
		assertEquals(home.getString(R.string.privacyPolicy), click(R.id.pp).getDataString());
	}

	@Test
	public void exitChoiceFinishesHomeAndBackOnTheExitPageDoesNot() {
		// The more button opens the same exit page that back does.
		click(R.id.more);
		// Backing out of the exit page leaves Home running.
		exitPageChoice(-1);
		assertFalse(home.isFinishing());
		home.onBackPressed();
		exitPageChoice(0);
		assertTrue(home.isFinishing());
	}

	@Test
	public void rateChoiceOpensTheMarketOrElseTheWebStore() {
		home.onBackPressed();
		exitPageChoice(1);
		// By default Robolectric starts intents whether or not anything resolves them, so the
		// market uri is the one that opens.
		assertEquals("market://details?id=com.lanbetix.videocrop",
		        shadowOf(home).getNextStartedActivity().getDataString());

		// Where nothing handles market:, the https store page opens.
		shadowOf(home.getApplication()).checkActivities(true);
		// A resolver for the https page only. Once checkActivities is on, the market intent finds
		// no handler and the https intent does.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(
		        new Intent(Intent.ACTION_VIEW, Uri.parse("https" + STORE)), browser);
		home.onBackPressed();
		exitPageChoice(1);
		assertEquals("https" + STORE, shadowOf(home).getNextStartedActivity().getDataString());
	}

	private static String activeDots(CropDotsProgressBar dots, int ticks) {
		// One character per tick, naming each dot that is drawn with the active colour.
		StringBuilder active = new StringBuilder();
		for (int tick = 0; tick < ticks; tick++) {
			// A fresh canvas for each tick, so the shadow lists only this frame's circles.
			Canvas canvas = new Canvas();
			dots.onDraw(canvas);
			for (int dot = 0; dot < 4; dot++) {
				if (shadowOf(canvas).getDrawnCircle(dot).paint.getColor() == 0xFFFFFFFF) {
					active.append(dot);
				}
			}
			// Advances the clock by 300 ms, which the expected strings take as one animation step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		return active.toString();
	}

	@Test
	public void dotsBounceAcrossTheRowUntilTheViewIsDetached() {
		CropDotsProgressBar dots = new CropDotsProgressBar(home);
		shadowOf(Looper.getMainLooper()).idle();
		// The active dot runs from 0 to 3 and back, one step per tick, and the view animates
		// without being attached.
		assertEquals("01232101", activeDots(dots, 8));

		// Attaching and then detaching the view must stop the animation.
		home.addContentView(dots, new ViewGroup.LayoutParams(200, 10));
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) dots.getParent()).removeView(dots);
		// After detaching, the first dot stays active and nothing moves.
		assertEquals("000", activeDots(dots, 3));
	}
}
