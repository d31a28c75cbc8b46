// Stand-in for Android's media provider, which Robolectric does not have: a small SQLite-backed
// provider for the "media" authority's video table. Register it with
// Robolectric.setupContentProvider(MediaProvider.class, "media") and fill it by insert, as the
// phone's media scanner would.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class MediaProvider extends ContentProvider {

	private static final String TABLE = "video";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// In-memory database, so every provider starts empty and loses its rows on shutdown,
		// unlike the platform provider, which keeps them on disk.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
		        + " _display_name TEXT, bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER,"
		        + " duration INTEGER)");
		return true;
	}

	@Override
	public void shutdown() {
		db.close();
	}

	/** The row id of a uri such as .../video/media/5, or null for the whole table. */
	private static String rowId(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+") ? last : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
	        String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE);
		String id = rowId(uri);
		if (id != null) {
			builder.appendWhere("_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(new String[] { id }, selectionArgs);
		}
		// Like the platform's, the builder wraps the selection in parentheses.
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String id = rowId(uri);
		if (id != null) {
			selection = DatabaseUtils.concatenateWhere("_id=?", selection);
			selectionArgs = DatabaseUtils.appendSelectionArgs(new String[] { id }, selectionArgs);
		}
		return db.delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Nothing in the app updates media rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Null for every uri here, while the platform provider returns a MIME type for its media
		// uris.
		return null;
	}
}
