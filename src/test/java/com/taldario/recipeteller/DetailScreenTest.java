/*
 * Drives the recipe detail screen, in its view form and its Compose form, against the replacement
 * server. It checks rows, menu, navigation, servings, sharing, help, zoom, favourites, notes and
 * font size. Every test starts from AppHost.start() in setUp. Static helpers build the intent a
 * list row would send, start the activity, wait until its recipe is loaded and find rows by type
 * in the RecyclerView. Taps go through tap(), which moves the clock forward and settles the
 * looper, and network checks read the server's request log.
 */
package com.taldario.recipeteller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FiltersKt;
import androidx.compose.ui.test.SemanticsNodeInteraction;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.taldario.recipeteller.appstart.NetworkClients;
import com.taldario.structs.DataMessageStruct;
import com.taldario.structs.DataMessageStructList;
import com.taldario.utilities.DbManagev2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/** Issue 8: the recipe detail screen (DetailView) and its Compose twin, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class DetailScreenTest {

    /**
     * A field, so JUnit builds a new rule for every test.
     */
    @Rule
    public ComposeTestRule compose = AppHost.composeRule();

    @Before
    public void setUp() {
        // Runs before each test, so every test gets cleared singletons, fresh data stores, an
        // empty request log and the server property restored.
        AppHost.start();
    }

    /** The intent the list rows send: rif plus the list as (rif, name) pairs. */
    static Intent detailIntent(Class<?> screen, String rif, String... list) {
        ArrayList<DataMessageStructList> data = new ArrayList<>();
        // Arguments are read two at a time: ("a", "A", "b", "B") gives two entries, and an odd
        // count runs past the end of the array.
        for (int i = 0; i < list.length; i += 2) {
            data.add(new DataMessageStructList(list[i], list[i + 1]));
        }
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), screen);
        intent.putExtra("rif", rif);
        intent.putParcelableArrayListExtra("data_as_list", data);
        return intent;
    }

    static ActivityController<DetailView> start(String rif, String... list) {
        // Returns the controller rather than the activity, so a test can drive the lifecycle
        // afterwards, as the note test does.
        ActivityController<DetailView> c = Robolectric.buildActivity(DetailView.class, detailIntent(DetailView.class, rif, list)).setup();
        waitLoaded(c.get(), rif);
        return c;
    }

    static void waitLoaded(DetailView dv, String rif) {
        // Checking the rif, not just a non-null detail, stops a recipe loaded earlier in the same
        // activity from passing the wait after an in-place move; getShowShare must also be true.
        AppHost.waitFor("detail of " + rif, () -> dv.detail != null && dv.detail.rif.equals(rif) && dv.getShowShare());
        // A short settle lets the list bind the rows just loaded.
        AppHost.settle(50);
    }

    /** The first row of this type, scrolled into view. */
    static View row(DetailView dv, String type) {
        return row(dv, type, 0);
    }

    /** The n-th (from 0) row of this type, scrolled into view. */
    static View row(DetailView dv, String type, int n) {
        for (int i = 0; i < dv.detail.list.size(); i++) {
            // Because && short-circuits, n counts down only on rows of the wanted type. With n = 1
            // the first match sees 1, the second sees 0 and is returned.
            if (dv.detail.list.get(i).type.equals(type) && n-- == 0) {
                RecyclerView rv = dv.findViewById(R.id.listview);
                // Scrolling and settling first make the RecyclerView bind that position, so
                // findViewHolderForAdapterPosition has a holder to return.
                rv.scrollToPosition(i);
                AppHost.settle(50);
                return rv.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Reached when fewer than n + 1 rows have the type.
        throw new AssertionError("no row " + type);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap the way a user makes it, past the interstitial's 300 ms tap guard. */
    static void tap(View v) {
        // Each tap moves the shadow clock forward one second, so several taps in a row within one
        // test all count.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
        AppHost.settle(50);
    }

    private static List<String> types(DetailView dv) {
        List<String> out = new ArrayList<>();
        dv.detail.list.forEach(r -> out.add(r.type));
        return out;
    }

    private static Menu menu(DetailView dv) {
        return ((Toolbar) dv.findViewById(R.id.toolbar)).getMenu();
    }

    private static String sharedText(DetailView dv) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call checks one
        // share, and two shares need two calls.
        Intent chooser = shadowOf(dv).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Condividi con...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static boolean starred(String rif) {
        DbManagev2 db = new DbManagev2(ApplicationProvider.getApplicationContext());
        // A separate helper on the same database file, closed in finally, shows what is really
        // stored, apart from the screen's own state.
        try {
            return db.read_data().stream().anyMatch(m -> rif.equals(m.get("rif")));
        } finally {
            db.close();
        }
    }

    /** An account call the way the app sends it (form POST to the accounts host). */
    private static JSONObject account(String call, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // Form fields come in name, value pairs, read the same way as in detailIntent.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url("https://cdn-ricette.recipes.example/account/v1/" + call)
                .post(body.build()).build();
        // Sent through the app's own client; the body must parse as a JSON object, or the call
        // throws.
        return new JSONObject(NetworkClients.buildClient().newCall(request).execute().body().string());
    }

    @Test
    public void openShowsRowsInOrderAndTheMenu() {
        DetailView dv = start("tiramisu", "tiramisu", "Tiramisù").get();

        // The full row order: two ingredient groups with a title and three rows each, five steps
        // under a section title, then tips, similar recipes and a spacer.
        assertEquals(Arrays.asList("image", "next", "title", "custom_area", "push_notification", "intro_area", "tempo",
                "ingredienti_header", "ingredienti_row_title", "ingredienti_row", "ingredienti_row", "ingredienti_row",
                "ingredienti_row_title", "ingredienti_row", "ingredienti_row", "ingredienti_row", "title_section",
                "passi_row", "passi_row", "passi_row", "passi_row", "passi_row", "title_section", "consigli", "other",
                "add_spacer"), types(dv));
        assertTrue(AppHost.received("content.host.example", "/v2/detail/tiramisu"));
        assertEquals("Tiramisù", text(row(dv, "title"), R.id.title));
        assertEquals("30 min", text(row(dv, "tempo"), R.id.durata));
        assertEquals("Per la crema:", text(row(dv, "ingredienti_row_title"), R.id.title));
        assertEquals("Montate i tuorli con lo zucchero finché sono chiari e spumosi.", text(row(dv, "passi_row"), R.id.title));
        assertEquals("Preparatelo la sera prima: in frigorifero si compatta e prende sapore.",
                text(row(dv, "consigli"), R.id.title));

        // A recipe not yet starred shows the empty star and hides the filled one; no toast means
        // nothing went wrong while loading.
        Menu menu = menu(dv);
        assertTrue(menu.findItem(R.id.help).isVisible());
        assertTrue(menu.findItem(R.id.share).isVisible());
        assertTrue(menu.findItem(R.id.starred_no).isVisible());
        assertFalse(menu.findItem(R.id.starred).isVisible());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recipeThatDoesNotLoadIsTold() {
        // Nothing listens on port 1 of the loopback address, so the connection fails; the next
        // setUp sets the property back.
        System.setProperty(NetworkClients.SERVER_PROPERTY, "http://127.0.0.1:1");
        DetailView dv = Robolectric.buildActivity(DetailView.class, detailIntent(DetailView.class, "tiramisu")).setup().get();
        AppHost.waitFor("told", () -> "È avvenuto un errore".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading panel is hidden rather than left showing.
        assertEquals(View.GONE, dv.findViewById(R.id.loading_panel).getVisibility());
    }

    @Test
    public void similarCardOpensThatRecipeInPlace() {
        DetailView dv = start("tiramisu", "tiramisu", "Tiramisù").get();
        // Similar recipes come in a separate request, which gets its own wait.
        AppHost.waitFor("similar", () -> dv.detail.list_other.size() == 1);
        assertTrue(AppHost.received("cdn-ricette.appvendor.example", "/v2/similar/tiramisu"));

        ViewGroup cards = row(dv, "other").findViewById(R.id.other_container);
        assertEquals(1, cards.getChildCount());
        assertEquals("Torta di mele", text(cards.getChildAt(0), R.id.title));

        tap(cards.getChildAt(0));
        // The recipe opens in the same activity, and the tapped card is found at index 1 of
        // data_as_list.
        waitLoaded(dv, "torta-di-mele");
        assertEquals("torta-di-mele", dv.data_as_list.get(1).rif);
        assertEquals("Torta di mele", dv.data_as_list.get(1).name);
        assertEquals("Torta di mele", text(row(dv, "title"), R.id.title));
    }

    @Test
    public void linkedRecipesShowAsRowsThatOpenThem() {
        DetailView dv = start("lasagne-alla-bolognese", "lasagne-alla-bolognese", "Lasagne alla bolognese").get();
        // Each linked recipe is fetched on its own, and both must be done before the rows are
        // read; this recipe has no similar-recipes row.
        AppHost.waitFor("links", () -> dv.detail.link_to.get(0).done && dv.detail.link_to.get(1).done);
        assertTrue(AppHost.received("cdn-ricette.appvendor.example", "/v2/detail/ragu-alla-bolognese"));
        assertFalse(types(dv).contains("other"));

        assertEquals("Ragù alla bolognese", text(row(dv, "link_to"), R.id.title));
        View second = row(dv, "link_to", 1);
        assertEquals("Besciamella", text(second, R.id.title));

        tap(second);
        waitLoaded(dv, "besciamella");
        assertEquals("besciamella", dv.data_as_list.get(1).rif);
    }

    @Test
    public void previousAndNextLoadTheNeighbours() {
        // Tiramisù sits between two neighbours, so the next row names the one before on the left
        // and the one after on the right.
        DetailView dv = start("tiramisu", "insalata-caprese", "Insalata caprese", "tiramisu", "Tiramisù",
                "torta-di-mele", "Torta di mele").get();
        View next = row(dv, "next");
        assertEquals("Insalata caprese", text(next, R.id.leftText));
        assertEquals("Torta di mele", text(next, R.id.rightText));

        tap(next.findViewById(R.id.rightButton));
        waitLoaded(dv, "torta-di-mele");
        next = row(dv, "next");
        assertEquals("Tiramisù", text(next, R.id.leftText));
        // On the last entry of the list there is no right button.
        assertEquals(View.GONE, next.findViewById(R.id.rightButton).getVisibility());

        tap(next.findViewById(R.id.leftButton));
        waitLoaded(dv, "tiramisu");
    }

    @Test
    public void servingsScaleTheQuantities() {
        DetailView dv = start("tiramisu", "tiramisu", "Tiramisù").get();
        View header = row(dv, "ingredienti_header");
        assertEquals("Ingredienti per 6 persone", text(header, R.id.ingredienti_title));

        // One minus tap takes 6 persons to 5; the rows then show 416.67, a fraction with two
        // decimals, and 3, a whole number with none.
        tap(header.findViewById(R.id.ic_meno_button));
        assertEquals("Ingredienti per 5 persone", text(row(dv, "ingredienti_header"), R.id.ingredienti_title));
        View mascarpone = row(dv, "ingredienti_row");
        assertEquals("grammi di mascarpone", text(mascarpone, R.id.title));
        assertEquals("416.67", text(mascarpone, R.id.qty));
        assertEquals("3", text(row(dv, "ingredienti_row", 1), R.id.qty));

        // Six more minus taps from 5 would go below zero, but the count stops at 1 and the label
        // turns singular.
        for (int i = 0; i < 6; i++) {
            tap(row(dv, "ingredienti_header").findViewById(R.id.ic_meno_button));
        }
        assertEquals("Ingredienti per 1 persona", text(row(dv, "ingredienti_header"), R.id.ingredienti_title));
        tap(row(dv, "ingredienti_header").findViewById(R.id.ic_add_button));
        assertEquals("Ingredienti per 2 persone", text(row(dv, "ingredienti_header"), R.id.ingredienti_title));

        // A second activity for a recipe measured in litres uses another title view, hides the
        // servings block and shows its quantity as 1,000.
        DetailView litres = start("besciamella", "besciamella", "Besciamella").get();
        header = row(litres, "ingredienti_header");
        assertEquals("Ingredienti per 1 litro:", text(header, R.id.ingredientiTitle));
        assertEquals(View.GONE, header.findViewById(R.id.ingredienti_block).getVisibility());
        assertEquals("1,000", text(row(litres, "ingredienti_row"), R.id.qty));
    }

    @Test
    public void shareFromMenuAndButton() {
        DetailView dv = start("tiramisu", "tiramisu", "Tiramisù").get();
        shadowOf(dv).clickMenuItem(R.id.share);
        // The shared text is the recipe name, a space and its share link, the same from the menu
        // as from the row's button.
        assertEquals("Tiramisù https://share.example/ricette/tiramisu", sharedText(dv));

        tap(row(dv, "custom_area").findViewById(R.id.share));
        assertEquals("Tiramisù https://share.example/ricette/tiramisu", sharedText(dv));
    }

    @Test
    public void helpOverlayFirstTimeAndFromTheMenuGoesOnTap() {
        DetailView dv = start("tiramisu", "tiramisu", "Tiramisù").get();
        ViewGroup container = dv.findViewById(R.id.main_container);
        // The overlay is added to main_container, so its presence shows as one extra child.
        int before = container.getChildCount();

        // The first reading shows it once.
        tap(row(dv, "custom_area").findViewById(R.id.play));
        assertNotNull(dv.Helpchild);
        assertEquals(before + 1, container.getChildCount());
        tap(dv.Helpchild);
        assertNull(dv.Helpchild);
        // Tapping exit afterwards brings no overlay back, because the automatic one is shown only
        // once.
        tap(dv.findViewById(R.id.exit));
        assertNull(dv.Helpchild);

        // From the menu the overlay shows again each time, and a tap removes it from the
        // container.
        shadowOf(dv).clickMenuItem(R.id.help);
        assertNotNull(dv.Helpchild);
        assertEquals(before + 1, container.getChildCount());
        tap(dv.Helpchild);
        assertNull(dv.Helpchild);
        assertEquals(before, container.getChildCount());
    }

    @Test
    public void imageTapZoomsAndATapCloses() {
        DetailView dv = start("tiramisu", "tiramisu", "Tiramisù").get();
        tap(row(dv, "image").findViewById(R.id.image));
        ImageView zoomed = dv.findViewById(R.id.p_image);
        View popup = dv.findViewById(R.id.popup_image);
        // The zoomed image loads asynchronously, so the test waits for a drawable before checking
        // the popup.
        AppHost.waitFor("zoom", () -> zoomed.getDrawable() != null);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertTrue(((BitmapDrawable) zoomed.getDrawable()).getBitmap() != null);

        tap(popup);
        // Advancing the main looper 500 ms lets delayed work from the close tap run; after that
        // the bitmap is released and the popup no longer takes taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(((BitmapDrawable) zoomed.getDrawable()).getBitmap());
        assertFalse(popup.isClickable());
    }

    @Test
    public void starAddsAndRemovesTheFavourite() {
        DetailView dv = start("tiramisu", "tiramisu", "Tiramisù").get();
        shadowOf(dv).clickMenuItem(R.id.starred_no);
        AppHost.settle(50);
        // Checked both in the database and on the screen, where the menu now shows the filled
        // star.
        assertTrue(starred("tiramisu"));
        assertTrue(dv.isStarred());
        assertTrue(menu(dv).findItem(R.id.starred).isVisible());
        assertFalse(menu(dv).findItem(R.id.starred_no).isVisible());

        // Opened again, the menu follows the store.
        DetailView again = start("tiramisu", "tiramisu", "Tiramisù").get();
        assertTrue(menu(again).findItem(R.id.starred).isVisible());
        shadowOf(again).clickMenuItem(R.id.starred);
        AppHost.settle(50);
        assertFalse(starred("tiramisu"));
        assertTrue(menu(again).findItem(R.id.starred_no).isVisible());
    }

    @Test
    public void noteRowShowsTheNoteAndTheNoteButtonEditsIt() throws Exception {
        // RegUser returns the token that SetNote and the app need; the note is sent as JSON with
        // its text under data.
        String token = account("RegUser", "userId", "note-user", "type", "google").getString("token");
        account("SetNote", "token", token, "rif", "tiramisu", "note", "{\"data\":\"Meno zucchero\"}");
        // commit() writes synchronously, so the token is stored before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
                .putString("user_account", token).commit();

        ActivityController<DetailView> c = start("tiramisu", "tiramisu", "Tiramisù");
        DetailView dv = c.get();
        AppHost.waitFor("note row", () -> types(dv).contains("note"));
        // The note row appears right after the push-notification row, and only once the note
        // request has answered.
        assertEquals("note", types(dv).get(types(dv).indexOf("push_notification") + 1));
        assertEquals("Meno zucchero", text(row(dv, "note"), R.id.text));

        tap(row(dv, "custom_area").findViewById(R.id.note));
        Intent note = shadowOf(dv).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
        // The note screen receives the recipe's rif, title, image and picture under data_obj.
        DataMessageStruct data = note.getParcelableExtra("data_obj");
        assertEquals("tiramisu", data.data_map.get("rif"));
        assertEquals("Tiramisù", data.data_map.get("title"));
        assertEquals("r008", data.data_map.get("image"));
        assertEquals("tiramisu", data.data_map.get("picture"));

        // The user clears the note there, then comes back.
        account("SetNote", "token", token, "rif", "tiramisu", "note", "{\"data\":\"\"}");
        // Cycling the lifecycle back to resume makes the screen fetch the note again; an empty
        // note shows the placeholder text.
        c.pause().stop().restart().resume();
        AppHost.waitFor("cleared note", () -> dv.detail.list.get(types(dv).indexOf("note")).value.isEmpty());
        assertEquals("Nessuna nota presente", text(row(dv, "note"), R.id.text));
    }

    @Test
    public void fontSizePreferenceSetsTheTextSizes() {
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
                .putInt("font_size", 2).commit();
        DetailView dv = start("tiramisu", "tiramisu", "Tiramisù").get();
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, dv.getResources().getDisplayMetrics());
        assertEquals(26 * sp, ((TextView) row(dv, "title").findViewById(R.id.title)).getTextSize(), 0.01);
        assertEquals(20 * sp, ((TextView) row(dv, "ingredienti_row").findViewById(R.id.title)).getTextSize(), 0.01);
        assertEquals(20 * sp, ((TextView) row(dv, "passi_row").findViewById(R.id.title)).getTextSize(), 0.01);
    }

    @Test
    @Config(qualifiers = "w411dp-h3000dp")
    public void composeScreenShowsTheRecipeAndMovesToTheNext() {
        // The Compose screen gets the same intent as the view screen and is checked through its
        // semantics nodes, by text.
        ActivityScenario.launch(detailIntent(DetailViewCompose.class, "tiramisu", "insalata-caprese", "Insalata caprese",
                "tiramisu", "Tiramisù", "pizza-margherita", "Pizza margherita"));
        node("Tiramisù");
        node("grammi di mascarpone");
        node("Montate i tuorli con lo zucchero finché sono chiari e spumosi.");
        node("Potrebbe anche interessarti");
        node("Torta di mele");
        node("Insalata caprese");
        assertTrue(AppHost.received("cdn-ricette.example", "/v2/similar/tiramisu"));
        // The big image is requested after the texts, so its request is waited for rather than
        // asserted at once.
        AppHost.waitFor("image", () -> AppHost.received("cloudimage.example",
                "/v1/ricette/s3/app.ricette/images/r008/tiramisu_big.jpg/get/720x540.webp"));

        // Pizza margherita is the next entry in the list; tapping it loads that recipe's detail on
        // the same screen.
        ActionsKt.performClick(node("Pizza margherita"));
        node("Sciogliete il lievito nell'acqua e impastate con la farina e un cucchiaino di sale.");
        node("grammi di farina 0");
        assertTrue(AppHost.received("cdn-ricette.example", "/v2/detail/pizza-margherita"));
    }

    @Test
    @Config(qualifiers = "w411dp-h3000dp")
    public void composeSimilarCardsFollowTheRecipe() {
        ActivityScenario.launch(detailIntent(DetailViewCompose.class, "tiramisu", "insalata-caprese", "Insalata caprese",
                "tiramisu", "Tiramisù"));
        node("Torta di mele");
        ActionsKt.performClick(node("Insalata caprese"));
        node("Bruschette al pomodoro");
        // Torta di mele belonged to tiramisu's similar recipes, so after the move no node may show
        // it. Passing false to fetchSemanticsNodes returns an empty list instead of failing when
        // there is no root.
        assertTrue(compose.onAllNodes(FiltersKt.hasText("Torta di mele", true, false), true)
                .fetchSemanticsNodes(false, "").isEmpty());
    }

    /** The first Compose node showing this text, once it shows. */
    private SemanticsNodeInteraction node(String text) {
        // Unlike AppHost.node, this matches a substring and waits with AppHost.waitFor, idling the
        // looper between checks, rather than with compose.waitUntil.
        AppHost.waitFor(text, () -> !compose.onAllNodes(FiltersKt.hasText(text, true, false), true)
                .fetchSemanticsNodes(false, "").isEmpty());
        return compose.onAllNodes(FiltersKt.hasText(text, true, false), true).get(0);
    }
}
