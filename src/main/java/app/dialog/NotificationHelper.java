/*
 * Posts a single ongoing, low-importance notification under a fixed id, so each call to show or
 * update replaces the one already shown instead of adding another. show uses the caller's
 * application context and update uses the application's own. Both go through post, which sets up
 * the channel on API 26+, the title and text, the tap target and an optional button. homeIntent
 * supplies the one PendingIntent used for both the tap and the button.
 */
package app.dialog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.HomeActivity;
import com.lannevel.box.BaseApplication;

/**
 * The ongoing status-bar notification with the server's bar message. Tapping it, or its button,
 * brings HomeActivity up with the "start_home" action.
 */
public class NotificationHelper {

    /**
     * On API 26+ post creates the channel with this id on every call; creating an existing id
     * again does not add a second channel.
     */
    public static final String CHANNEL_ID = "bar_msg";
    /**
     * Used both as the notify id and as the PendingIntent request code; reusing it is what makes a
     * later post replace the earlier notification.
     */
    public static final int NOTIFICATION_ID = 10086;

    public static void show(Context context, String message, String button) {
        // The caller's context is swapped for its application context, so an activity passed in is
        // not held by the notification's intent.
        post(context.getApplicationContext(), message, button);
    }

    /**
     * Replaces the text of the notification show posted.
     */
    public static void update(String message, String button) {
        Context context = BaseApplication.getContext();
        // update has no caller context, so it does nothing while the application context is
        // unavailable.
        if (context != null) {
            post(context, message, button);
        }
    }

    private static void post(Context context, String message, String button) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service nothing is posted.
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.dialog_notification_channel), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        PendingIntent openHome = homeIntent(context);
        // An app without a declared icon (id 0) gets a system icon, because a notification cannot
        // be posted without a small icon.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        // Ongoing means the user cannot swipe it away, and only-alert-once keeps each update from
        // sounding or vibrating again.
        builder.setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(openHome)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        if (!TextUtils.isEmpty(button)) {
            // The button reuses the content intent, so tapping it does the same as tapping the
            // notification; an empty button text adds no button.
            builder.addAction(new Notification.Action.Builder(icon, button, openHome).build());
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Reaches a running HomeActivity through onNewIntent, where "start_home" counts the click.
     */
    private static PendingIntent homeIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("action", "start_home");
        // NEW_TASK is needed to start an activity from outside one; CLEAR_TOP with SINGLE_TOP
        // returns to an existing HomeActivity instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same request
        // code; FLAG_IMMUTABLE exists from API 23 and is required when targeting API 31 and above.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, NOTIFICATION_ID, intent, flags);
    }
}
