/*
 * Builds and posts three notifications. A Wi-Fi notice names the current network and opens
 * WifiActivity with a start command. A cleanup notice shows a size formatted by FileUtils and
 * opens MainActivity. A premium reminder opens MainActivity with its own start command. Only the
 * Wi-Fi method creates the primary channel, on Android O and later, and builds with that channel
 * id. The other two use the builder constructor that takes no channel. Each repeat of a
 * notification replaces the earlier one posted under the same id.
 */
package de.syrolio.washandgo.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.activity.MainActivity;
import de.syrolio.washandgo.activity.WifiActivity;
import de.priradex.abcore.logging.LogIt;

public class NotificationBuilder {

    /**
     * Channel id that buildWifiNotification creates and posts to.
     */
    public final static String PRIMARY_CHANNEL = "wgo_primary";
    private static final int NOTIFICATION_ID_WIFI = 5;
    /**
     * Reposting under the same id replaces the cleanup notification already shown.
     */
    private static final int NOTIFICATION_ID_CLEANUP = 6;
    /**
     * Serves both as the notification id and as the PendingIntent request code for the reminder.
     */
    private static final int NOTIFICATION_ID_PREMIUM_REMINDER = 7;

    public static void buildWifiNotification(Context context, WifiInfo wifiInfo) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Creating a channel whose id already exists does not reset the user's settings for it, so
        // this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    PRIMARY_CHANNEL,
                    "WashAndGo",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.RED);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setDescription("washandgo_channel");
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context.getApplicationContext(),PRIMARY_CHANNEL);
        Intent intent = new Intent(context.getApplicationContext(), WifiActivity.class);
        intent.putExtra(WifiActivity.INTENT_START_COMMAND, WifiActivity.INTENT_SHOW_DIALOG);
        // With request code 0 and no flags, an existing matching PendingIntent is returned as it
        // is, keeping its original extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(context.getString(R.string.wifi_notification_title));
        // WifiInfo.getSSID wraps the name in double quotes when it decodes as UTF-8, so the quotes
        // show in the text.
        bigTextStyle.setBigContentTitle( context.getString(R.string.wifi_notification_subtitle, wifiInfo.getSSID()));
        bigTextStyle.setSummaryText( context.getString(R.string.wifi_notification_subtitle, wifiInfo.getSSID()));
        builder.setContentIntent(pIntent);
        builder.setSmallIcon(R.drawable.ic_stat_wifi_notification);
        builder.setStyle(bigTextStyle);
        builder.setContentTitle(context.getString(R.string.wifi_notification_title));
        builder.setContentText(context.getString(R.string.wifi_notification_subtitle, wifiInfo.getSSID()));
        // Priority only takes effect below Android O; from O on, the channel's default importance
        // decides.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true);
        // Posted under id 1; a later Wi-Fi post with the same id replaces it.
        notificationManager.notify(1,builder.build());

    }

    public static void buildCleanupNotification(Context context, long cacheSize) {
        LogIt.d(context, "show notification " + FileUtils.sizeToString(cacheSize));
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(context.getString(R.string.notification_cleanup_title))
                        .setContentText(context.getString(R.string.notification_cleanup_subtitle, FileUtils.sizeToString(cacheSize)))
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(R.drawable.ic_stat_cleaner)
                        .setAutoCancel(true);

        // Carries no extras, so MainActivity opens without a start command.
        Intent intent = new Intent(context, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // The stack holds only MainActivity, so Back from it leaves the app.
        stackBuilder.addNextIntent(intent);

        // The premium reminder uses a request code of its own: extras are not part of PendingIntent
        // identity, so with FLAG_UPDATE_CURRENT one would overwrite the other's extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);

        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(NOTIFICATION_ID_CLEANUP, builder.build());
    }

    public static void buildPremiumReminderNotification(Context context) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(context.getString(R.string.notification_premium_title))
                        .setContentText(context.getString(R.string.notification_premium_subtitle))
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(R.drawable.ic_stat_cleaner)
                        .setAutoCancel(true);

        // The stack holds only MainActivity, so Back from it leaves the app, as with the cleanup
        // notice.
        Intent intent = new Intent(context, MainActivity.class);
        // Read by MainActivity.
        intent.putExtra(MainActivity.INTENT_START_COMMAND, MainActivity.INTENT_SHOW_PREMIUM_REMINDER);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(NOTIFICATION_ID_PREMIUM_REMINDER, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(NOTIFICATION_ID_PREMIUM_REMINDER, builder.build());
    }
}
