/*
 * Drives the app's push and background-work paths end to end under Robolectric. FCM messages and
 * new tokens go to whatever service the manifest registers for messaging events. Workers run
 * either directly through TestListenableWorkerBuilder or through a test WorkManager whose delays
 * and constraints the test driver releases. Screens are built with Robolectric and clicked through
 * the Compose rule. Every test starts from AppHost's emptied data stores and checks results in the
 * push API's stored flows, in posted notifications, or in the requests AppHost's server recorded.
 */
package com.taldario.recipeteller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FiltersKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.RemoteMessage;
import com.taldario.recipeteller.appstart.AppLaunchDataSync;
import com.taldario.structs.DataMessageStruct;
import com.taldario.structs.DataMessageStructList;
import com.taldario.workers.AppDataSyncWorker;
import com.taldario.workers.AppStatsWorker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

/** Issue 14: push messages, token and configuration sync, notification permission, daily stats, UtilityView. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class PushAndWorkersTest {

    /**
     * Node lookups and clicks in these tests go through this rule after an activity has been set
     * up, so it sees the Compose content of the screen built most recently.
     */
    @Rule
    public ComposeTestRule compose = AppHost.composeRule();

    private final Context context = ApplicationProvider.getApplicationContext();

    /** A fresh install: nothing stored yet, no tap on record. */
    @Before
    public void freshInstall() {
        AppHost.freshDataStores();
    }

    /**
     * Runs one Kotlin suspend call to completion on the test thread. The lambda gets the
     * coroutine's continuation and must pass it as the last argument of the suspend function,
     * which is how Java calls APIs such as Flow.first. An interruption becomes an AssertionError,
     * so callers need not declare InterruptedException.
     */
    private static <T> T blocking(Function1<Continuation<? super T>, Object> call) {
        try {
            // The coroutine scope is ignored; only the continuation is forwarded to the call.
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> call.invoke(c));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the cached push configuration once: first() suspends until the data store emits its
     * current value.
     */
    private PushNotificationConfigStruct storedConfig() {
        return blocking(c -> FlowKt.first(PushNotificationApi.Shared.getConfigCache(context), c));
    }

    /** The push configuration as the launch sync stores it. */
    private void syncConfig() throws Exception {
        AppHost.server();
        // Runs the sync worker a single time, outside WorkManager, and get() blocks until its
        // Result is ready.
        TestListenableWorkerBuilder.from(context, AppDataSyncWorker.class).build().startWork().get();
        // A true home-button flag serves as proof that the worker fetched and stored the
        // configuration.
        assertTrue(storedConfig().getShowHomeButton());
    }

    /**
     * Exactly one entry is required, so the test fails here if nothing was enqueued under the name
     * or if a second enqueue added an entry instead of replacing the first.
     */
    private WorkInfo work(String uniqueName) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueName).get();
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    /**
     * Builds a data-only message from the three keys the service reads. A null media value gives a
     * text-only notification, and the test sending two messages with id m-1 relies on the
     * messageId.
     */
    private static RemoteMessage message(String text, String media, String messageId) {
        Bundle data = new Bundle();
        data.putString("message", text);
        data.putString("media", media);
        data.putString("messageId", messageId);
        return new RemoteMessage(data);
    }

    /** The service the host hands FCM messages to: the one the manifest declares for MESSAGING_EVENT. */
    private MyFirebaseMessagingService messagingService() throws Exception {
        // Resolving the service through the package manager, rather than naming the class, also
        // checks the manifest wiring; the cast fails if the declared service is not a
        // MyFirebaseMessagingService.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveService(event, 0).serviceInfo.name;
        return (MyFirebaseMessagingService) Robolectric.setupService(Class.forName(name).asSubclass(MyFirebaseMessagingService.class));
    }

    private List<Notification> notifications() {
        // The NotificationManager shadow records every notification posted in this test.
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Checks that the last request was for POST_NOTIFICATIONS, then answers it with its own
     * request code so the activity matches the result to the request it made.
     */
    private static void answerPermission(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
    }

    /**
     * Opens MainActivity with a DataMessageStruct extra of type home, taking it through setup() to
     * the resumed state.
     */
    private static MainActivity openHome() {
        AppHost.start();
        DataMessageStruct data = new DataMessageStruct();
        data.data_map.put("type", "home");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MainActivity.class).putExtra("data_obj", data);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void pushMessageShowsOneBigTextNotificationWhoseTapOpensMain() throws Exception {
        MyFirebaseMessagingService service = messagingService();
        service.onMessageReceived(message("Nuova ricetta: tiramisù", null, "m-1"));
        // Same messageId with different text: only one notification remains and it carries the
        // first text, so a duplicate is dropped rather than shown or swapped in.
        service.onMessageReceived(message("Di nuovo", null, "m-1"));

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("ricette_parlanti", n.getChannelId());
        assertEquals("Nuova ricetta: tiramisù", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The PendingIntent shadow exposes the wrapped Intent; the tap must start an activity, and
        // that activity must be MainActivity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void pushMessageWithMediaShowsItsPicture() throws Exception {
        // The picture URL points at AppHost's server, so the download the service makes succeeds.
        messagingService().onMessageReceived(message("Pizza", AppHost.server().baseUrl() + "/push/pizza.png", "m-2"));

        Notification n = notifications().get(0);
        // The style is recorded in the extras as the class name of BigPictureStyle.
        assertEquals("android.app.Notification$BigPictureStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void pushMessageWithNotificationsOffShowsNone() throws Exception {
        // A value of 1 under push_notification is the switched-off setting, and the service must
        // then post nothing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("push_notification", 1).commit();
        messagingService().onMessageReceived(message("Nuova ricetta", null, "m-3"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newTokenIsSyncedWithTheUserId() throws Exception {
        // PRESERVE_EXECUTORS keeps WorkManager's real executors, so released work runs
        // asynchronously; hence the waitFor calls below.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        // Clears earlier requests so only the token request made in this test is counted.
        AppHost.server().received().clear();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("@userId", "1700000000000@ab12").commit();

        // A token refreshed again while the earlier sync still waits for the network replaces it.
        messagingService().onNewToken("token-old");
        messagingService().onNewToken("token-new");
        // The single entry under this name shows that the second onNewToken replaced the pending
        // sync.
        UUID id = work("SyncWorkerOneTime").getId();
        // The work is held by constraints until the driver marks them met.
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(id);
        AppHost.waitFor("token sync", () -> !AppHost.requests("api-cdn.example", "/push-notification/token/set").isEmpty());

        // The only recorded request carries token-new, so the replaced sync for token-old never
        // ran.
        String body = AppHost.requests("api-cdn.example", "/push-notification/token/set").get(0).body;
        assertTrue(body, body.contains("\"token\":\"token-new\"") && body.contains("\"userId\":\"1700000000000@ab12\""));
    }

    @Test
    public void appStartSyncsPushConfigurationAndSchedulesDailyTokenSync() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(context, WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        // Clears earlier requests so the token request below must come from the work scheduled
        // here.
        AppHost.server().received().clear();
        // What the startup provider does with this initializer at process start.
        new AppLaunchDataSync().create(context);

        // The launch sync waits on both an initial delay and constraints, so both must be released
        // before it runs.
        UUID launchSync = work("AppLaunchDataSync").getId();
        WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(launchSync);
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(launchSync);
        AppHost.waitFor("push configuration stored", () -> storedConfig().getShowHomeButton());
        // The skip-button label arrives with the configuration; the rationale screen tested below
        // shows the same text.
        assertEquals("Non ora", storedConfig().getSkip_it());

        // Running the launch sync also enqueued this unique work; releasing its constraints makes
        // it post the token.
        UUID daily = work("syncWorker").getId();
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(daily);
        AppHost.waitFor("daily token sync", () -> !AppHost.requests("api-cdn.example", "/push-notification/token/set").isEmpty());
    }

    @Test
    public void dailyStatsArePostedOnceADay() throws Exception {
        AppHost.server().received().clear();
        // Two runs on the same day both succeed, but only the first posts. The second finds
        // stats_date already holding today's date.
        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder.from(context, AppStatsWorker.class).build().startWork().get());
        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder.from(context, AppStatsWorker.class).build().startWork().get());

        assertEquals(1, AppHost.requests("cdn.recipes.example", "/stats/store").size());
        assertEquals("os=android&language=it", AppHost.requests("cdn.recipes.example", "/stats/store").get(0).body);
        // The stored date uses the yyyy-MM-dd pattern with the Italian locale, matching what the
        // worker writes.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY).format(new Date()),
                PreferenceManager.getDefaultSharedPreferences(context).getString("stats_date", ""));
    }

    @Test
    public void homeStoresTheAnswerToThePermissionRequest() throws Exception {
        MainActivity activity = openHome();
        // With nothing stored, opening home must record the permission type as to_ask before the
        // request is answered.
        AppHost.waitFor("type stored", () -> "to_ask".equals(blocking(c -> PushNotificationApi.Shared.currentGrantStatus(context, c))));
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        // The grant must be written to the status flow; waitFor polls until first() yields true.
        AppHost.waitFor("grant stored", () -> blocking(c -> FlowKt.first(PushNotificationApi.Shared.getStatus(context), c)));
    }

    @Test
    public void homeOpensRationaleScreenOncePerSkipDays() throws Exception {
        syncConfig();
        // With the rationale flag set, home opens the explanation screen instead of asking the
        // system directly.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);

        MainActivity first = openHome();
        AppHost.waitFor("rationale screen", () -> shadowOf(first).peekNextStartedActivity() != null);
        Intent info = shadowOf(first).getNextStartedActivity();
        assertEquals(PushNotificationInfo.class.getName(), info.getComponent().getClassName());
        // The first home visit counts as session 1, the count the skip period is measured against.
        AppHost.waitFor("session counted", () -> Integer.valueOf(1).equals(blocking(c -> FlowKt.first(PushNotificationApi.Shared.getSession(context), c))));

        // The next session falls within the first skip period (3): no rationale screen.
        MainActivity second = openHome();
        // Gives any delayed launch time to happen before asserting that none did.
        AppHost.settle(500);
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void rationaleScreenSkipClosesAndAttivaAsksAndStoresTheAnswer() throws Exception {
        syncConfig();
        // Stores the rationale type the screen would have found after an earlier refusal.
        blocking(c -> PushNotificationApi.Shared.storeType(context, "rationale", c));
        Intent intent = new Intent(context, PushNotificationInfo.class).putExtra("from", "rationale");

        ActivityController<PushNotificationInfo> skipped = Robolectric.buildActivity(PushNotificationInfo.class, intent).setup();
        AppHost.node(compose, "Non perderti le nuove ricette");
        AppHost.node(compose, "Attiva le notifiche per sapere quando pubblichiamo una nuova ricetta.");
        ActionsKt.performClick(AppHost.node(compose, "Non ora"));
        compose.waitForIdle();
        // Non ora only finishes the screen; the controller is torn down so the second instance's
        // nodes are the only ones found.
        assertTrue(skipped.get().isFinishing());
        skipped.pause().stop().destroy();

        PushNotificationInfo asked = Robolectric.buildActivity(PushNotificationInfo.class, intent).setup().get();
        ActionsKt.performClick(AppHost.node(compose, "Attiva"));
        AppHost.waitFor("permission asked", () -> shadowOf(asked).getLastRequestedPermission() != null);
        // A denial closes the screen and sets the stored type back to to_ask.
        answerPermission(asked, PackageManager.PERMISSION_DENIED);
        AppHost.waitFor("closed", asked::isFinishing);
        assertEquals("to_ask", blocking(c -> PushNotificationApi.Shared.currentGrantStatus(context, c)));
    }

    @Test
    public void rationaleScreenAttivaOpensNotificationSettingsOnceAsked() throws Exception {
        syncConfig();
        // With the type already to_ask, Attiva cannot ask again, so it sends the user to the
        // system notification settings and finishes.
        blocking(c -> PushNotificationApi.Shared.storeType(context, "to_ask", c));
        PushNotificationInfo info = Robolectric.buildActivity(PushNotificationInfo.class,
                new Intent(context, PushNotificationInfo.class).putExtra("from", "rationale")).setup().get();

        ActionsKt.performClick(AppHost.node(compose, "Attiva"));
        AppHost.waitFor("settings opened", () -> shadowOf(info).peekNextStartedActivity() != null);
        Intent settings = shadowOf(info).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(context.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue(info.isFinishing());
    }

    @Test
    public void detailNotificationRowOffersNotificationsUntilGranted() throws Exception {
        syncConfig();
        // The to_ask type with no grant is what makes the detail screen show the notification row.
        blocking(c -> PushNotificationApi.Shared.storeType(context, "to_ask", c));
        AppHost.start();
        ArrayList<DataMessageStructList> list = new ArrayList<>();
        list.add(new DataMessageStructList("spaghetti-alla-carbonara", "Spaghetti alla carbonara"));
        Intent intent = new Intent(context, DetailView.class).putExtra("rif", "spaghetti-alla-carbonara").putParcelableArrayListExtra("data_as_list", list);
        ActivityController<DetailView> detail = Robolectric.buildActivity(DetailView.class, intent).setup();

        ActionsKt.performClick(AppHost.node(compose, "Attiva le notifiche"));
        Intent info = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(PushNotificationInfo.class.getName(), info.getComponent().getClassName());

        // Back from there with the permission granted: the row offers nothing.
        blocking(c -> PushNotificationApi.Shared.storeStatus(context, true, c));
        // Pausing and resuming makes the detail screen read the stored status again.
        detail.pause().resume();
        // Waits up to ten seconds until no node, unmerged tree included, has exactly that text.
        compose.waitUntil(10_000, () -> compose.onAllNodes(FiltersKt.hasText("Attiva le notifiche", false, false), true)
                .fetchSemanticsNodes(true, "").isEmpty());
    }

    @Test
    public void utilityViewAsksFeatureDeliveryForTheModuleAndStaysOpen() {
        Intent intent = new Intent(context, UtilityView.class);
        // Checks the manifest declares the activity before building it.
        assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
        UtilityView view = Robolectric.buildActivity(UtilityView.class, intent).setup().get();
        AppHost.settle(300);

        // No Play Store here: feature delivery answers the install request with PLAY_STORE_NOT_FOUND.
        List<ShadowLog.LogItem> recorded = ShadowLog.getLogsForTag("FirebaseCrashlytics");
        // Exactly one error reaches the crash log: the install request's failure, with error code
        // -14 at the start of its message.
        assertEquals(1, recorded.size());
        assertTrue(recorded.get(0).throwable.getMessage(), recorded.get(0).throwable.getMessage().startsWith("-14: Split Install Error(-14)"));
        // The failed request must not close the screen.
        assertFalse(view.isFinishing());
    }
}
