// Stands in for support-v4's NotificationCompat (renamed): the framework Notification.Builder and its big-picture and big-text styles.
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationSupport {

    public static class Builder extends Notification.Builder {
        public Builder(Context context) {
            super(context);
        }
    }

    public static class PictureStyle extends Notification.BigPictureStyle {
        public void setTitle(String title) {
            setBigContentTitle(title);
        }

        public void setSummary(String summary) {
            setSummaryText(summary);
        }

        public void setPicture(Bitmap picture) {
            bigPicture(picture);
        }
    }

    public static class TextStyle extends Notification.BigTextStyle {
        public void setText(String text) {
            bigText(text);
        }
    }
}
