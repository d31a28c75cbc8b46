/*
 * Exercises the gallery flow under Robolectric. The album list is built from MediaStore rows that
 * TestMedia inserts. Tapping an album fills FileUtils.videos and opens GallaryPhotosActivity, and
 * tapping a video there opens VideoCutterActivity. The helpers open the list, idle the main looper
 * so that work it posted finishes before the asserts, and simulate taps through the adapters.
 */
package com.lanbetix.videocrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.FileUtils;
import unnamed.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * Row ids of the videos expected to stand for each album, kept to check the thumbnail uris.
	 */
	private long newestCamera, movies;

	@Before
	public void setUp() {
		TestMedia.setUp();
	}

	private void fillAlbums() {
		// Four videos: two in Camera, one in Movies and one with an empty bucket name. Their
		// rising last arguments set the newest-first order checked below.
		TestMedia.insert("/sdcard/DCIM/Camera/old.mp4", "Camera", 1000);
		movies = TestMedia.insert("/sdcard/Movies/film.mp4", "Movies", 2000);
		newestCamera = TestMedia.insert("/sdcard/DCIM/Camera/new.mp4", "Camera", 3000);
		TestMedia.insert("/sdcard/nameless.mp4", "", 4000);
	}

	private static GallaryListActivity openList() {
		GallaryListActivity list = Robolectric.buildActivity(GallaryListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static void tap(AbsListView view, int position) {
		// Builds a fresh cell for the position and clicks it, with the position doubling as the
		// id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	@Test
	public void listShowsNamedAlbumsNewestFirstWithCountsAndThumbnails() {
		fillAlbums();
		GallaryListActivity list = openList();
		ListAdapter adapter = list.listView.getAdapter();
		// The nameless video forms no album, so two rows remain. Camera comes first because its
		// newest video, at 3000, is newer than Movies' at 2000.
		assertEquals(2, adapter.getCount());
		String[] names = { "Camera", "Movies" }, counts = { "2", "1" };
		// Camera's row expects newestCamera, so an album's thumbnail comes from its newest video.
		long[] ids = { newestCamera, movies };
		for (int i = 0; i < 2; i++) {
			View row = adapter.getView(i, null, list.listView);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.album_name)).getText().toString());
			assertEquals(counts[i], ((TextView) row.findViewById(R.id.album_count)).getText().toString());
			// The thumbnail comes from the album's uri; none can be made here, which must not fail.
			assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.album_thumb))
			        .startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + ids[i] + "_"));
		}
	}

	@Test
	public void listIsEmptyWithNoVideos() {
		// Even with no videos the list gets an adapter, with zero rows.
		assertEquals(0, openList().listView.getAdapter().getCount());
	}

	@Test
	public void tappingAnAlbumOpensItsVideosAndAVideoOpensTheCutter() {
		fillAlbums();
		GallaryListActivity list = openList();
		// A stale entry that must be gone after the tap, which proves the list is replaced rather
		// than appended to.
		FileUtils.videos.add(new MediaItem());
		tap(list.listView, 0);
		assertEquals(2, FileUtils.videos.size());
		// Newest first inside the album too.
		assertEquals("new.mp4", FileUtils.videos.get(0).getName());
		assertEquals("old.mp4", FileUtils.videos.get(1).getName());
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(GallaryPhotosActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Camera", opened.getStringExtra("AlubumName"));

		// The photo grid is built from the very intent the list started and reads the
		// FileUtils.videos that the tap filled.
		GallaryPhotosActivity photos = Robolectric.buildActivity(GallaryPhotosActivity.class, opened).setup().get();
		assertEquals(2, photos.photoGrid.getAdapter().getCount());
		tap(photos.photoGrid, 1);
		Intent cutter = shadowOf(photos).getNextStartedActivity();
		assertEquals(VideoCutterActivity.class.getName(), cutter.getComponent().getClassName());
		// Position 1 holds old.mp4, the older Camera video, so the path and the name prove that
		// the tapped cell's item is the one sent.
		assertEquals("/sdcard/DCIM/Camera/old.mp4", cutter.getStringExtra("VideoPath"));
		assertEquals("old.mp4", cutter.getStringExtra("VideoName"));
		// Picking a video finishes the grid screen.
		assertTrue(photos.isFinishing());

		// A second grid screen checks that its back button also finishes it.
		photos = Robolectric.buildActivity(GallaryPhotosActivity.class, opened).setup().get();
		photos.backButton.performClick();
		assertTrue(photos.isFinishing());
	}

	@Test
	public void backViewAndBackFinishTheList() {
		GallaryListActivity list = openList();
		list.backButton.performClick();
		assertTrue(list.isFinishing());
		// A new list instance, since the first one is already finishing.
		Activity other = openList();
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}
}
