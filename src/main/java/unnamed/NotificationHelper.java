/*
 * Posts status-bar notifications that open a given Intent when tapped. showNotificationWithImage
 * builds the PendingIntent and builder. If an image address is given and its bitmap downloads, it
 * shows a big-picture notification under ID 101; otherwise it shows a big-text one under ID 100.
 * Since each style reuses its fixed ID, a new notification of one style replaces the last one of
 * that style, while the two styles can be shown side by side. showNotification is the path with no
 * image, and cancelAllNotifications clears everything the app has posted.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;

import com.alvinix.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class NotificationHelper {
    private static String TAG = "bgy";
    private Context context;
    public NotificationHelper(Context context) {
        this.context = context;
    }
    /**
     * Removes every notification this app has posted, including both fixed IDs used below.
     */
    public static void cancelAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
    private void showExpandedNotification(Bitmap bitmap, Notification.Builder notify, int icon, String title, String content, String sub, PendingIntent contentIntent) {
        Notification.BigPictureStyle style = new Notification.BigPictureStyle();
        style.setBigContentTitle(title);
        // The summary shows the message with HTML tags stripped, while the content text gets it
        // unchanged.
        style.setSummaryText(Html.fromHtml(content).toString());
        style.bigPicture(bitmap);
        // Defaults 3 combine DEFAULT_SOUND and DEFAULT_VIBRATE, and auto-cancel removes the
        // notification once it is tapped.
        Notification n = notify
                .setSmallIcon(icon)
                .setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setDefaults(3)
                .setStyle(style)
                .setWhen(new Date().getTime())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                .setContentText(content)
                .build();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed ID 101 makes each new image notification replace the previous one.
        notificationManager.notify(101, n);
    }
    private void showSimpleNotification(Notification.Builder notify, int icon, String title, String content, String sub, PendingIntent contentIntent) {
        Notification.BigTextStyle style = new Notification.BigTextStyle();
        // Big-text style lets a long message expand beyond one line.
        style.bigText(content);
        Notification n = notify
                .setSmallIcon(icon)
                .setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setDefaults(3)
                .setStyle(style)
                .setWhen(new Date().getTime())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                .setContentText(content)
                .build();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // ID 100 likewise keeps a single text notification.
        notificationManager.notify(100, n);
    }
    /**
     * Reads the whole image over HTTP on the calling thread, blocking it until done. It returns
     * null on any IOException, including a malformed URL, and BitmapFactory also gives null when
     * the bytes are not an image.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL urlConnection = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlConnection
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    public void showNotification(String notificationTitle, String notificationMessage, String notificationSubTxt, Intent intent) {
        showNotificationWithImage(notificationTitle, notificationMessage, notificationSubTxt, intent, null);
    }
    public void showNotificationWithImage(String notificationTitle, String notificationMessage, String notificationSubTxt, Intent intent, String largeImage) {
        // A null or empty message posts nothing.
        if (TextUtils.isEmpty(notificationMessage)) {
            return;
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // makes a new one, so a tap delivers the latest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder notify = new Notification.Builder(this.context);
        if (!TextUtils.isEmpty(largeImage)) {
            // A non-empty address of four characters or fewer ends the call with nothing shown.
            if(largeImage == null || largeImage.length() <= 4)
                return;
            Bitmap remote_picture = downloadBitmap(largeImage);
            // A failed download falls through to the text notification.
            if (remote_picture != null) {
                int drawableId = R.mipmap.ic_launcher;
                showExpandedNotification(remote_picture, notify, drawableId, notificationTitle, notificationMessage, notificationSubTxt, contentIntent);
                return;
            }
        }
        int drawableId = R.mipmap.ic_launcher;
        showSimpleNotification(notify, drawableId, notificationTitle, notificationMessage, notificationSubTxt, contentIntent);
    }
}
