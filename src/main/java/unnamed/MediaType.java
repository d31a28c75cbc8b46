/*
 * Ties each kind of media to the MediaStore uri to which MediaCursorParser appends row ids.
 */
package unnamed;

import android.net.Uri;
import android.provider.MediaStore;

/** The kind of media a cursor holds, with the content uri its rows belong to. */
public enum MediaType {
	VIDEO(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

	final Uri contentUri;

	MediaType(Uri contentUri) {
		this.contentUri = contentUri;
	}
}
