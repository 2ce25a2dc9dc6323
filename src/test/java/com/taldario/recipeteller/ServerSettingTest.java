/*
 * Calls the app's data layer directly, with no screen, and checks both what comes back from the
 * in-process server started by AppHost.start() and which host and path the request used. One test
 * calls the suspending _Repository.getCategoryItems from Java through runBlocking; the other
 * passes a callback to _ApiV2.getLastSection and waits for it to fire.
 */
package com.taldario.recipeteller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.taldario.recipeteller.repository._Repository;
import com.taldario.structs.ReceiptList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The setting: the app's own calls reach the in-process replacement server and get its data. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

    @Test
    public void categoryItemsAreThatCategorysRecipes() throws Exception {
        AppHost.start();

        // runBlocking hands the coroutine continuation to the suspend function and blocks the test
        // thread until the list is returned.
        List<ReceiptList> items = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> _Repository.INSTANCE.getCategoryItems("primi", cont));

        List<String> rifs = new ArrayList<>();
        for (ReceiptList r : items) {
            // Joining rif and categoria checks the order and the category of every item in one
            // comparison.
            rifs.add(r.rif + "/" + r.categoria);
        }
        assertEquals("[spaghetti-alla-carbonara/primi, risotto-alla-zucca/primi, lasagne-alla-bolognese/primi]",
                rifs.toString());
        assertTrue(AppHost.received("content.host.example", "/v2/category/primi"));
    }

    @Test
    public void lastSectionHandsTheNewestInOrder() throws Exception {
        AppHost.start();
        // A one-element array lets the lambda store the callback's result where the test can read
        // it.
        String[] answer = new String[1];

        _ApiV2.getLastSection(ApplicationProvider.getApplicationContext(), (ok, body) -> answer[0] = ok + " " + body);
        AppHost.waitFor("last-news", () -> answer[0] != null);

        assertTrue(answer[0].startsWith("true "));
        // The startsWith check above proves the string begins with "true ", so substring(5) leaves
        // only the JSON body.
        JSONArray news = new JSONArray(answer[0].substring(5));
        List<String> rifs = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            rifs.add(new ReceiptList(news.getString(i), "string").rif);
        }
        // The request asks for 30 items but the answer has 15; only the first four are checked, in
        // order.
        assertEquals(15, news.length());
        assertEquals("[spaghetti-alla-carbonara, pasta-e-ceci, tiramisu, polpette-al-sugo]", rifs.toString());
        assertTrue(AppHost.received("cdn-ricette.appvendor.example", "/v2/last-news/30"));
    }
}
