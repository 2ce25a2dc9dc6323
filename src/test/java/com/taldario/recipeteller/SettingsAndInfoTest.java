/*
 * Opens the settings, terms, about-us, our-apps, contact, your-recipes and send-recipe screens and
 * checks their rows, saved preferences and the intents each tap starts. Screens built from Android
 * views are read through RecyclerView rows and Robolectric shadows, and Compose screens through
 * the compose rule's text finders. setUp starts the in-process server before each test, and
 * intents are taken one at a time from the activity's shadow, so each tap is paired with the
 * intent it started.
 */
package com.taldario.recipeteller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FindersKt;
import androidx.compose.ui.test.SemanticsNodeInteraction;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.RecipeServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class SettingsAndInfoTest {

    /**
     * Compose screens can only be found and clicked through this rule, so node and tapText both go
     * through it.
     */
    @Rule
    public final ComposeTestRule compose = AppHost.composeRule();

    @Before
    public void setUp() {
        AppHost.start();
    }

    /** Opens the main screen, picks a drawer item and waits for its screen. */
    private static MainActivity fromDrawer(int itemId, String tag) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        HomeScreensTest.drawer(activity, itemId, tag);
        return activity;
    }

    private SemanticsNodeInteraction node(String text) {
        // Java must pass every Kotlin default: the three false flags ask for an exact,
        // case-sensitive match in the merged semantics tree.
        return FindersKt.onNodeWithText(compose, text, false, false, false);
    }

    /** Waits for a text node, scrolls to it and taps it. */
    private void tapText(String text) {
        // Waits up to 10 seconds for at least one matching node; the false argument lets the wait
        // begin before any Compose root exists, and waitForIdle after the click lets its effects
        // settle before the next assertion.
        compose.waitUntil(10_000, () -> !FindersKt.onAllNodesWithText(compose, text, false, false, false)
                .fetchSemanticsNodes(false, "").isEmpty());
        ActionsKt.performClick(node(text));
        compose.waitForIdle();
    }

    /**
     * Only attached rows are searched; on a miss the error lists every text shown, so a renamed or
     * hidden row is easy to spot.
     */
    private static View row(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            TextView t = v.findViewById(R.id.title);
            if (t != null && t.getText().toString().equals(title)) {
                return v;
            }
        }
        throw new AssertionError("no row " + title + " in " + AppHost.texts(rv));
    }

    @Test
    public void settings() {
        MainActivity activity = fromDrawer(R.id.impostazioni, "Fragment_Impostazioni");
        RecyclerView rv = activity.findViewById(R.id.listview);
        // Subtitles are listed too, in screen order, which is why "Default" appears once for each
        // of the two option rows.
        assertEquals(List.of("Versione Premium", "Collega Account", "Nessun account collegato",
                "Dimensioni font nelle ricette", "Default", "Lettura ricette", "Default", "Notifiche push", "Abilitate",
                "Contattaci", "Consiglia", "Privacy Policy", "Termini di servizio"), AppHost.texts(rv));

        // An option row: choose "Grandi", saved as index 2 and shown as the subtitle.
        row(rv, "Dimensioni font nelle ricette").performClick();
        androidx.appcompat.app.AlertDialog chooser = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The third choice, "Grandi", is stored as the int 2 under "font_size", and the row is
        // looked up again so the refreshed subtitle is read.
        shadowOf(chooser.getListView()).performItemClick(2);
        AppHost.settle(50);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("font_size", 0));
        assertEquals("Grandi", ((TextView) row(rv, "Dimensioni font nelle ricette").findViewById(R.id.sub_title)).getText().toString());

        row(rv, "Contattaci").performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:info@mail.example", mail.getDataString());
        row(rv, "Consiglia").performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing goes through a chooser, so the shared text is on the inner intent held in
        // EXTRA_INTENT.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Ricette Parlanti"));
        row(rv, "Privacy Policy").performClick();
        assertEquals("https://recipes.example/privacy-policy", shadowOf(activity).getNextStartedActivity().getDataString());
        row(rv, "Termini di servizio").performClick();
        assertEquals(TermsOfService.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row(rv, "Versione Premium").performClick();
        // The premium row swaps in a fragment inside MainActivity instead of starting an activity,
        // so the test waits for the fragment tag.
        AppHost.waitFor("premium screen", () -> activity.getSupportFragmentManager().findFragmentByTag("Fragment_Premium") != null);
    }

    @Test
    public void termsOfService() {
        // The account token is stored before the activity is built, so the removal request sends
        // "tok-1".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("user_account", "tok-1").apply();
        TermsOfService activity = Robolectric.buildActivity(TermsOfService.class,
                new Intent(RuntimeEnvironment.getApplication(), TermsOfService.class)).setup().get();
        tapText("Scrivici");
        assertEquals("mailto:support@recipes.example", shadowOf(activity).getNextStartedActivity().getDataString());
        node("Dati personali").assertExists("section title");
        // One section title must be present while another text must be absent.
        node("Modifica le preferenze").assertDoesNotExist();

        tapText("Richiedi la rimozione");
        // The confirmation is a platform AlertDialog, unlike the appcompat chooser in the settings
        // test, so the platform shadow finds it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("removal request", () -> AppHost.received("remove-user-data.example", "/"));
        RecipeServer.Received r = AppHost.requests("remove-user-data.example", "/").get(0);
        String userId = PreferenceManager.getDefaultSharedPreferences(activity).getString("@userId", "");
        // The body is a JSON array of key/value pairs in a fixed order; the userId is read after
        // the request and must be non-empty, so the request carried a generated id.
        assertEquals("[{\"key\":\"app\",\"value\":\"ricette-parlanti\"},{\"key\":\"os\",\"value\":\"android\"},"
                + "{\"key\":\"userAccount\",\"value\":\"tok-1\"},{\"key\":\"userId\",\"value\":\"" + userId + "\"}]", r.body);
        assertFalse(userId.isEmpty());
        // The thanks dialog is recognised only by the latest dialog no longer being the
        // confirmation.
        AppHost.waitFor("thanks", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        assertEquals("Grazie, abbiamo ricevuto la tua richiesta.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aboutUs() {
        MainActivity activity = fromDrawer(R.id.info, "Fragment_Aboutus");
        node(activity.getString(R.string.about_desc)).assertExists("about text");
        List<String> sent = new ArrayList<>();
        for (String link : List.of("info@cookbook.example", "cookbook.example", "Cookbook Studio su Twitter",
                "Cookbook Studio su Facebook")) {
            // Each link is scrolled into view before it is tapped, so the click lands even when
            // the text sits below the visible area.
            ActionsKt.performScrollTo(node(link));
            tapText(link);
            Intent i = shadowOf(activity).getNextStartedActivity();
            sent.add(i.getAction() + " " + i.getDataString());
        }
        // The expected list keeps tap order: the mail link starts SENDTO and the three web links
        // start VIEW.
        assertEquals(List.of("android.intent.action.SENDTO mailto:info@cookbook.example",
                "android.intent.action.VIEW https://cookbook.example/",
                "android.intent.action.VIEW https://twitter.com/cookbook_studio",
                "android.intent.action.VIEW https://www.facebook.com/cookbook.studio/?ref=bookmarks"), sent);
    }

    @Test
    public void ourApps() {
        MainActivity activity = fromDrawer(R.id.our_app, "Fragment_OurApp");
        tapText("Cocktail facili");
        // Only some apps are listed: one expected title must exist and another must not.
        node("Dolci della nonna").assertExists("android app");
        node("Diario dei pasti").assertDoesNotExist();
        assertEquals("market://details?id=com.example.cocktailfacili", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void contactForm() {
        MainActivity activity = FavouritesAndShoppingTest.openMain("contattaci", "Fragment_Contattaci").get();
        assertEquals("Ci vuoi contattare? Puoi farlo usando questo form",
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The header image request proves the screen loaded its picture at the size given in the
        // path.
        AppHost.waitFor("header image", () -> AppHost.received("images.recipes.example",
                "/v1/ricette/s3/app.ricette/app_images/contattaci.jpg_big.jpg/get/720x540.webp"));
        ((EditText) activity.findViewById(R.id.form_messaggio_2)).setText("Ciao!");
        activity.findViewById(R.id.fab).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@recipes.example", mail.getDataString());
        assertEquals("Ciao!", mail.getStringExtra(Intent.EXTRA_TEXT));

        // With no mail app on the device the user is told, and the screen stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.fab).performClick();
        assertEquals("Nessuna app per inviare email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void yourRecipes() {
        MainActivity activity = fromDrawer(R.id.your_recipe, "Fragment_YourRecipe");
        RecyclerView tiles = activity.findViewById(R.id.listview);
        assertEquals(List.of("Login", "Aggiungi ricetta"), AppHost.texts(tiles));
        Fragment mine = activity.getSupportFragmentManager().findFragmentByTag("Fragment_YourRecipe");
        // Detaching and attaching rebuilds the fragment's view, so the list is looked up again
        // from the new view and must show the same two tiles.
        activity.getSupportFragmentManager().beginTransaction().detach(mine).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(mine).commitNow();
        tiles = mine.getView().findViewById(R.id.listview);
        AppHost.settle(50);
        assertEquals(List.of("Login", "Aggiungi ricetta"), AppHost.texts(tiles));
        tiles.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomRecipe.class.getName(), open.getComponent().getClassName());

        CustomRecipe editor = Robolectric.buildActivity(CustomRecipe.class, open).setup().get();
        RecyclerView rv = editor.findViewById(R.id.listview);
        AppHost.settle(50);
        // The editor starts with 10 field rows.
        assertEquals(10, editor.list.size());
        // Long press on "Titolo", drag it down below "Categoria" (the "Foto" row between is empty).
        View first = rv.getChildAt(0);
        float x = first.getWidth() / 2f;
        float y = first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Pressing at the row's centre and idling for a second passes the long-press timeout, so
        // the touch helper starts a drag.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drag ends 2 px above the bottom of the third row and moves in 10 px steps with 20 ms
        // of idle time each, so the helper sees every step and swaps rows as it passes them.
        float target = rv.getChildAt(2).getBottom() - 2;
        for (float yy = y; yy <= target; yy += 10) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, yy, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, target, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the drop, "Categoria" sits at index 1 and "Titolo" at index 2.
        assertEquals("Categoria", editor.list.get(1).name);
        assertEquals("Titolo", editor.list.get(2).name);

        // Swipe "Titolo" away to the right. Robolectric draws no frames: draw one, so the touch
        // helper clears its finished drop animation (a new touch on the row would resume it).
        rv.draw(new Canvas());
        // Position 2 is where "Titolo" ended up after the drag.
        View titolo = rv.findViewHolderForAdapterPosition(2).itemView;
        float fy = titolo.getTop() + titolo.getHeight() / 2f;
        t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fy, 0));
        // The finger moves from x = 10 to the full width in 40 px steps, then lifts; the
        // two-second idle lets the swipe finish, leaving 9 rows with "Ingredienti" moved up to
        // index 2.
        for (float xx = 10; xx <= rv.getWidth(); xx += 40) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, xx, fy, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, rv.getWidth(), fy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(9, editor.list.size());
        assertEquals("Ingredienti", editor.list.get(2).name);

        // The Up button must finish the editor.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void sendYourRecipe() {
        MainActivity activity = FavouritesAndShoppingTest.openMain("send_recipe", "Fragment_SendYourRecipe").get();
        AppHost.settle(50);
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("Fragment_SendYourRecipe");
        // With nothing sent yet, the send-recipe screen shows its empty placeholder and sets the
        // activity title.
        assertNotNull(f.getView().findViewById(R.id.preferiti_empty));
        assertEquals("Invia la tua Ricetta", activity.getTitle().toString());
    }
}
