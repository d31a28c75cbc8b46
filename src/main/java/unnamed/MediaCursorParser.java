/*
 * Reads every remaining row of a MediaStore cursor into a new list of MediaItems. It builds each
 * item's content uri from the type's base uri and the row id.
 */
package unnamed;

import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/** Turns the rows of a MediaStore query made with all columns into MediaItems. */
public class MediaCursorParser {

	public static ArrayList<MediaItem> parse(Cursor cursor, MediaType type) {
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		// Each index is looked up once. A cursor lacking any of these columns throws before a row
		// is read.
		int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
		int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
		int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
		// Starts from the cursor's current position, so a fresh cursor yields all its rows. The
		// cursor is left open for the caller.
		while (cursor.moveToNext()) {
			MediaItem item = new MediaItem();
			long id = cursor.getLong(idColumn);
			item.setId(id);
			item.setName(cursor.getString(nameColumn));
			item.setPath(cursor.getString(pathColumn));
			item.setDateTaken(cursor.getString(dateColumn));
			// The row id becomes the last path segment of the uri.
			item.setUri(ContentUris.withAppendedId(type.contentUri, id).toString());
			items.add(item);
		}
		return items;
	}
}
