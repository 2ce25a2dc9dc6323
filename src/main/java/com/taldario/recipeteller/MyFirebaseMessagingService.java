/*
 * Receives push messages and token refreshes. For data messages carrying a "message" key it reads
 * the text and optional media and drops a repeat of the last messageId seen. It shows a
 * notification only while the "push_notification" preference is 0 and logs events along the way. A
 * refreshed token is handed to a unique one-time SyncWorker job.
 */
package com.taldario.recipeteller;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taldario.common.CommonData;
import com.taldario.workers.SyncWorker;

import java.util.concurrent.TimeUnit;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Check if message contains a data payload.


        try{
            // Only data payloads with a "message" key are handled; anything else is ignored
            // without logging.
            if (remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey("message")) {
                String message = "";
                String image = "";
                int send_push_in = 0;
                String messageId = "";

                try {
                    if (remoteMessage.getData().containsKey("message")) {
                        message = remoteMessage.getData().get("message");
                    }
                } catch (Exception ex) {
                }

                try {
                    if (remoteMessage.getData().containsKey("media")) {
                        image = remoteMessage.getData().get("media");
                    }
                } catch (Exception ex) {
                }

                try {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    // A missing preference counts as 0, so notifications are shown unless a
                    // non-zero value was stored.
                    send_push_in = sharedPreferences.getInt("push_notification", 0);

                    if (remoteMessage.getData().containsKey("messageId") ) {
                        messageId = remoteMessage.getData().get("messageId");
                        if (messageId != null && !messageId.isEmpty()) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                            String lastMessageId = preferences.getString("@FirebaseMessagingMessageId", "");
                            try {
                                // Logged before the duplicate check, so repeated deliveries are
                                // still counted.
                                _ApiV2.LogEvent(this,"pushNotificationMsg",messageId);
                            } catch (Exception ex){

                            }
                            // Only the last stored id is compared, so for ids A, B, A the second A
                            // is shown again. An exact repeat returns before the notification and
                            // the "notification" event.
                            if (!lastMessageId.equals("") && lastMessageId.equals(messageId)) {
                                return;
                            } else {
                                SharedPreferences.Editor edit = preferences.edit();
                                edit.putString("@FirebaseMessagingMessageId", messageId);
                                // apply writes asynchronously, but the in-memory value updates at
                                // once, so a repeat arriving right after is still caught.
                                edit.apply();
                            }
                        }
                    }
                } catch (Exception ex){

                }

                // Shown only when the preference is 0; the event below is logged either way.
                if(send_push_in == 0) {

                    // Mostra la notifica è dentro un metodo tutto questo coi controlli
                    CommonData.showNotification(getApplicationContext(), message, image);


                }
                _ApiV2.LogEvent(this,"notification","notification");

            }
        } catch (Exception ex){


        }



    }

    @Override
    public void onNewToken(@NonNull String refreshedToken) {
        // Schedule a one-time sync of the refreshed token
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The worker receives token=true and the new token; its tag matches the unique work name
        // used below.
        OneTimeWorkRequest oneTimeWorkRequest =
                new OneTimeWorkRequest.Builder(SyncWorker.class)
                        .addTag("SyncWorkerOneTime")
                        .setInputData(new Data.Builder().putBoolean("token",true).putString("refreshedToken",refreshedToken).build())
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                        .build();

        // With REPLACE, a new token replaces a sync under this name that is still pending or
        // running. Each run needs a network connection, and retries back off exponentially from
        // one minute.
        WorkManager.getInstance(this)
                .beginUniqueWork("SyncWorkerOneTime", ExistingWorkPolicy.REPLACE,oneTimeWorkRequest)
                .enqueue();
    }

}
