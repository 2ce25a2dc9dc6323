/*
 * Prepares a Robolectric run of the whole app and helps tests wait on it. start() resets library
 * and app singletons left from an earlier test, reopens the preference stores on this test's files
 * and points the app at the replacement server; only then does it run the startup provider.
 * waitFor and settle drive the main looper while real network threads answer. requests and
 * received read what the shared server logged since the last start(). texts and node read what the
 * screen shows, for classic views and for Compose.
 */
package com.taldario.recipeteller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.test.FiltersKt;
import androidx.compose.ui.test.SemanticsNodeInteraction;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.taldario.common.AppCommonDataStoreKt;
import com.taldario.common.AppDataKt;
import com.taldario.common.Interstitial;
import com.taldario.recipeteller.appstart.NetworkClients;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.test.TestScopeKt;

import server.RecipeServer;

/** Test support: the host's part of a run (the replacement server behind the setting, the startup provider) and waiting. */
public final class AppHost {
    /**
     * Created once and shared by every test in the JVM; start() clears its log but never replaces
     * it.
     */
    private static RecipeServer server;

    private AppHost() {
    }

    /**
     * The Compose test rule for a whole-app test. Its test scope would also take up the uncaught exceptions of
     * coroutines outside the test, background work left over from an earlier test (an earlier process), and fail
     * this one for them; as in the tests without the rule, they are only printed.
     */
    public static ComposeTestRule composeRule() {
        // A static setting, applied each time a test instance builds its rule and before the rule
        // is created.
        TestScopeKt.setCatchNonTestRelatedExceptions(false);
        return AndroidComposeTestRule_androidKt.createEmptyComposeRule();
    }

    /** The replacement server, started once, with the setting pointing the app at it. */
    public static synchronized RecipeServer server() {
        if (server == null) {
            server = RecipeServer.start(0);
        }
        // Set on every call, not only when the server is created, so a test that pointed the
        // property elsewhere (an unreachable address, say) is put back by the next start().
        System.setProperty(NetworkClients.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    /**
     * What Android does before the first activity: the manifest's androidx.startup provider runs. Each test is a new
     * process, but Robolectric keeps these libraries' singletons between tests, so they are cleared first.
     */
    public static RecipeServer start() {
        // With AppInitializer's instance cleared, the provider below builds a new one; the
        // WorkManager instances are cleared along with it.
        clearStatic(AppInitializer.class, "sInstance");
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        clearStatic(WorkManagerImpl.class, "sDelegatedInstance");
        freshDataStores();
        // The interstitial (a process-wide singleton) keeps its last tap time, while each test's clock starts again.
        Interstitial.getInstance(RuntimeEnvironment.getApplication()).mLastClick = 0;
        RecipeServer s = server();
        // Emptied before the provider runs, so requests() and received() see only this test's
        // traffic, including what the app sends at startup.
        s.received().clear();
        // Runs last, so the initializers it starts find the server property set and the singletons
        // cleared.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.taldario.recipeteller.androidx-startup");
        return s;
    }

    /**
     * The app's preferences DataStores as a new process has them: a singleton kept from an earlier test (on that
     * test's files; a write of a test that ended mid-way, its transform dropped with the main looper's queue, holds
     * its lock for good) is dropped and opened again at once on this test's files, so that an earlier test's leftover
     * work, which asks for the singleton again, finds this one and does not reopen its own test's file. One already on
     * this test's files is kept.
     */
    public static void freshDataStores() {
        // Each pair is a Kotlin file class and the static field holding that file's DataStore
        // delegate; a renamed field surfaces as an AssertionError below.
        String[][] delegates = {
                {"com.taldario.common.AppCommonDataStoreKt", "appCommonDataStore$delegate"},
                {"com.taldario.common.AppDataKt", "appDataStore$delegate"},
                {"com.taldario.recipeteller.ListaDellaSpesaViewApiKt", "dataStoreListaSpesa$delegate"},
                {"com.taldario.recipeteller.PushNotificationApiKt", "dataStorePushNotification$delegate"}};
        Application app = RuntimeEnvironment.getApplication();
        String files = app.getFilesDir().getPath();
        try {
            for (String[] d : delegates) {
                Field singleton = Class.forName(d[0]).getDeclaredField(d[1]);
                singleton.setAccessible(true);
                Object delegate = singleton.get(null);
                Object store = field(delegate, "INSTANCE");
                // A store whose file path does not start with this test's files directory belongs
                // to an earlier test. A null store has not been opened yet and is left to the
                // getters below.
                if (store != null && !file(store).startsWith(files)) {
                    Field instance = delegate.getClass().getDeclaredField("INSTANCE");
                    instance.setAccessible(true);
                    instance.set(delegate, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The getters reopen every store at once, so the INSTANCE fields just nulled are filled
        // with stores on this test's files before any leftover work asks for them.
        AppCommonDataStoreKt.getAppCommonDataStore(app);
        AppDataKt.getAppData(app);
        ListaDellaSpesaViewApiKt.getDataStoreListaSpesa(app);
        PushNotificationApiKt.getDataStorePushNotification(app);
    }

    /** PreferenceDataStore (one in another) -> DataStoreImpl -> OkioStorage, whose producePath names the file. */
    private static String file(Object store) throws ReflectiveOperationException {
        // Follows the delegate field through one or more wrapper layers until it reaches the class
        // named DataStoreImpl; a layer without that field throws, which freshDataStores turns into
        // an AssertionError.
        while (!store.getClass().getSimpleName().equals("DataStoreImpl")) {
            store = field(store, "delegate");
        }
        // producePath is a function; it is called here to get the file path as text.
        return ((Function0<?>) field(field(store, "storage"), "producePath")).invoke().toString();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper and lets network threads work until the condition holds (or fails after 10 s). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is fixed once, 10 000 ms after the call. The condition is tested after each
        // looper idle, so one that is already true returns without sleeping.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that turns true on the
            // last round still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The 20 ms pause gives the network threads time to work; their results are then
                // posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, letting background work finish. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // settle(0) skips the loop but still idles once below.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every shown TextView under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // GONE and INVISIBLE both stop the walk, so nothing under a hidden view is collected.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses count too; the walk is depth first, so a view
        // comes before the views under it.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The requests the server received with this host and path, oldest first. */
    public static List<RecipeServer.Received> requests(String host, String path) {
        List<RecipeServer.Received> out = new ArrayList<>();
        // server() also resets the server property as a side effect; host and path must both match
        // exactly.
        for (RecipeServer.Received r : server().received()) {
            if (r.host.equals(host) && r.path.equals(path)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Whether any request the server received has this host and path. */
    public static boolean received(String host, String path) {
        return !requests(host, path).isEmpty();
    }

    /** The first Compose node with exactly this text, once one shows (or fails after 10 s). */
    public static SemanticsNodeInteraction node(ComposeTestRule compose, String text) {
        // hasText with false, false matches the whole text, case-sensitively. The search runs over
        // the unmerged tree and needs at least one Compose root.
        compose.waitUntil(10_000, () -> !compose.onAllNodes(FiltersKt.hasText(text, false, false), true)
                .fetchSemanticsNodes(true, "").isEmpty());
        // The same query is run again to return a handle on the first match.
        return compose.onAllNodes(FiltersKt.hasText(text, false, false), true).get(0);
    }
}
