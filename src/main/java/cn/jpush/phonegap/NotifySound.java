package cn.jpush.phonegap;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.shuzutech.ordercollect.R;

public class NotifySound {

	public static void playOrderSound(Nofify_Type nofify_Type,Context context) {
	
		// Other types play nothing.
		if (nofify_Type == Nofify_Type.New_Order_Msg) {
			NotificationManager manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.sound = Uri.parse("android.resource://" + "com.shuzutech.ordercollect" + "/" + R.raw.paysuccess);
			// Fixed id 1 makes each new order replace the previous notification instead of
			// stacking.
			manger.notify(1, notification);
		}
	}
}
