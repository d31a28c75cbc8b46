/*
 * A plain holder filled through its setters, as MediaCursorParser does. id and dateTaken have
 * setters only, and count stays 0 unless it is set, as for a single video.
 */
package unnamed;

/**
 * One album or one video from MediaStore. For an album, path and uri are those of the video that
 * stands for it, and count is its number of videos.
 */
public class MediaItem {

	private long id;
	private String name, dateTaken, path, uri;
	private int count;

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDateTaken(String dateTaken) {
		this.dateTaken = dateTaken;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
