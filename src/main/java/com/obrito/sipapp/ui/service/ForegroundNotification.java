/*
 * Builds and shows the notification that keeps ForegroundCoreService in the foreground. The
 * constructor registers a low-importance channel on Android O and later.
 * startForegroundNotification builds the notification from a builder that is created once and then
 * cached, and passes it to startForeground under START_ID. stopForegroundNotification leaves the
 * foreground and cancels every notification this app has posted.
 */
package com.obrito.sipapp.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obrito.sipapp.R;
import com.obrito.sipapp.ui.SplashActivity;

public class ForegroundNotification extends ContextWrapper {

	public static final int START_ID = 101;
	public static final String CHANNEL_ID="app_foreground_service";
	public static final String CHANNEL_NAME="前台保活服务";

	private ForegroundCoreService service = null;
	private NotificationManager notificationManager = null;
	private NotificationCompat.Builder builder = null;

	public ForegroundNotification(ForegroundCoreService context) {
		super(context);
		this.service = context;
		createNotificationChannel();
	}
	


	private void createNotificationChannel() {
		// The manager is fetched on every API level, not only inside the O branch, because
		// stopForegroundNotification uses it to cancel notifications.
		this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			channel.setShowBadge(false);
			this.notificationManager.createNotificationChannel(channel);
		}
	}

	private NotificationCompat.Builder getBuilder() {

		if (this.builder == null) {
			Intent intent =  new Intent(this,SplashActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// The request code falls between 10 and 19; for example, Math.random() of 0.37 gives
			// 10 + 3.7 = 13.7, which the cast turns into 13.
			int requestCode = (int) ( 10+10*Math.random());
			PendingIntent contentIntent = PendingIntent.getActivity(this,requestCode,intent,PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder b = new NotificationCompat.Builder(this,CHANNEL_ID);
			b.setContentTitle("Keep SIP Alive");
			b.setContentText("SIP program is running...");
			b.setSmallIcon(R.mipmap.ic_launcher);
			b.setContentIntent(contentIntent);

			// Caching means later start calls reuse the same builder and PendingIntent instead of
			// building new ones.
			this.builder = b;
		}

		return this.builder;
	}

	public void startForegroundNotification() {
		Notification notification = getBuilder().build();
		service.startForeground(START_ID, notification);
	}

	public void stopForegroundNotification() {
		// Passing true also removes the notification that startForeground showed, and cancelAll
		// then clears any other notifications from this app.
		service.stopForeground(true);
		if (notificationManager!=null) {
			notificationManager.cancelAll();
		}
	}
}
