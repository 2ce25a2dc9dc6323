/*
 * Robolectric tests that drive MainActivity the way a user would, starting it from the launcher
 * intent or from a deep link. They check which fragment fills the content frame, the toolbar
 * title, the drawer lock mode, the intents started and the dialogs shown. start builds the
 * activity and holds the test until its first fragment has resumed, so every test begins on a
 * settled screen. pick opens the drawer through the toolbar and clicks a row by its visible text,
 * and frames moves time forward so the drawer's slide finishes. started reads launched intents off
 * the activity's shadow queue and consumes each one as it searches.
 */
package com.taldario.recipeteller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldario.structs.EventStruct;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.RecipeServer;

/**
 * Every test runs on a tall 411 by 1500 dp configuration, so more RecyclerView rows and drawer
 * rows exist as child views for the text and type searches below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class MainScreenTest {

    private RecipeServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    /** What the launcher sends: the manifest's MAIN/LAUNCHER activity. */
    private static Intent launcherIntent() {
        // The package manager gives the intent for the manifest's launcher activity, so start goes
        // in by the same path as a real launch; it returns null if the package had no launcher
        // activity.
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        // setup() drives the activity through create, start, resume and visible in one call; the
        // fragment may still attach later, hence the extra wait for current_fragment to be
        // non-null and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        AppHost.waitFor("first screen",
                () -> activity.current_fragment != null && activity.current_fragment.isResumed());
        return controller;
    }

    /** Taps the toolbar's drawer button, then the drawer row that shows this text. */
    private static void pick(MainActivity activity, String text) {
        // The first ImageButton found depth-first in the toolbar is taken as the navigation
        // button; another ImageButton placed earlier in the toolbar's tree would be clicked
        // instead.
        find(activity.toolbar, ImageButton.class).performClick();
        // Half a second of frames lets the drawer finish opening before a row is clicked.
        frames(activity, 500);
        View row = find(activity.navigationView, text);
        assertNotNull("drawer row " + text, row);
        // The TextView that holds the label usually has no click listener of its own, so the loop
        // climbs through ancestors until it reaches the view that handles the tap.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The second wait lets the drawer close and the chosen screen's work run before the caller
        // asserts.
        frames(activity, 500);
    }

    /** Lets time pass frame by frame; the drawer slides in computeScroll, which each drawn frame calls. */
    private static void frames(MainActivity activity, int millis) {
        // Steps of 16 ms, about one frame at 60 Hz; for 500 ms, t runs 0, 16, …, 496, which gives
        // 32 steps.
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Idling first runs whatever was posted for that slice of time; computeScroll then
            // moves the drawer to its position for the new clock.
            activity.drawer.computeScroll();
        }
    }

    /**
     * The first started activity with this class name or action, skipping others (the home screen
     * asks for the notification permission).
     */
    private static Intent started(MainActivity activity, String what) {
        Intent i;
        // getNextStartedActivity removes each intent it returns, so intents skipped here are lost
        // to later calls, and the loop ends with null once the queue is empty.
        while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
            if (what.equals(i.getAction())
                    || (i.getComponent() != null && i.getComponent().getClassName().equals(what))) {
                return i;
            }
        }
        return null;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given string exactly, case included, or null when none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first walk, matched by class; the root itself is returned if it already has the
     * type, for example a RatingBar passed in directly.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static Fragment shown(MainActivity activity) {
        // Reads the fragment in the content container from the fragment manager, not from the
        // activity's current_fragment field, so assertions check what is actually attached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.the_content);
    }

    @Test
    public void launcherStartShowsHomeWithToolbarAndDrawer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The application object must be SubApp, the class the manifest names.
        assertTrue(app instanceof SubApp);
        MainActivity activity = start(launcherIntent()).get();

        // the startup provider's work: the user id SyncWorker reads, the launch sync
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("@userId", "").isEmpty());
        // Exactly one work entry under this unique name means the launch sync was enqueued once,
        // not repeated.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("AppLaunchDataSync").get().size());

        assertTrue(shown(activity) instanceof Fragment_Home_New);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        // The drawer has 13 menu entries and one header view.
        assertEquals(13, activity.navigationView.getMenu().size());
        assertEquals(1, activity.navigationView.getHeaderCount());
        // The top-level screen leaves the drawer unlocked; the category screen in a later test
        // locks it closed.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawer.getDrawerLockMode(activity.navigationView));
        // the home gallery fills from the server
        AppHost.waitFor("gallery title", () -> {
            TextView t = activity.findViewById(R.id.header_title);
            return t != null && t.getText().length() > 0;
        });
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity activity = start(launcherIntent()).get();
        // Each row gives the drawer label, the fragment class expected in the container and the
        // expected activity title; "Ricette" opens the category list titled "Antipasti", and "Le
        // tue ricette" expects an empty title. Every pick starts from the screen left by the
        // previous one, and the list ends on Home, which the assertion after the intent rows
        // relies on.
        Object[][] screens = {
                {"Ultime ricette", Fragment_Ultime.class, activity.getString(R.string.last)},
                {"Preferiti", Fragment_Preferiti.class, "Preferiti"},
                {"Ricette", Fragment_Category_List.class, "Antipasti"},
                {"Le tue ricette", Fragment_YourRecipe.class, ""},
                {"Premium", FragmentPremiumv2.class, "Premium"},
                {activity.getString(R.string.our_app), FragmentOurApp.class, activity.getString(R.string.our_app)},
                {"Info", FragmentAboutUs.class, "Info"},
                {"Impostazioni", Fragment_Impostazioni.class, "Impostazioni"},
                {"Home", Fragment_Home_New.class, activity.getString(R.string.app_name)},
        };
        for (Object[] s : screens) {
            pick(activity, (String) s[0]);
            // Waits for the fragment class first; the short settle that follows lets the title
            // update before it is compared.
            AppHost.waitFor(s[0] + " screen", () -> ((Class<?>) s[1]).isInstance(shown(activity)));
            AppHost.settle(100);
            // The drawer label is the failure message, so a mismatch names the row.
            assertEquals((String) s[0], s[2], activity.getTitle().toString());
        }

        // "Cerca" starts the View_Search activity instead of swapping a fragment.
        pick(activity, "Cerca");
        assertNotNull(started(activity, View_Search.class.getName()));

        pick(activity, "Consiglia l'app");
        // The share intent sits inside a chooser intent, so its text is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = started(activity, Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Scarica l'app Ricette Parlanti https://goo.gl/elAVMM", share.getStringExtra(Intent.EXTRA_TEXT));

        pick(activity, "Contattaci");
        Intent mail = started(activity, Intent.ACTION_SENDTO);
        assertEquals("mailto:support@recipes.example", mail.getDataString());
        assertEquals("App Il Ricettario", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The three rows that only start other activities leave the Home fragment from the table's
        // last row in place.
        assertTrue(shown(activity) instanceof Fragment_Home_New);
    }

    @Test
    public void eventBusLoadsTheScreen() {
        MainActivity activity = start(launcherIntent()).get();
        // Posting this event on the default EventBus makes the activity load the premium screen
        // with no drawer tap at all.
        EventBus.getDefault().post(new EventStruct("load_main_fragment", "premium"));
        AppHost.waitFor("premium", () -> shown(activity) instanceof FragmentPremiumv2);
        assertEquals("Premium", activity.getTitle().toString());
    }

    @Test
    public void homeRowOpensCategoryWithUpArrowAndLockedDrawer() {
        MainActivity home = start(launcherIntent()).get();
        RecyclerView list = home.findViewById(R.id.listview);
        // Rows arrive from the server, so the test waits until a "Primi" label exists before it
        // searches again.
        AppHost.waitFor("rows", () -> find(list, "Primi") != null);
        View row = find(list, "Primi");
        // Climbs from the label to the RecyclerView's direct child, the whole item view, which is
        // what gets clicked.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The row launches a new MainActivity; the test builds that activity from the captured
        // intent as a second instance.
        Intent next = started(home, MainActivity.class.getName());

        MainActivity activity = start(next).get();
        assertTrue(shown(activity) instanceof Fragment_Category_List);
        AppHost.settle(100);
        assertEquals("Primi", activity.getTitle().toString());
        // The up-arrow option is a bit in the display options mask, so it is tested with a bitwise
        // AND; the drawer is locked closed, so the sub-screen cannot be swiped into the drawer.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawer.getDrawerLockMode(activity.navigationView));
    }

    @Test
    public void restoredScreenIsKept() {
        ActivityController<MainActivity> controller = start(launcherIntent());
        pick(controller.get(), "Preferiti");
        AppHost.waitFor("preferiti", () -> shown(controller.get()) instanceof Fragment_Preferiti);

        // recreate() destroys the activity and builds a new one from its saved state, so the
        // activity is read from the controller again afterwards.
        controller.recreate();
        MainActivity activity = controller.get();
        AppHost.waitFor("restored preferiti", () -> activity.current_fragment instanceof Fragment_Preferiti);
        // The settle after current_fragment matches gives time for any later replacement by the
        // home screen to show up in the container check.
        AppHost.settle(200);
        assertTrue(shown(activity) instanceof Fragment_Preferiti);
    }

    @Test
    public void deepLinkOpensDetailForItsHostsOnly() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://recipes.example/pasta-al-forno"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity with no flags checks that the manifest's intent filter claims this
        // browsable https link.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), handler.activityInfo.name);
        // setClassName makes the link explicit for the resolved activity while keeping its action,
        // data and category.
        ActivityController<MainActivity> controller =
                start(link.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
        MainActivity activity = controller.get();
        // The URL path without its slash, here pasta-al-forno, reaches DetailView as the "rif"
        // extra.
        assertEquals("pasta-al-forno", started(activity, DetailView.class.getName()).getStringExtra("rif"));

        // newIntent delivers to the running instance through onNewIntent; the mobile host is
        // accepted the same way and gives "tiramisu".
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.recipes.example/tiramisu")));
        assertEquals("tiramisu", started(activity, DetailView.class.getName()).getStringExtra("rif"));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/tiramisu")));
        // A link on an unlisted host starts nothing, so the shadow's queue must be completely
        // empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lowRatingSendsFeedbackToTheServer() {
        MainActivity activity = start(launcherIntent()).get();
        pick(activity, "Votaci");
        // The latest dialog is the rating prompt that "Votaci" opened.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        RatingBar stars = find(rating.getWindow().getDecorView(), RatingBar.class);
        // Two stars takes the feedback path, which replaces the star dialog with a text form; the
        // next test's four stars go to the store instead.
        stars.setRating(2);
        AppHost.settle(100);

        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        // Identity comparison proves the form is a new dialog, not the rating one still showing.
        assertTrue(form != rating && form.isShowing());
        EditText text = find(form.getWindow().getDecorView(), EditText.class);
        text.setText("Più ricette vegane");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The feedback is a JSON POST; the test checks the message, platform, language and version
        // code fields in the first recorded request.
        AppHost.waitFor("feedback", () -> AppHost.received("serverless.appvendor.example", "/send-feedback"));
        String body = AppHost.requests("serverless.appvendor.example", "/send-feedback").get(0).body;
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        assertEquals("Più ricette vegane", json.get("msg").getAsString());
        assertEquals("android", json.get("platform").getAsString());
        assertEquals("it", json.get("language").getAsString());
        assertEquals(234, json.get("versionCode").getAsInt());
        // After the send, the newest dialog is the thank-you message.
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(thanks.getWindow().getDecorView()).contains("Grazie!"));
    }

    @Test
    public void highRatingOpensTheStoreListing() {
        MainActivity activity = start(launcherIntent()).get();
        pick(activity, "Votaci");
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RatingBar.class).setRating(4);
        Intent store = started(activity, Intent.ACTION_VIEW);
        // A high rating opens the store page for the app's own package id.
        assertEquals("market://details?id=com.taldario.recipeteller", store.getDataString());
    }

    @Test
    public void homeAsksOnTheThirdSessionAndVotaciStillAsksAfterNever() {
        // The first two launches show no rating prompt; the third one does.
        start(launcherIntent());
        start(launcherIntent());
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity activity = start(launcherIntent()).get();
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        // The negative button stands for "never"; the following "Votaci" tap must still open a
        // fresh dialog, so declining only stops the automatic prompt.
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle(100);

        pick(activity, "Votaci");
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != asked && again.isShowing());
    }
}
