/*
 * Turns incoming Firebase messages into a notification that opens the app. onMessageReceived takes
 * the title and body from the data payload, puts default text in place of either one that is
 * empty, and passes both to showNotification.
 */
package eu.dorlafen.www.mathfever;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = "";
        String title = "";
        // Only data-payload messages carry a title and body.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data =  remoteMessage.getData();
            // A missing key gives null, which becomes "" so the default check below covers both
            // missing and empty values.
            title = data.get("title") != null ? data.get("title") : "";
            message = data.get("body") != null ? data.get("body") : "";
        }

        // Empty or missing values are replaced with default text so the notification is never blank.
        if (title.equals("")) {
            title = "Math Fever";
        }

        if (message.equals("")) {
            message = "What do you think, let's play?";
        }

        showNotification(title, message);
    }

    public void showNotification(String title, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task instead of
        // stacking them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the PendingIntent fire only once; request code 0 makes each call use
        // the same PendingIntent slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // The vibration pattern alternates off and on times in ms: wait 250, vibrate 350, wait
        // 250, vibrate 450; the yellow light blinks 750 ms on and 750 ms off, and BigTextStyle
        // shows the full message when expanded.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setVibrate(new long[] { 250, 350, 250, 450})
                .setLights(Color.YELLOW, 750, 750)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_icon_gold)       //Notification icon
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setOngoing(false)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id of 0 makes each new message replace the previous notification rather than add
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
