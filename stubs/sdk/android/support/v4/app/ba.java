package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

/** Short name of support-v4's NotificationCompat.Builder; each letter-method hands on to the real one. */
public class ba extends NotificationCompat.Builder {

	public ba(Context context) {
		super(context);
	}

	/** setContent */
	public ba a(RemoteViews views) {
		setContent(views);
		return this;
	}

	/** setContentIntent */
	public ba a(PendingIntent intent) {
		setContentIntent(intent);
		return this;
	}

	/** setWhen */
	public ba a(long when) {
		setWhen(when);
		return this;
	}

	/** setTicker */
	public ba a(CharSequence tickerText) {
		setTicker(tickerText);
		return this;
	}

	/** setOngoing */
	public ba a(boolean ongoing) {
		setOngoing(ongoing);
		return this;
	}

	/** setSmallIcon */
	public ba a(int icon) {
		setSmallIcon(icon);
		return this;
	}

	/** getNotification */
	public Notification a() {
		return getNotification();
	}
}
