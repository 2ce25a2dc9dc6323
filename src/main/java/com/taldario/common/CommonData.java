/*
 * Holds process-wide state and helpers in a lazily created singleton. Its LiveData flags for
 * premium status, Mobile Ads readiness, consent form checking and remote config are observed by
 * the ad and IAP managers. initializeMobileAds starts the Audience Network, APS and AdMob SDKs
 * once and posts isMobileAdsReady when AdMob finishes, which lets AdManager_InsideActivity attach
 * its AdManager. Static helpers build recipe image URLs, schedule a daily sync worker, create the
 * notification channel and post notifications.
 */
package com.taldario.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.taldario.recipeteller.MainActivity;
import com.taldario.recipeteller.R;
import com.taldario.workers.SyncWorker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CommonData {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CommonData INSTANCE;

    public MutableLiveData<Boolean> isPremium = new MutableLiveData<>();

    public MutableLiveData<Boolean> isMobileAdsReady = new MutableLiveData<>();
    public MutableLiveData<Boolean> formRequestChecked = new MutableLiveData<>();
    public MutableLiveData<Boolean> remoteConfigData = new MutableLiveData<>();

    /**
     * Guards initializeMobileAds so that repeated calls return early.
     */
    private boolean initializeMobileAdsStatus = false;

    /**
     * Joins the base URL, the item, an underscore, the type and ".jpg". For example, item 42 with
     * type hd ends in 42_hd.jpg.
     */
    public static String getImageTypeFromS3(String item, String type){
        String s3 = "https://images.example/recipes/";
        String ricetta_id = item;
        String splitter = "_";
        String dpi = type;
        String jpg = ".jpg";

        return s3 + ricetta_id + splitter + dpi + jpg;
    }

    public static CommonData getInstance() {
        if (INSTANCE == null) {
            synchronized (CommonData.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CommonData();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Enqueues one daily sync job that needs a network connection, with exponential backoff
     * starting at one minute. KEEP leaves an already scheduled syncWorker as it is, so calling
     * this on every start does not reset its period.
     */
    public static void setWorker(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest syncWorker =
                new PeriodicWorkRequest.Builder(SyncWorker.class, 1, TimeUnit.DAYS)
                        .setConstraints(constraints)
                        .addTag("syncWorker")
                        .setInputData(
                                new Data.Builder()
                                        .putBoolean("token", true)
                                        .build()
                        )
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                        .build();

        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueueUniquePeriodicWork("syncWorker", ExistingPeriodicWorkPolicy.KEEP, syncWorker);
    }

    /**
     * Creating a channel with an id that already exists only updates its name and description, so
     * showNotification can call this every time.
     */
    public static void CreateNotificationCh(Context context){
        try {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                CharSequence name = context.getString(R.string.notifiche_name);
                String description = context.getString(R.string.notifiche_desc);

                NotificationChannel channel = new NotificationChannel(Constants.notification_channel_id, name, importance);

                channel.setDescription(description);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300});
                notificationManager.createNotificationChannel(channel);

            }
        } catch (Exception ex){

        }
    }

    public static void showNotification(Context context, String msg_str, String img_url) {
        CreateNotificationCh(context); // means we force the creation of the channel, might need to do it here

        try {

            String NOTIFICATION_CHANNEL_ID = Constants.notification_channel_id;
            String body_message = msg_str;

            // A blank message posts nothing. A null message throws, and the outer catch swallows
            // it.
            if(body_message.trim().equals("")){
                return;
            }

            Intent notificationIntent = new Intent(context, MainActivity.class);

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int flags = PendingIntent.FLAG_UPDATE_CURRENT;

            // FLAG_IMMUTABLE is added only from API 23, the level where it exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = flags|PendingIntent.FLAG_IMMUTABLE;
            }

            PendingIntent intent = PendingIntent.getActivity(context, 0,
                    notificationIntent, flags);

            // Downloads the picture on the calling thread. An IOException leaves bitmap null, so
            // the big-text style is kept.
            Bitmap bitmap = null;
            try {
                if(!img_url.trim().equals("")) {
                    InputStream input = new URL(img_url).openStream();
                    bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.icona_push)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(body_message)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(body_message))
                    .setContentIntent(intent)
                    .setAutoCancel(true);

            notificationBuilder.setColor(Color.parseColor("#d25251"));
            notificationBuilder.setColorized(true);

            try {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ricette_parlanti_small_notif));
            }catch (Exception ex){
                // do nothing
            }

            // A downloaded picture replaces the big-text style, with the message shown as its
            // summary.
            if(bitmap!=null) {
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .setSummaryText(body_message)
                        .bigPicture(bitmap));
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // The id is always 0, so each new notification replaces the previous one.
            notificationManager.notify(0, notificationBuilder.build());
        }catch (Exception ex){
        }
    }

    /**
     * Runs once per process, because the flag is set before any SDK starts.
     */
    public void initializeMobileAds(Context context) {
        if (initializeMobileAdsStatus)
            return;

        initializeMobileAdsStatus = true;

        //Facebook
        AudienceNetworkAds.initialize(context);

        //Amazon
        AdRegistration.getInstance(Constants.APS_APPID, context);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.ADMOB));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        APSManager.init();

        // With GDPR checking off, vendor consent is applied here; otherwise setApsVendor is not
        // called from this method.
        if (!GDPRChecker.Shared.getEnabled()) {
            //una volta che posso mettere gli annunci
            //prima di tutto metto i vendors
            CommonData.getInstance().setApsVendor();
        }

        //Admob
        MobileAds.initialize(context, initializationStatus -> {
            isMobileAdsReady.postValue(true); // if we post, it will be the current state and not the past on resume
        });
    }

    /**
     * Same rule as AdManager.isPremium: an unset value counts as false.
     */
    public Boolean isPremium(){
        if(CommonData.getInstance().isPremium.getValue() != null) {
            return CommonData.getInstance().isPremium.getValue();
        }
        return false;
    }

    /**
     * Applies consent and the vendor list only when the default locale's ISO3 country appears in
     * the list ITA, DEU, AUT, ESP; a locale with no country is not in it. getISO3Country can
     * throw, and the catch absorbs it.
     */
    public void setApsVendor() {
        try {
            // contains does substring matching on this joined list. A three-letter country code
            // cannot span the newline, so a match is exactly one of the four codes.
            String supportedISO3ETCA = "ITA\nDEU\nAUT\nESP";
            String country = Locale.getDefault ().getISO3Country ();

            if (!country.isEmpty() && supportedISO3ETCA.contains(country)) {
                AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.GOOGLE_CMP);
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_YES);
                // Set your vendor list
                ArrayList<Integer> vendors = new ArrayList<Integer>();
                Gson gson = new Gson();
                String vendorIdsJson = "[1651,1095,479,1631,178,2464,167,2079,575,1716,492,2299,432,609,440,12,1236,70,2575,348,981,2202,2506,7,1791,340,2170,1872,1362,15,350,2078,229,2415,2568,259,2121,540,2357,2059,1577,2526,1051,253,2072,2783,1834,486,358,1858,153,2706,933,2253,363,1451,1211,2780,2441,1733,987,817,1503,588,1344,1669,2373,336,165,1313,311,108,1902,1250,35,827,590,442,414,1212,1170,574,2779,2586,294,1517,932,528,1063,126,1878,1889,184,1449,1892,1423,359,317,1028,1652,571,776,1100,188,1127,93,2777,782,1958,2624,2776,1735,1029,1514,48,1684,271,313,1301,134,1097,1047,162,1415,1276,1365,2127,2709,338,1201,415,236,62,1960,89,1048,494,495,274,209,161,122,1753,1509,2311,1205,1870,221,1570,723,1598,149,2437,624,196,459,1765,2192,1248,2012,1241,449,2677,1126,314,2649,1896,316,1922,1171,537,1547,2663,448,398,80,323,2382,595,438,1232,2290,976,991,482,1520,241,864,2778,86,2310,2571,22,1831,66,154,2531,2346]";
                // Gson parses the JSON array into an int[], and each id is boxed into the list
                // handed to APS.
                int[] arr = gson.fromJson(vendorIdsJson, int[].class);
                if(arr!=null) {
                    for (int v : arr) {
                        vendors.add(v);
                    }
                }
                AdRegistration.setVendorList(vendors);
            }
        } catch (Exception ex){

        }
    }
}
