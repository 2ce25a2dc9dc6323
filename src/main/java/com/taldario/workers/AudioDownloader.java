/*
 * Runs as a WorkManager worker that promotes itself to a foreground service with an ongoing
 * notification whose action cancels the work. The constructor and doWork each call
 * setForegroundAsync with the notification built by createForegroundInfo, and the constructor then
 * blocks its thread for five seconds. doWork reports success right after making the foreground
 * request. createChannel registers the notification channel under the same id that
 * createForegroundInfo passes to its builder.
 */
package com.taldario.workers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.work.ForegroundInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taldario.common.Constants;
import com.taldario.recipeteller.R;

public class AudioDownloader extends Worker
{

    public AudioDownloader(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        setForegroundAsync(createForegroundInfo("Starting Download"));

        try {
            // Blocks the thread constructing the worker for 5000 ms; an interruption is swallowed
            // and construction continues.
            Thread.sleep(5000);
        } catch (Exception ex) {

        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel(Context context) {
        // Create the NotificationChannel, only on API 26+
        try {
            // The runtime check guards the channel APIs even though the annotation already limits
            // callers; below API 26 nothing is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String name = context.getString(R.string.notifiche_name);
                String description = context.getString(R.string.notifiche_desc);
                NotificationChannel mChannel = new NotificationChannel(Constants.download_notification_channel_id, name, NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription(description);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                // Vibration patterns alternate off and on durations in milliseconds: wait 100,
                // vibrate 200, wait 300.
                mChannel.setVibrationPattern(new long[]{100, 200, 300});
                mNotificationManager.createNotificationChannel(mChannel);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Builds the foreground notification; its title is the app's own app_name string.
     */
    @NonNull
    private ForegroundInfo createForegroundInfo(@NonNull String progress) {
        Context context = getApplicationContext();

        String CHANNEL_ID = Constants.download_notification_channel_id;

        String title = context.getString(R.string.app_name);

        // Label for the notification's single action button.
        String cancel = context.getString(R.string.rate_cancel);
        // This PendingIntent can be used to cancel the worker
        PendingIntent intent = WorkManager.getInstance(context)
                .createCancelPendingIntent(getId());

        // The builder uses the channel id shared with createChannel; on API 26+ the notification
        // goes to whatever channel is registered under that id.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setTicker(title)
                .setSmallIcon(R.drawable.icona_push)
                .setOngoing(true)
                // Add the cancel action to the notification which can
                // be used to cancel the worker
                .addAction(android.R.drawable.ic_delete, cancel, intent)
                .build();

        // Notification id 1 identifies this foreground notification, so each call here replaces
        // the same notification.
        return new ForegroundInfo(1, notification);
    }

    private void download(String fileURl, String fileLocalPath){
    }

    @Override
    @NonNull
    public Result doWork() {
        // The future returned by setForegroundAsync is not awaited, so success can be returned
        // before the foreground promotion finishes.
        setForegroundAsync(createForegroundInfo("Starting Download"));
        return Result.success();
    }
}
