/*
 * A record of public fields; VideoListAdapter reads id, displayName and videoPath.
 */
package unnamed;

/** One video of My Creation, read from MediaStore. */
public class VideoEntry {
	public long id;
	public String displayName;
	public String videoPath;
	public String dataPath;
}
