/*
 * A nested subclass of Notification.Builder that only passes the context on and adds nothing.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

public class NotificationBuilders {

	/** The platform's notification builder, under the name the cutter uses. */
	public static class NotificationBuilder extends Notification.Builder {
		public NotificationBuilder(Context context) {
			super(context);
		}
	}
}
