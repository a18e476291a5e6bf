/*
 * Plays the app's bundled order sound by posting a system notification, but only for new-order
 * messages; any other type does nothing.
 */
package cn.jpush.phonegap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.shuzutech.ordercollect.R;

public class NotifySound {

	public static void playOrderSound(Nofify_Type nofify_Type,Context context) {
	
		if (nofify_Type == Nofify_Type.New_Order_Msg) {
			NotificationManager manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			// The sound is addressed by an android.resource URI built from the package name and
			// the raw resource id.
			notification.sound = Uri.parse("android.resource://" + "com.shuzutech.ordercollect" + "/" + R.raw.paysuccess);
			// A notification needs a small icon, and from Android 8.0 a channel, which sets its sound.
			notification.icon = context.getApplicationInfo().icon;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel("new_order", "新订单", NotificationManager.IMPORTANCE_DEFAULT);
				channel.setSound(notification.sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
				manger.createNotificationChannel(channel);
				// From Android 8.0 a notification without a channel id is not shown, so it is
				// rebuilt with the channel attached.
				notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(channel.getId()).build();
			}
			// The fixed id 1 makes each new-order post replace the previous one.
			manger.notify(1, notification);
		}
	}
}
