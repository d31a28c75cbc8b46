/*
 * A plain holder for the position, the trim start and end, and the video path. videoPath has a
 * setter only, and all ints start at 0.
 */
package unnamed;

/** The cutter's playing position and trim range in ms, kept across a configuration change. */
public class PlaybackState {

	private int position, start, end;
	private String videoPath;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
}
