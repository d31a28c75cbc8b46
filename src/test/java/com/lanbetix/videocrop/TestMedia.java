/*
 * Builds the media the cutter tests read. setUp registers a fresh MediaProvider for the "media"
 * authority and makes AsyncTasks run inline. video renders a real clip with two ffmpeg runs, then
 * register teaches ShadowMediaMetadataRetriever the clip's size, rotation, duration and a frame.
 * prepare fires a VideoView's prepared callback, so it must be called only after the activity has
 * set its listener.
 */
package com.lanbetix.videocrop;

import android.content.ContentValues;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore.Video.Media;
import android.widget.VideoView;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import seton.crop.video.VideoCrop;

/** The tests' media: the provider stand-in filled by insert, and real videos made with ffmpeg. */
class TestMedia {

	/**
	 * Static so that each setUp can shut down the previous test's provider, closing its database,
	 * before it registers the next one; null until the first setUp.
	 */
	private static MediaProvider provider;

	/** Registers a new, empty media provider and runs AsyncTasks on the caller's thread. */
	static void setUp() {
		if (provider != null) {
			provider.shutdown();
		}
		provider = Robolectric.setupContentProvider(MediaProvider.class, "media");
		// With this executor, doInBackground runs inside execute on the calling thread rather than
		// on a pool thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Adds a media row as the phone's media scanner would, and returns its id. */
	static long insert(String path, String bucket, long dateTaken) {
		ContentValues values = new ContentValues();
		values.put(Media.DATA, path);
		values.put(Media.DISPLAY_NAME, new File(path).getName());
		// The id is the name's hashCode as text, so rows with the same bucket name share an id; a
		// null bucket leaves both bucket columns null.
		values.put(Media.BUCKET_ID, bucket == null ? null : String.valueOf(bucket.hashCode()));
		values.put(Media.BUCKET_DISPLAY_NAME, bucket);
		values.put(Media.DATE_TAKEN, dateTaken);
		values.put(Media.DURATION, 2000);
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
		        .insert(Media.EXTERNAL_CONTENT_URI, values));
	}

	/**
	 * Makes a 4 s width x height video in folder on external storage, tagged with the rotation as
	 * a phone camera tags it, and registers its metadata.
	 */
	static String video(String folder, String name, int width, int height, int rotation) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
		file.getParentFile().mkdirs();
		File frames = new File(file.getParentFile(), "frames-" + name);
		// First pass renders the lavfi testsrc pattern at width x height, 15 frames a second, cut
		// to 4 s (60 frames); vidCrop throws when ffmpeg exits non-zero, so a missing ffmpeg fails
		// the test here.
		VideoCrop.vidCrop(new String[] { "ffmpeg", "-y", "-f", "lavfi", "-i",
		        "testsrc=size=" + width + "x" + height + ":rate=15", "-t", "4", "-pix_fmt", "yuv420p",
		        frames.getPath() });
		// Second pass copies the stream without re-encoding and only adds the rotate tag to the
		// first video stream.
		VideoCrop.vidCrop(new String[] { "ffmpeg", "-y", "-i", frames.getPath(), "-c", "copy",
		        "-metadata:s:v:0", "rotate=" + rotation, file.getPath() });
		frames.delete();
		return register(file.getAbsolutePath(), width, height, rotation);
	}

	/**
	 * Registers a file's metadata and middle frame for MediaMetadataRetriever as the phone's media
	 * framework would give them.
	 */
	static String register(String path, int width, int height, int rotation) {
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		// The time is in microseconds, so 2000000 is the 2 s middle of the 4 s clip; the frame is
		// a blank bitmap of the stored, unrotated size.
		ShadowMediaMetadataRetriever.addFrame(path, 2000000, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		return path;
	}

	/** Tells the view's OnPreparedListener that its video, of the given duration in ms, is prepared. */
	static void prepare(VideoView view, String path, int duration) throws Exception {
		// The second MediaInfo argument is the preparation delay, 0 here; the info must be in
		// place before setDataSource.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(path);
		player.prepare();
		Shadows.shadowOf(view).setDuration(duration);
		// The shadow VideoView never prepares on its own, so the activity's listener is called by
		// hand with a player that is already prepared; if no listener has been set yet, this
		// throws a NullPointerException.
		Shadows.shadowOf(view).getOnPreparedListener().onPrepared(player);
	}
}
