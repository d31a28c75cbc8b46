/*
 * Reads ScreenUtils.videoEntries afresh on every call, so the count and the cells follow that
 * shared list. Each cell's thumbnail is built from the video file before the cell is returned. A
 * tap on a cell hands its position back to MyVideo.playVideo.
 */
package unnamed;

import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetix.videocrop.MyVideo;
import com.lanbetix.videocrop.R;

/** Cells of My Creation for ScreenUtils.videoEntries; a tap plays the video. */
public class VideoListAdapter extends BaseAdapter {

	private final MyVideo activity;

	public VideoListAdapter(MyVideo activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return ScreenUtils.videoEntries.size();
	}

	@Override
	public Object getItem(int position) {
		return ScreenUtils.videoEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the entry's MediaStore id, unlike the position ids of the gallery adapters.
		return ScreenUtils.videoEntries.get(position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View cell = convertView != null ? convertView
		        : activity.getLayoutInflater().inflate(R.layout.item_video, parent, false);
		// The label and the thumbnail are replaced on every bind, so a recycled cell keeps nothing
		// of its last video.
		VideoEntry entry = ScreenUtils.videoEntries.get(position);
		((TextView) cell.findViewById(R.id.video_name)).setText(entry.displayName);
		((ImageView) cell.findViewById(R.id.video_thumb)).setImageBitmap(ThumbnailUtils
		        .createVideoThumbnail(entry.videoPath, MediaStore.Video.Thumbnails.MINI_KIND));
		// Set on every bind, since a recycled cell may now stand for another position.
		cell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.playVideo(position);
			}
		});
		return cell;
	}
}
