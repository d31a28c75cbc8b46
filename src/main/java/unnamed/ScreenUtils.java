/*
 * Holds the static list of My Creation videos shared by MyVideo and VideoListAdapter, and reads
 * the screen width from the system resources.
 */
package unnamed;

import android.content.res.Resources;

import java.util.ArrayList;

public class ScreenUtils {

	/** The videos that MyVideo lists. */
	public static ArrayList<VideoEntry> videoEntries = new ArrayList<VideoEntry>();

	/** The screen's width in pixels. */
	public static int getScreenSize() {
		// System resources need no Context, so any class can call this.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
