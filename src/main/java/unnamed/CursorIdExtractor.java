/*
 * Reads the _ID column of whatever row the cursor is on; a cursor without that column throws
 * IllegalArgumentException.
 */
package unnamed;

import android.database.Cursor;
import android.provider.BaseColumns;

public class CursorIdExtractor {

	/** The _ID of the cursor's current row, as a String. */
	public static String extractId(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
	}
}
