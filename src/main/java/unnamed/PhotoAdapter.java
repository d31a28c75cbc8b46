/*
 * Binds each video of the given list to a grid cell inflated from item_photo, reusing recycled
 * cells. It asks the image loader to draw each thumbnail from the video's file path.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanbetix.videocrop.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Cells of an album's grid: each video's thumbnail, made from its file. */
public class PhotoAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * The caller's list itself is kept, not copied.
	 */
	private final ArrayList<MediaItem> videos;
	private final ImageLoader imageLoader;

	public PhotoAdapter(Context context, ArrayList<MediaItem> videos, ImageLoader imageLoader) {
		this.inflater = LayoutInflater.from(context);
		this.videos = videos;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of the item_photo layout must be an ImageView, or this cast throws
		// ClassCastException.
		ImageView cell = (ImageView) (convertView != null ? convertView
		        : inflater.inflate(R.layout.item_photo, parent, false));
		imageLoader.displayImage("file://" + videos.get(position).getPath(), cell);
		return cell;
	}
}
