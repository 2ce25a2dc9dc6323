/*
 * Robolectric tests of the favourites screen and the shopping list, both opened by launching
 * MainActivity with a data_obj intent extra whose "type" entry picks the screen. Favourites are
 * made first by starring recipes on DetailView; the main screen is then opened, and its fragment
 * is found by tag. The favourites test reads the ViewPager's visible page. The shopping-list test
 * drives Compose through the rule, finding buttons by their shared content description and reading
 * every text node in screen order.
 */
package com.taldario.recipeteller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FiltersKt;
import androidx.compose.ui.test.SemanticsMatcher;
import androidx.compose.ui.test.SemanticsNodeInteraction;
import androidx.compose.ui.test.TextActionsKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.taldario.structs.DataMessageStruct;
import com.taldario.structs.DataMessageStructList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class FavouritesAndShoppingTest {

    /**
     * The rule must be a public field for JUnit to apply it; the Compose helpers below all query
     * through it.
     */
    @Rule
    public final ComposeTestRule compose = AppHost.composeRule();

    @Before
    public void setUp() {
        // Runs before every test, ahead of any activity the test builds.
        AppHost.start();
    }

    /** The main screen opened on the screen an intent's data_obj type names. */
    static ActivityController<MainActivity> openMain(String type, String tag) {
        DataMessageStruct data = new DataMessageStruct();
        data.data_map.put("type", type);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("data_obj", data)).setup();
        // The tests read the fragment's view right after this returns, so it waits until the
        // fragment is both attached under the tag and has its view.
        AppHost.waitFor(tag, () -> {
            Fragment f = c.get().getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return c;
    }

    private static void star(String rif, String title) {
        // The rif is passed as both of the first two arguments; clicking the starred_no item stars
        // the recipe, which the favourites test then expects to find listed.
        DetailView dv = DetailScreenTest.start(rif, rif, title).get();
        shadowOf(dv).clickMenuItem(R.id.starred_no);
    }

    /** The shown page's list. */
    private static RecyclerView page(ViewPager pager) {
        // Lets the pager lay out after a page change, before its children's positions are
        // compared.
        AppHost.settle(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            RecyclerView rv = v.findViewById(R.id.listview);
            // The shown page is the child whose left edge equals the pager's scroll offset; for
            // example, after setCurrentItem(2) on a pager of width W, that page's left and scrollX
            // are both 2W.
            if (rv != null && v.getLeft() == pager.getScrollX()) {
                return rv;
            }
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    @Test
    public void favouritesListStarredRecipesByCategory() {
        star("tiramisu", "Tiramisù");
        star("risotto-alla-zucca", "Risotto alla zucca");

        MainActivity main = openMain("preferiti", "Fragment_Preferiti").get();
        View root = main.getSupportFragmentManager().findFragmentByTag("Fragment_Preferiti").getView();
        ViewPager pager = root.findViewById(R.id.pager);
        AppHost.waitFor("pager", () -> pager.getVisibility() == View.VISIBLE);
        assertTrue(AppHost.received("cdn-ricette.appvendor.example", "/LookupStarred"));
        // Three pages for two starred recipes: "Tutte" plus one per category ("Primi" and, at
        // index 2, "Dolci").
        assertEquals(3, pager.getAdapter().getCount());

        List<String> tabs = AppHost.texts(MainScreenTest.find(pager, PagerTabStrip.class));
        assertTrue(tabs.toString(), tabs.contains("Tutte") && tabs.contains("Primi"));
        List<String> all = AppHost.texts(page(pager));
        // Each row gives its title then its time, so two recipes yield four texts.
        assertEquals(List.of("Tiramisù", "30'", "Risotto alla zucca", "40'"), all);
        AppHost.waitFor("thumbnail", () -> AppHost.received("cloudimage.example",
                "/v1/ricette/s3/app.ricette/images/r008/tiramisu_big.jpg/get/150x150.webp"));

        // With no animation, the page is current at once and needs only a short settle.
        pager.setCurrentItem(2, false);
        AppHost.settle(100);
        assertTrue(AppHost.texts(MainScreenTest.find(pager, PagerTabStrip.class)).contains("Dolci"));
        RecyclerView dolci = page(pager);
        assertEquals(List.of("Tiramisù", "30'"), AppHost.texts(dolci));

        dolci.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailView.class.getName(), detail.getComponent().getClassName());
        assertEquals("tiramisu", detail.getStringExtra("rif"));
        ArrayList<DataMessageStructList> list = detail.getParcelableArrayListExtra("data_as_list");
        // The detail gets only the tapped page's list (the one dessert), not every favourite.
        assertEquals(1, list.size());

        // A reload answered with text that is not JSON (an error page) shows the placeholder.
        ((Fragment_Preferiti) main.getSupportFragmentManager().findFragmentByTag("Fragment_Preferiti"))
                .handleStarredResponse(true, "<html>Bad Gateway</html>");
        AppHost.settle(100);
        assertEquals(View.VISIBLE, root.findViewById(R.id.preferiti_empty).getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void nothingStarredShowsTheEmptyView() {
        MainActivity main = openMain("preferiti", "Fragment_Preferiti").get();
        View root = main.getSupportFragmentManager().findFragmentByTag("Fragment_Preferiti").getView();
        AppHost.waitFor("empty view", () -> root.findViewById(R.id.preferiti_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.pager).getVisibility());
        // With nothing starred, no lookup request is sent at all.
        assertFalse(AppHost.received("cdn-ricette.appvendor.example", "/LookupStarred"));
    }

    // ---------------------------------------------------------------------------------------
    // Shopping list

    /** The row icons and the round buttons (all described "meno"), in screen order. */
    private SemanticsNodeInteraction button(int index) {
        // Matches the exact description, case-sensitive, on the merged tree; the index counts
        // through all such nodes in screen order.
        return compose.onAllNodes(FiltersKt.hasContentDescription("meno", false, false)
                .and(FiltersKt.hasClickAction()), false).get(index);
    }

    private void click(SemanticsNodeInteraction node) {
        ActionsKt.performClick(node);
        // Waits for recomposition, so the next query sees the screen the click led to.
        compose.waitForIdle();
    }

    /** Fills the form's title and quantity and sends it. */
    private void save(String title, String qty) {
        // The form may not be composed yet, so this waits up to 5 s for its text fields; field 0
        // takes the title, field 1 the quantity, and on the form button 0 sends it.
        compose.waitUntil(5_000, () -> !compose.onAllNodes(FiltersKt.hasSetTextAction(), false)
                .fetchSemanticsNodes(false, "").isEmpty());
        TextActionsKt.performTextReplacement(compose.onAllNodes(FiltersKt.hasSetTextAction(), false).get(0), title);
        TextActionsKt.performTextReplacement(compose.onAllNodes(FiltersKt.hasSetTextAction(), false).get(1), qty);
        click(button(0));
    }

    /** Waits until the list shows exactly these texts (quantity, title, ...). */
    private void waitForRows(String... texts) {
        List<String> want = List.of(texts);
        // With no arguments, want is empty, which waits for a list with no text at all.
        compose.waitUntil(5_000, () -> rows().equals(want));
    }

    /** The texts shown, in screen order. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        // Reads the unmerged tree, so each text node counts once; every string a node carries is
        // appended in order.
        compose.onAllNodes(SemanticsMatcher.Companion.keyIsDefined(SemanticsProperties.INSTANCE.getText()), true)
                .fetchSemanticsNodes(false, "")
                .forEach(n -> n.getConfig().get(SemanticsProperties.INSTANCE.getText()).forEach(t -> out.add(t.getText())));
        return out;
    }

    @Test
    public void shoppingListAddEditChangeDeleteAndKeep() {
        ActivityController<MainActivity> first = openMain("ListaDellaSpesaView", "ListaDellaSpesaView");
        // The list starts empty.
        waitForRows();

        // With no rows, the only "meno" button is the "+", at index 0.
        click(button(0));
        save("Latte", "2");
        waitForRows("2", "Latte");
        // One row uses buttons 0 to 3, so the "+" is now at index 4.
        click(button(4));
        save("Uova", "6");
        waitForRows("2", "Latte", "6", "Uova");

        // Row buttons: edit, plus, minus, delete; the "+" button last.
        click(button(0));
        save("Latte intero", "2");
        waitForRows("2", "Latte intero", "6", "Uova");
        // With two rows, row 0 uses buttons 0 to 3 and row 1 uses 4 to 7, so 5 is the second row's
        // plus: 6 becomes 7.
        click(button(5));
        waitForRows("2", "Latte intero", "7", "Uova");
        // Button 2 is the first row's minus: 2 becomes 1.
        click(button(2));
        waitForRows("1", "Latte intero", "7", "Uova");
        // Button 3 deletes the first row, leaving only Uova.
        click(button(3));
        waitForRows("7", "Uova");

        // The first activity is fully destroyed before a new one opens, so the rows seen after
        // this must have been kept outside it.
        first.pause().stop().destroy();
        openMain("ListaDellaSpesaView", "ListaDellaSpesaView");
        waitForRows("7", "Uova");
    }
}
