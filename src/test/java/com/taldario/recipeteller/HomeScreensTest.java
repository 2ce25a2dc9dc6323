/*
 * Robolectric tests of the home screen, the category browser, the latest recipes, the seasonal
 * extra category and the Compose section screen, each checked through the views a user would see
 * and the activity each tap starts. Taps go through tap() or click(), which move the clock a
 * second forward first so the tap is not dropped. started() then reads the one activity the tap
 * launched from the shadow. Images loaded by Coil are judged by their centre pixel under native
 * graphics. The section screen is read without a Compose rule, by finding its root in the decor
 * view and walking its semantics tree.
 */
package com.taldario.recipeteller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.taldario.common.ApiCommon;
import com.taldario.structs.DataMessageStruct;
import com.taldario.structs.DataMessageStructList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import coil.drawable.CrossfadeDrawable;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

/** Issue 6: home, category lists, latest recipes, the seasonal extra category and the sections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreensTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    private static MainActivity home() {
        // Built with an empty intent, so MainActivity opens its home screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        RecyclerView rv = activity.findViewById(R.id.listview);
        // Gallery and rows load asynchronously; position 2 is the seasonal category row (see the
        // rows checked below), so its view type becoming 2 and a non-empty header title show that
        // both loads have finished.
        AppHost.waitFor("gallery and extra category", () -> rv.getAdapter().getItemViewType(2) == 2
                && ((TextView) activity.findViewById(R.id.header_title)).getText().length() > 0);
        return activity;
    }

    /** The list's row at position, scrolled into view. */
    private static View row(RecyclerView rv, int position) {
        // A row off screen has no view holder, so it is scrolled to and settled first; if it is
        // still not laid out, the lookup returns null and the next step throws.
        rv.scrollToPosition(position);
        AppHost.settle(50);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A user's tap, a while after the last one (the interstitial drops taps within 300 ms). */
    private static void tap(Activity activity, View v) {
        // Clears earlier starts, so started() sees only what this tap launched.
        shadowOf(activity).clearNextStartedActivities();
        // One second is well past the 300 ms window, so each tap counts as a fresh one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
        AppHost.settle(50);
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // If nothing was started, this is null and the next line throws; otherwise the intent is
        // returned so the test can check its extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Each recipe row as "title | time | difficulty", difficulty as o (level reached) and . (not). */
    private static List<String> recipeRows(RecyclerView list) {
        // Waits for the last row's third difficulty icon, then settles so every row's icons are in
        // place before pixels are read.
        AppHost.waitFor("row icons", () -> ((ImageView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.diff_3))
                .getDrawable() != null);
        AppHost.settle(300);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            StringBuilder diff = new StringBuilder();
            for (int id : new int[] {R.id.diff_1, R.id.diff_2, R.id.diff_3}) {
                // A level counts as reached only when the centre pixel is exactly this colour; for
                // example, "oo." means the first two icons matched and the third did not.
                diff.append(centre((ImageView) v.findViewById(id)) == 0xFFFF8C00 ? 'o' : '.');
            }
            // A centre pixel of 0 is fully transparent, so this checks that the duration icon
            // really drew something.
            assertTrue(centre((ImageView) v.findViewById(R.id.icon_durata)) != 0);
            out.add(((TextView) v.findViewById(R.id.title)).getText() + " | "
                    + ((TextView) v.findViewById(R.id.durata)).getText() + " | " + diff);
        }
        return out;
    }

    /** The centre pixel of the image Coil put in the view. */
    private static int centre(ImageView view) {
        Drawable d = view.getDrawable();
        if (d instanceof CrossfadeDrawable) {
            // While fading, Coil wraps the image; the end drawable is the one being faded to,
            // which is the loaded image.
            d = ((CrossfadeDrawable) d).getEnd();
        }
        // Any drawable other than a bitmap makes this cast throw.
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // For a 48 by 48 bitmap, this reads pixel (24, 24).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Opens the drawer and picks an item, as a user does, and waits for its screen. Robolectric draws no frames, so
     * the drawer's closing slide never ends: it is ended at once.
     */
    static void drawer(MainActivity activity, int itemId, String tag) {
        // The drawer's menu is filled asynchronously, so the item is waited for before it is
        // picked.
        AppHost.waitFor("drawer menu", () -> activity.navigationView.getMenu().findItem(itemId) != null);
        activity.drawer.openDrawer(GravityCompat.START, false);
        // Runs the item's handler just as a tap on it would.
        activity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        activity.drawer.closeDrawer(GravityCompat.START, false);
        AppHost.waitFor(tag, () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
    }

    @Test
    public void homeShowsGalleryAndRowsAndOpensTheirScreens() throws Exception {
        MainActivity activity = home();
        RecyclerView rv = activity.findViewById(R.id.listview);

        View header = row(rv, 0);
        ViewPager pager = header.findViewById(R.id.pager);
        assertEquals("Spaghetti alla carbonara", ((TextView) header.findViewById(R.id.header_title)).getText().toString());
        // The gallery holds five recipes.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(R.drawable.fragment_home_new_indicator_selected,
                shadowOf(header.findViewById(R.id.i1).getBackground()).getCreatedFromResId());
        pager.setCurrentItem(1, false);
        assertEquals("Pasta e ceci", ((TextView) header.findViewById(R.id.header_title)).getText().toString());
        assertEquals(R.drawable.fragment_home_new_indicator_selected,
                shadowOf(header.findViewById(R.id.i2).getBackground()).getCreatedFromResId());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the visible page is tapped, found as in the favourites test: its left edge
            // equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                tap(activity, pager.getChildAt(i).findViewById(R.id.imageView));
            }
        }
        Intent detail = started(activity, DetailView.class);
        assertEquals("pasta-e-ceci", detail.getStringExtra("rif"));
        // The detail receives the whole gallery (five recipes), not just the tapped one.
        assertEquals(5, detail.<DataMessageStructList>getParcelableArrayListExtra("data_as_list").size());
        // Blocks until the cached home news flow emits once, showing the gallery was also cached.
        List<?> cached = (List<?>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> FlowKt.first(ApiCommon.Shared.getCachedHomenews(activity), cont));
        assertEquals(5, cached.size());
        assertTrue(activity.getSharedPreferences("com.taldario.recipeteller", Context.MODE_PRIVATE)
                .getString("extraCat", "").contains("\"extraCat_name\":\"Ricette di stagione\""));

        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the gallery header; each row is named by its first text.
        for (int i = 1; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(AppHost.texts(row(rv, i)).get(0));
        }
        assertEquals(List.of("Cerca", "Ricette di stagione", "Colazioni e merende", "Antipasti", "Primi", "Secondi",
                "Dolci", "Pane, pizze e torte salate", "Contorni", "Vegan", "Salse"), rows);
        ImageView extraIcon = row(rv, 2).findViewById(R.id.image);
        AppHost.waitFor("extra category icon", () -> extraIcon.getDrawable() != null);

        tap(activity, row(rv, 1));
        started(activity, View_Search.class);
        tap(activity, row(rv, 2));
        started(activity, ExtraCatViewMain.class);
        tap(activity, row(rv, 3));
        // Row 3 is a section, so it opens SectionHomeView with the section's key instead of a
        // category list.
        assertEquals("breakfast", started(activity, SectionHomeView.class).getStringExtra("section"));
        tap(activity, row(rv, 6));
        // Row 6 is "Secondi". It reopens MainActivity on the category list at index 2 of the eight
        // categories (Antipasti 0, Primi 1, Secondi 2), and all eight are passed along.
        Intent category = started(activity, MainActivity.class);
        DataMessageStruct obj = category.getParcelableExtra("data_obj");
        assertEquals(List.of("true", "Fragment_Category_List", "secondi", "2"), List.of(obj.data_map.get("back"),
                obj.data_map.get("type"), obj.data_map.get("rif"), obj.data_map.get("position")));
        assertEquals(8, category.<DataMessageStructList>getParcelableArrayListExtra("data_as_list").size());

        // The view created again (fragment detached and attached) shows each row once.
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("Fragment_Home_New");
        // Detaching and reattaching destroys and recreates the fragment's view.
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        // 12 is the header plus the eleven rows above, so no row was added twice.
        assertEquals(12, ((RecyclerView) home.getView().findViewById(R.id.listview)).getAdapter().getItemCount());
    }

    @Test
    public void categoryBrowserListsEachCategoryAndOpensRecipes() {
        // Three categories with position "1", so the pager should open on "primi".
        ArrayList<DataMessageStructList> categories = new ArrayList<>();
        categories.add(new DataMessageStructList("antipasti", "Antipasti"));
        categories.add(new DataMessageStructList("primi", "Primi"));
        categories.add(new DataMessageStructList("dolci", "Dolci"));
        DataMessageStruct obj = new DataMessageStruct();
        obj.data_map.put("back", "true");
        obj.data_map.put("type", "Fragment_Category_List");
        obj.data_map.put("rif", "primi");
        obj.data_map.put("position", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("data_obj", obj)
                .putParcelableArrayListExtra("data_as_list", categories)).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Returns the page fragment already held for index 1.
        Fragment_Category_List_SinglePage page = (Fragment_Category_List_SinglePage) pager.getAdapter().instantiateItem(pager, 1);
        View loading = page.getViewContainer().findViewById(R.id.loading_panel);
        // The loading panel shows until the category's recipes arrive.
        assertEquals(View.VISIBLE, loading.getVisibility());
        RecyclerView list = page.getListview();
        AppHost.waitFor("primi", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Primi", activity.getTitle().toString());
        // The third icon matched only for the lasagne; the other two rows reached two levels.
        assertEquals(List.of("Spaghetti alla carbonara | 25' | oo.", "Risotto alla zucca | 40' | oo.",
                "Lasagne alla bolognese | 1 h 30 min | ooo"), recipeRows(list));
        assertTrue(AppHost.received("content.host.example", "/v2/category/primi"));

        tap(activity, list.getChildAt(1));
        Intent detail = started(activity, DetailView.class);
        assertEquals("risotto-alla-zucca", detail.getStringExtra("rif"));
        // The detail receives the whole category list of three recipes.
        assertEquals(3, detail.<DataMessageStructList>getParcelableArrayListExtra("data_as_list").size());
        // A row tapped while the list changes, before it is laid out again, has no position and opens nothing.
        list.getAdapter().notifyDataSetChanged();
        tap(activity, list.getChildAt(1));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Changing page also changes the activity title to the new category.
        pager.setCurrentItem(2, false);
        AppHost.settle(50);
        assertEquals("Dolci", activity.getTitle().toString());

        // From the drawer: all eight categories with the top strip; a strip tap moves pager and title.
        MainActivity main = home();
        drawer(main, R.id.ricette, "Fragment_Category_List");
        // The strip is the first child the category list puts in the toolbar area.
        RecyclerView strip = (RecyclerView) ((ViewGroup) main.findViewById(R.id.ExtraToolView)).getChildAt(0);
        AppHost.settle(50);
        assertEquals("Antipasti", main.getTitle().toString());
        assertEquals(8, strip.getAdapter().getItemCount());
        // Strip item 3 is the fourth category (Antipasti, Primi, Secondi, Dolci), so the pager
        // moves to 3 and the title follows.
        tap(main, strip.findViewHolderForAdapterPosition(3).itemView);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Dolci", main.getTitle().toString());
    }

    @Test
    public void latestRecipesFromTheDrawer() {
        MainActivity activity = home();
        drawer(activity, R.id.ultime, "Fragment_Ultime");
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("Fragment_Ultime").getView().findViewById(R.id.listview);
        // Waits for all fifteen recipes of the latest list to arrive.
        AppHost.waitFor("latest recipes", () -> list.getAdapter().getItemCount() == 15);
        assertTrue(AppHost.received("cdn-ricette.appvendor.example", "/v2/last-news/30"));
        assertEquals(activity.getString(R.string.last), activity.getTitle().toString());
        assertEquals("Spaghetti alla carbonara | 25' | oo.", recipeRows(list).get(0));
        tap(activity, list.getChildAt(1));
        Intent detail = started(activity, DetailView.class);
        assertEquals("pasta-e-ceci", detail.getStringExtra("rif"));
        // As with categories, the whole list of fifteen is passed to the detail.
        assertEquals(15, detail.<DataMessageStructList>getParcelableArrayListExtra("data_as_list").size());
        // Same as the category test: a tap before the list is laid out again starts nothing.
        list.getAdapter().notifyDataSetChanged();
        tap(activity, list.getChildAt(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void seasonalExtraCategoryShowsATabPerTag() {
        MainActivity main = home();
        RecyclerView rows = main.findViewById(R.id.listview);
        tap(main, row(rows, 2));
        // Builds the screen from the very intent the home tap started, so its extras are the ones
        // the home row sent.
        ExtraCatViewMain activity = Robolectric.buildActivity(ExtraCatViewMain.class, started(main, ExtraCatViewMain.class))
                .setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The seasonal category has three tags, each shown as a tab.
        AppHost.waitFor("tags", () -> tabs.getTabCount() == 3);
        assertEquals("Ricette estive", tabs.getTabAt(0).getText().toString());
        assertEquals("Ricette autunnali", tabs.getTabAt(1).getText().toString());
        assertEquals(0xFF2E7D32, ((ColorDrawable) activity.findViewById(R.id.topBarBg).getBackground()).getColor());
        ImageView top = activity.findViewById(R.id.headerImage);
        AppHost.waitFor("header image", () -> top.getDrawable() != null);

        tabs.getTabAt(1).select();
        AppHost.settle(50);
        // Returns the fragment already held for the tab just selected.
        ExtraCatViewMain_SingleFragment tab = (ExtraCatViewMain_SingleFragment) activity.adapter
                .instantiateItem(activity.findViewById(R.id.viewpager), 1);
        AppHost.waitFor("autumn recipes", () -> tab.list.size() == 3);
        // After the list data arrives, this settles so the rows are laid out before their texts
        // are read.
        AppHost.settle(300);
        assertEquals(List.of("Risotto alla zucca", "Torta di mele", "Vellutata di zucca"), List.of(
                AppHost.texts(tab.listview.getChildAt(0)).get(0), AppHost.texts(tab.listview.getChildAt(1)).get(0),
                AppHost.texts(tab.listview.getChildAt(2)).get(0)));
        tap(activity, tab.listview.getChildAt(1));
        assertEquals("torta-di-mele", started(activity, DetailView.class).getStringExtra("rif"));
    }

    /**
     * The Compose screen's nodes as a user sees them (merged), in tree order, after letting a frame pass (Robolectric
     * runs no layout traversal by itself, so the screen is measured and laid out as a drawn frame would).
     */
    private static List<SemanticsNode> nodes(Activity activity) {
        // Lets one frame's worth of main-looper time run, so pending recompositions and loads are
        // processed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        List<SemanticsNode> out = new ArrayList<>();
        // Found depth-first from the decor view; if no Compose root exists this is null and the
        // next line throws.
        RootForTest root = composeRoot(activity.getWindow().getDecorView());
        root.measureAndLayoutForTest();
        // Parents are added before their children, which gives tree order.
        collect(root.getSemanticsOwner().getRootSemanticsNode(), out);
        return out;
    }

    private static RootForTest composeRoot(View v) {
        if (v instanceof RootForTest) {
            return (RootForTest) v;
        }
        // Stops at the first Compose root found, searching children in index order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RootForTest r = composeRoot(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private static void collect(SemanticsNode n, List<SemanticsNode> out) {
        out.add(n);
        for (SemanticsNode c : n.getChildren()) {
            collect(c, out);
        }
    }

    private static String text(SemanticsNode n) {
        List<AnnotatedString> t = SemanticsConfigurationKt.getOrNull(n.getConfig(), SemanticsProperties.INSTANCE.getText());
        // Several texts on one node are joined with a space; for example, "Besciamella" and "15
        // min" give "Besciamella 15 min". A node without text gives "".
        return t == null ? "" : String.join(" ", t.stream().map(AnnotatedString::getText).toArray(String[]::new));
    }

    private static SemanticsNode node(Activity activity, String text) {
        for (SemanticsNode n : nodes(activity)) {
            // Equality is exact, and the first node in tree order wins; null means no node shows
            // that text.
            if (text(n).equals(text)) {
                return n;
            }
        }
        return null;
    }

    private static SemanticsNode waitForNode(Activity activity, String text) {
        // The node found inside the wait is not kept, so it is looked up again on the frame that
        // follows.
        AppHost.waitFor(text, () -> node(activity, text) != null);
        return node(activity, text);
    }

    /** A tap on a Compose node: its click action, as the touch would run it. */
    private static void click(SemanticsNode n) {
        // Moves the clock forward as tap() does, so the click is not dropped as a repeat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        SemanticsConfigurationKt.getOrNull(n.getConfig(), SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        AppHost.settle(50);
    }

    /** The top bar's back arrow: the last clickable node without text (the home's menu icon comes before it). */
    private static void back(Activity activity) {
        SemanticsNode arrow = null;
        for (SemanticsNode n : nodes(activity)) {
            // Keeps overwriting, so the last textless clickable node in tree order is the one
            // clicked.
            if (text(n).isEmpty() && n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
                arrow = n;
            }
        }
        click(arrow);
    }

    @Test
    public void breakfastSectionRowsListsAndBack() {
        SectionHomeView activity = Robolectric.buildActivity(SectionHomeView.class,
                new Intent().putExtra("section", "breakfast")).setup().get();
        // Both rows load asynchronously, so each is waited for before any click.
        waitForNode(activity, "Dolci per la colazione");
        waitForNode(activity, "Sapori d'autunno");
        assertTrue(AppHost.received("static.recipes.example", "/sections/get/breakfast"));

        click(node(activity, "Tiramisù"));
        Intent detail = started(activity, DetailView.class);
        assertEquals("tiramisu", detail.getStringExtra("rif"));
        // The detail receives the recipes of the tapped row (two), not the whole section.
        assertEquals(2, detail.<DataMessageStructList>getParcelableArrayListExtra("data_as_list").size());

        // The row's "find out more" node opens a filtered list within the same activity.
        click(node(activity, "Pronti in 20 minuti: scopri di più"));
        waitForNode(activity, "Besciamella 15 min");
        assertTrue(AppHost.received("static.recipes.example", "/sections/filter/pronti-in-20-minuti"));
        click(node(activity, "Insalata caprese 10 min"));
        detail = started(activity, DetailView.class);
        assertEquals("insalata-caprese", detail.getStringExtra("rif"));
        // The filtered list passes its three recipes to the detail.
        assertEquals(3, detail.<DataMessageStructList>getParcelableArrayListExtra("data_as_list").size());

        back(activity);
        waitForNode(activity, "Sapori d'autunno");
        // The first back leaves the filtered list but keeps the section's rows.
        assertNull(node(activity, "Besciamella 15 min"));
        back(activity);
        // With no inner list left, the second back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
