/*
 * Binds each album MediaItem of the given list to a row inflated from item_album, reusing a
 * recycled row when one is passed. It hands the album's uri to the image loader for the thumbnail.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetix.videocrop.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Rows of the album list: thumbnail, name and number of videos. */
public class AlbumAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * The caller's list itself is kept, so rows follow changes to it once the list view refreshes.
	 */
	private final ArrayList<MediaItem> albums;
	private final ImageLoader imageLoader;

	public AlbumAdapter(Context context, ArrayList<MediaItem> albums, ImageLoader imageLoader) {
		this.inflater = LayoutInflater.from(context);
		this.albums = albums;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id does not stay with its album if the list changes
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
		        : inflater.inflate(R.layout.item_album, parent, false);
		MediaItem album = albums.get(position);
		((TextView) row.findViewById(R.id.album_name)).setText(album.getName());
		((TextView) row.findViewById(R.id.album_count)).setText(String.valueOf(album.getCount()));
		imageLoader.displayImage(album.getUri(), (ImageView) row.findViewById(R.id.album_thumb));
		return row;
	}
}
