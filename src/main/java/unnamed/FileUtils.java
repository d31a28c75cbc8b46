/*
 * Holds the gallery's shared video list and derives free output paths for cropped videos in the
 * VideoCroppre folder on external storage.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class FileUtils {

	/** The videos of the album that is open, filled by GallaryListActivity. */
	public static ArrayList<MediaItem> videos = new ArrayList<MediaItem>();

	/** The folder on external storage that holds the cropped videos. */
	static final String FOLDER_NAME = "VideoCroppre";

	/**
	 * A path in the output folder named after the given file, with its extension and a "_crop"
	 * suffix, numbered where that name is taken, so that no existing file is overwritten. A
	 * "_crop" suffix that the name already has is not added again, so a path that this method
	 * gave and that is still free comes back unchanged.
	 */
	public static String buildOutputPath(String inputPath) {
		File folder = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
		// Creates the folder and any missing parents before names are checked against it.
		folder.mkdirs();
		String name = new File(inputPath).getName();
		int dot = name.lastIndexOf('.');
		// A leading dot, as in .nomedia, does not count as an extension. replaceFirst strips an
		// earlier _crop or _cropN, so clip_crop2.mp4 gives the base clip.
		String base = (dot > 0 ? name.substring(0, dot) : name).replaceFirst("_crop\\d*$", "");
		String extension = dot > 0 ? name.substring(dot) : "";
		File output = new File(folder, base + "_crop" + extension);
		// Counts up until a name is free: with clip_crop.mp4 and clip_crop1.mp4 taken, clip.mp4
		// yields clip_crop2.mp4.
		for (int i = 1; output.exists(); i++) {
			output = new File(folder, base + "_crop" + i + extension);
		}
		return output.getAbsolutePath();
	}
}
