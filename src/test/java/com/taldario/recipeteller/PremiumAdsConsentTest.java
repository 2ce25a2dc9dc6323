/*
 * Tests the premium screen, built with Compose, along with how billing purchases set the premium
 * state in CommonData, where the banner AdView appears, and the consent check. Before each test
 * the CommonData singleton is dropped by reflection and the GDPRChecker flag is cleared; after it,
 * test purchases and the consent requirement are removed, so no state carries into the next test.
 * open starts AppHost and launches MainActivity on the screen named by type. Billing launches are
 * seen through log lines tagged BillingClient, and the stored consent status is read by collecting
 * the first value of a data store flow.
 */
package com.taldario.recipeteller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.UserMessagingPlatform;
import com.taldario.common.AppCommonDataStore;
import com.taldario.common.CommonData;
import com.taldario.common.GDPRChecker;
import com.taldario.structs.DataMessageStruct;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

/** Issue 13: premium screen and state, ads on their stand-ins, consent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class PremiumAdsConsentTest {

    @Rule
    public ComposeTestRule compose = AppHost.composeRule();

    /** A new process: premium and ad state unknown, consent not checked, no purchase. */
    @Before
    public void freshProcess() throws Exception {
        // Setting the static INSTANCE field to null lets the next CommonData.getInstance() start
        // without an earlier test's premium or ads values.
        Field instance = CommonData.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        GDPRChecker.Shared.setChecked(false);
    }

    @After
    public void cleanUp() {
        BillingClient.clearTestPurchases();
        UserMessagingPlatform.setTestConsentRequired(false);
    }

    private static MainActivity open(String type) {
        AppHost.start();
        DataMessageStruct data = new DataMessageStruct();
        data.data_map.put("type", type);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MainActivity.class).putExtra("data_obj", data);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private void click(String text) {
        // Waiting for idle after the click lets recomposition, and any intent or billing call it
        // causes, finish before the test asserts.
        ActionsKt.performClick(AppHost.node(compose, text));
        compose.waitForIdle();
    }

    private static String billingFlows() {
        StringBuilder out = new StringBuilder();
        // Joins the message of each BillingClient log line, each ending in a newline; no billing
        // launch gives an empty string, one gives a single line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }

    private static String gdprStatus() {
        Context context = ApplicationProvider.getApplicationContext();
        try {
            // runBlocking on an empty context blocks the test thread until the flow emits its
            // first value; from Java the suspend lambda takes the scope and a continuation, and an
            // interruption becomes an AssertionError.
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> FlowKt.first(AppCommonDataStore.Shared.getGdprStatus(context), continuation));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void addPurchase(String sku, String token) {
        // A purchase for one product id, already in the PURCHASED state, which the app then sees
        // when it queries billing.
        BillingClient.addTestPurchase(new Purchase(List.of(sku), token, Purchase.PurchaseState.PURCHASED));
    }

    private static FrameLayout banner(android.app.Activity activity) {
        // Both MainActivity and DetailView have a bannerContainer, so the same lookup serves
        // either screen.
        return activity.findViewById(R.id.bannerContainer);
    }

    @Test
    public void premiumScreenUnpaidShowsPlansAndStartsPurchase() {
        MainActivity activity = open("premium");

        AppHost.node(compose, "Solo 2.99 € al mese. Disdici quando vuoi.");
        AppHost.node(compose, "Nessuna pubblicità tra le ricette");
        AppHost.node(compose, "Posso disdire quando voglio?");
        AppHost.node(compose, "Sì, su tutti i dispositivi con lo stesso account Google.");
        // Premium is known to be false, not still unknown as null, once an unpaid user's screen
        // has loaded.
        assertEquals(Boolean.FALSE, CommonData.getInstance().isPremium.getValue());

        // The FAQ answers are tappable: one opens subscription management in a browser view, the
        // other starts a mail intent to support.
        click("Sì, gestisci l'abbonamento dal Play Store.");
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manage.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", manage.getDataString());
        click("Scrivici e ti aiutiamo.");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@recipes.example", mail.getDataString());

        // Picking "Annuale" swaps the price text and the button; the tap launches exactly one
        // billing flow for the yearly offer.
        click("Annuale");
        AppHost.node(compose, "19.99 € all'anno: risparmi rispetto al piano mensile.");
        click("Abbonati per un anno");
        assertEquals("launchBillingFlow offerTokens=[stand-in-offer-recipeteller_premium_yearly-yearly]\n", billingFlows());
        AppHost.settle(200);
        // Launching the flow buys nothing, so premium stays false after the settle.
        assertEquals(Boolean.FALSE, CommonData.getInstance().isPremium.getValue());
    }

    @Test
    public void premiumScreenMonthlySubscriberUpgradesWithOldToken() {
        // An existing monthly purchase makes the user premium, and the upgrade flow carries that
        // purchase's token as oldPurchaseToken.
        addPurchase("recipeteller_premium", "token-monthly");
        open("premium");

        AppHost.node(compose, "Hai già l'abbonamento Mensile. Grazie!");
        AppHost.node(compose, "Scegli il tuo piano");
        AppHost.node(compose, "L'abbonamento si rinnova automaticamente fino alla disdetta.");
        assertEquals(Boolean.TRUE, CommonData.getInstance().isPremium.getValue());

        click("Passa al piano annuale");
        assertEquals("launchBillingFlow offerTokens=[stand-in-offer-recipeteller_premium_yearly-yearly] oldPurchaseToken=token-monthly\n",
                billingFlows());
    }

    @Test
    public void premiumScreenYearlySubscriberButtonDoesNothing() {
        addPurchase("recipeteller_premium_yearly", "token-yearly");
        open("premium");

        AppHost.node(compose, "Hai già l'abbonamento Annuale. Grazie!");
        // For a yearly subscriber the button launches no billing flow at all, so the log stays
        // empty.
        click("Abbonati per un anno");
        assertEquals("", billingFlows());
    }

    @Test
    public void homeRunsConsentOncePremiumIsKnownAndKeepsContentWithoutAds() throws Exception {
        MainActivity activity = open("home");
        // Home asks for the notification permission first; the consent check follows the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission request is answered as denied by calling onRequestPermissionsResult with
        // the recorded request code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});

        AppHost.waitFor("ads started", () -> Boolean.TRUE.equals(CommonData.getInstance().isMobileAdsReady.getValue()));
        assertEquals(Boolean.FALSE, CommonData.getInstance().isPremium.getValue());
        AppHost.waitFor("consent status stored", () -> "ok".equals(gdprStatus()));
        assertEquals(View.GONE, activity.findViewById(R.id.gdprLoadingContainer).getVisibility());
        // The banner container gets one AdView; with no ad loaded it has no children, and the list
        // still shows more than three rows.
        AppHost.waitFor("banner requested", () -> banner(activity).getChildCount() == 1);
        AdView adView = (AdView) banner(activity).getChildAt(0);
        assertEquals(0, adView.getChildCount());
        RecyclerView list = activity.findViewById(R.id.listview);
        assertTrue(list.getAdapter().getItemCount() > 3);
    }

    @Test
    public void listTapOpensDetailWhenNoInterstitialIsLoaded() {
        MainActivity activity = open("ultime");
        RecyclerView list = activity.findViewById(R.id.listview);
        AppHost.waitFor("latest recipes", () -> list.getChildCount() > 0);
        AppHost.waitFor("banner requested", () -> banner(activity).getChildCount() == 1);

        // A tap the way a user makes it, past the interstitial's 300 ms tap guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.getChildAt(0).performClick();
        // With no interstitial loaded, the tap starts DetailView at once instead of showing an ad
        // first.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailView.class.getName(), detail.getComponent().getClassName());

        // The detail screen built from that intent requests its own empty banner too.
        DetailView detailView = Robolectric.buildActivity(DetailView.class, detail).setup().get();
        AppHost.waitFor("detail banner requested", () -> banner(detailView).getChildCount() == 1);
        assertEquals(0, ((AdView) banner(detailView).getChildAt(0)).getChildCount());
    }

    @Test
    public void premiumUserGetsNoBanner() {
        addPurchase("recipeteller_premium", "token-monthly");
        MainActivity activity = open("ultime");
        AppHost.waitFor("premium known", () -> Boolean.TRUE.equals(CommonData.getInstance().isPremium.getValue()));
        // The extra half second after premium is known gives a banner time to appear if one were
        // added; the container must stay empty.
        AppHost.settle(500);
        assertEquals(0, banner(activity).getChildCount());
    }

    @Test
    public void acceptedTcStringIsValidatedAndAdsStart() throws Exception {
        // Consent is required, and the TC string is stored in default preferences under the IAB
        // key before the screen opens.
        UserMessagingPlatform.setTestConsentRequired(true);
        Context context = ApplicationProvider.getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABTCF_TCString", "CPaccepted").commit();
        MainActivity activity = open("contattaci");

        AppHost.waitFor("ads started", () -> Boolean.TRUE.equals(CommonData.getInstance().isMobileAdsReady.getValue()));
        // The stored string is sent for validation as part of the request path, and an accepted
        // one stores "ok" and starts ads.
        assertTrue(AppHost.received("iab-consent.service.example", "/v2/ricette/CPaccepted"));
        AppHost.waitFor("consent status stored", () -> "ok".equals(gdprStatus()));
        assertEquals(View.GONE, activity.findViewById(R.id.gdprLoadingContainer).getVisibility());
    }

    @Test
    public void rejectedTcStringShowsInfernalLoopDialog() throws Exception {
        UserMessagingPlatform.setTestConsentRequired(true);
        Context context = ApplicationProvider.getApplicationContext();
        // A rejected TC string shows the blocking dialog with its text and review button, and
        // stores "no" as the consent status.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABTCF_TCString", "REJECT-choices").commit();
        open("contattaci");

        AppHost.waitFor("infernal loop dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Per usare l'app gratuitamente è necessario accettare le finalità pubblicitarie. Puoi rivedere le tue scelte in qualsiasi momento.",
                ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        assertEquals("Rivedi le scelte", ((TextView) dialog.findViewById(R.id.dialogDismiss_button)).getText().toString());
        assertEquals("no", gdprStatus());
    }
}
