/*
 * Drives the search activity under Robolectric against the in-process server that setUp starts,
 * and checks each outcome of a query: result tabs, an empty answer, a failed request and a spoken
 * query. Tests reach the screen in one of two ways: through MainActivity's drawer item, which must
 * start View_Search, or by building View_Search with an empty intent. Helpers then read the tab
 * titles, find a page fragment by its getMNum() number and read the row titles from a page's list.
 * The info helper waits for the label to leave its initial search_all text, so a search must
 * already be under way when it is called. A last test opens the older Fragment_Search by posting
 * an EventBus event to MainActivity.
 */
package com.taldario.recipeteller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.taldario.recipeteller.repository_structs.SearchResults;
import com.taldario.structs.EventStruct;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Issue 7, parts 1-2: the search screen (View_Search) against the replacement server, and the old search fragment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class SearchScreenTest {

    @Before
    public void setUp() {
        // Every test sends requests to the server, so it is started before each one and no test
        // relies on another having run first.
        AppHost.start();
    }

    /** The search screen as the drawer's cerca opens it. */
    private static View_Search openFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // setup() has taken MainActivity through create, start and resume, so the navigation view
        // and its menu exist when the cerca item is picked.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.cerca));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(View_Search.class.getName(), started.getComponent().getClassName());
        // The screen is built from the very intent the drawer started, so any extras the drawer
        // puts on it reach View_Search as they would on a device.
        return Robolectric.buildActivity(View_Search.class, started).setup().get();
    }

    private static View_Search open() {
        return Robolectric.buildActivity(View_Search.class, new Intent()).setup().get();
    }

    /**
     * String.valueOf turns a tab with no text into "null" instead of throwing, so such a tab shows
     * up as a failed list comparison.
     */
    private static List<String> tabs(View_Search a) {
        TabLayout t = a.findViewById(R.id.tab_layout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < t.getTabCount(); i++) {
            out.add(String.valueOf(t.getTabAt(i).getText()));
        }
        return out;
    }

    /**
     * Returns null while the pager has not yet created page num, and the waitFor conditions below
     * use that null to tell when a page is ready.
     */
    private static View_Search_SinglePage page(View_Search a, int num) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof View_Search_SinglePage && ((View_Search_SinglePage) f).getMNum() == num) {
                return (View_Search_SinglePage) f;
            }
        }
        return null;
    }

    private static String info(View_Search a) {
        String start = a.getString(R.string.search_all);
        // The label starts as search_all, so a different text means the search has answered; the
        // container must also be visible before the text is returned.
        AppHost.waitFor("info panel", () -> !a.getInfoViewContainerLabel().getText().toString().equals(start));
        assertEquals(View.VISIBLE, a.getInfoViewContainer().getVisibility());
        return a.getInfoViewContainerLabel().getText().toString();
    }

    @Test
    public void queryWithResultsShowsOneTabPerCategory() {
        View_Search a = openFromDrawer();
        assertEquals(a.getString(R.string.search_all), a.getInfoViewContainerLabel().getText().toString());
        // With the field empty only the voice icon shows; typing below swaps it for the
        // text-search icon.
        assertEquals(View.VISIBLE, a.getIc_cerca_voice().getVisibility());
        assertEquals(View.GONE, a.getIc_cerca_text().getVisibility());

        a.getSearch().setText("zucca");
        assertEquals(View.VISIBLE, a.getIc_cerca_text().getVisibility());
        assertEquals(View.GONE, a.getIc_cerca_voice().getVisibility());
        a.getIc_cerca_text().performClick();
        // One main-thread task at a time: the shimmer shows once the search has started, before its answer.
        for (int i = 0; i < 10 && a.getShimmer_view_container().getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("shimmer while the request runs", View.VISIBLE, a.getShimmer_view_container().getVisibility());

        AppHost.waitFor("tabs", () -> a.getTab_layout().getVisibility() == View.VISIBLE && page(a, 0) != null);
        AppHost.settle(200);
        // The query is sent as the last path segment, so "zucca" must appear in the request path.
        assertTrue(AppHost.received("content.host.example", "/v2/search-v2/zucca"));
        assertEquals(View.GONE, a.getShimmer_view_container().getVisibility());
        assertEquals(View.GONE, a.getInfoViewContainer().getVisibility());
        // A first "Tutte" tab comes before one tab per category in the answer, and page 0 under
        // "Tutte" lists both recipes.
        assertEquals(List.of("Tutte", "Primi", "Vegan"), tabs(a));
        assertEquals(List.of("Risotto alla zucca", "Vellutata di zucca"), titles(page(a, 0)));

        // Each page gets the results Wire-encoded in its arguments.
        byte[] bytes = page(a, 0).requireArguments().getByteArray("data");
        // The bytes in page 0's "data" argument must equal a fresh encoding of the adapter's whole
        // data, which ties the page to the full result set.
        assertArrayEquals(SearchResults.ADAPTER.encode(a.getAdapter().getData()), bytes);

        // Passing false turns off smooth scrolling so the pager jumps straight to page 2; that
        // page is created lazily, hence the wait for its rows.
        a.getView_pager().setCurrentItem(2, false);
        AppHost.waitFor("page 2", () -> page(a, 2) != null && !titles(page(a, 2)).isEmpty());
        assertEquals(List.of("Vellutata di zucca"), titles(page(a, 2)));

        RecyclerView list = page(a, 2).requireView().findViewById(R.id.list);
        // Tapping the only row on page 2 must start DetailView with the recipe's rif as the "rif"
        // extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.waitFor("detail opened", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailView.class.getName(), detail.getComponent().getClassName());
        assertEquals("vellutata-di-zucca", detail.getStringExtra("rif"));
    }

    private static List<String> titles(View_Search_SinglePage p) {
        List<String> out = new ArrayList<>();
        RecyclerView list = p.requireView().findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    @Test
    public void queryWithoutResultsShowsNoResultsAndBackCloses() {
        View_Search a = open();
        a.getSearch().setText("xyzzy");
        // Sends the keyboard's search action, the second way a search starts besides tapping the
        // text icon.
        a.getSearch().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(a.getString(R.string.search_no_results), info(a));
        assertEquals(View.GONE, a.getTab_layout().getVisibility());
        assertEquals(View.GONE, a.getShimmer_view_container().getVisibility());

        // The back control has to finish the activity.
        a.getBack().performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedRequestShowsNotAvailable() {
        View_Search a = open();
        // This test relies on the server failing the request for the query "fail", which must show
        // search_not_available and keep the tabs hidden.
        a.getSearch().setText("fail");
        a.getIc_cerca_text().performClick();
        assertEquals(a.getString(R.string.search_not_available), info(a));
        assertEquals(View.GONE, a.getTab_layout().getVisibility());
    }

    @Test
    public void voiceResultIsSearched() {
        View_Search a = open();
        a.getIc_cerca_voice().performClick();
        // The voice icon must start speech recognition asking for exactly one result.
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, sent.intent.getAction());
        assertEquals(1, sent.intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));

        ArrayList<String> heard = new ArrayList<>(List.of("pizza"));
        // Handing back a recognizer result fills the field with the heard text and starts the
        // search without any tap.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("pizza", a.getSearch().getText().toString());
        AppHost.waitFor("tabs", () -> a.getTab_layout().getVisibility() == View.VISIBLE);
        assertTrue(AppHost.received("content.host.example", "/v2/search-v2/pizza"));
        // A category name that contains commas still gives a single tab.
        assertEquals(List.of("Tutte", "Pane, pizze e torte salate"), tabs(a));
    }

    @Test
    public void oldSearchFragmentOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // MainActivity loads the fragment under the tag named in the event, which is the tag the
        // test then looks it up by.
        EventBus.getDefault().post(new EventStruct("load_main_fragment", "Fragment_Search"));
        AppHost.waitFor("old search fragment", () -> main.getSupportFragmentManager().findFragmentByTag("Fragment_Search") != null);
        Fragment_Search f = (Fragment_Search) main.getSupportFragmentManager().findFragmentByTag("Fragment_Search");
        // The view fields are checked only after the fragment has had time to bind its views.
        AppHost.settle(100);
        assertNotNull(f.search);
        assertNotNull(f.voiceSearch);
        assertNotNull(f.tab_layout);
        assertNotNull(f.view_pager);
        assertEquals(View.VISIBLE, f.requireView().findViewById(R.id.search).getVisibility());
    }
}
