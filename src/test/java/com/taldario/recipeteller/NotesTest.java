/*
 * Robolectric tests for NoteActivity, which keeps a per-recipe note on the server behind Google
 * sign-in. openNote builds the same intent the detail screen sends, with a DataMessageStruct
 * carrying rif, title, image and picture. signIn taps the FAB, answers the sign-in
 * activity-for-result with an account built from a parcel, and waits for the editor. Sign-in
 * leaves a token in default preferences under user_account, so later openNote calls in the same
 * test load the stored note with no further sign-in. Server calls are checked through AppHost by
 * host and path.
 */
package com.taldario.recipeteller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.taldario.recipeteller.appstart.NetworkClients;
import com.taldario.structs.DataMessageStruct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class NotesTest {

    /**
     * Host of the account endpoints RegUser, GetNote and SetNote that the assertions check.
     */
    private static final String HOST = "cdn-ricette.recipes.example";

    @Before
    public void setUp() {
        AppHost.start();
    }

    private static SharedPreferences prefs() {
        // The default preferences file where the note screen keeps the token and account type.
        return PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext());
    }

    /** The intent DetailViewAdapter.openNoteEditor sends. */
    private static NoteActivity openNote(String rif, String title, String image, String picture) {
        DataMessageStruct data = new DataMessageStruct();
        data.data_map.put("rif", rif);
        data.data_map.put("title", title);
        data.data_map.put("image", image);
        data.data_map.put("picture", picture);
        // The struct travels as the "data_obj" extra, the key the screen reads its recipe from.
        return openNote(new Intent(ApplicationProvider.getApplicationContext(), NoteActivity.class).putExtra("data_obj", data));
    }

    private static NoteActivity openNote(Intent intent) {
        return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
    }

    /**
     * Google Play services' part: the sign-in result intent carrying the account. The account is built
     * from its parcel form (the form Play services hands it over in), with only the id (field 2) set.
     */
    private static Intent signInResult(String id) {
        Parcel p = Parcel.obtain();
        // beginObjectHeader reserves the object's header and returns its position;
        // finishObjectHeader fills in the length once field 2 is written, and rewinding to
        // position 0 lets CREATOR read it back, with every other account field left at its
        // default.
        int header = SafeParcelWriter.beginObjectHeader(p);
        SafeParcelWriter.writeString(p, 2, id, false);
        SafeParcelWriter.finishObjectHeader(p, header);
        p.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(p);
        // The parcel goes back to the pool only after the account has been built from it.
        p.recycle();
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /** Answers the sign-in screen the activity started with the account. */
    private static void returnSignIn(Activity activity, String id) {
        // Takes the next activity started for result, failing if there is none, and hands the
        // result back to the activity with that request's intent so the request code matches.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("sign-in started", started);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, signInResult(id));
    }

    /** Taps the FAB with no token: sign-in, RegUser, GetNote, then the editor opens. */
    private static void signIn(NoteActivity a, String id) {
        a.findViewById(R.id.fab).performClick();
        returnSignIn(a, id);
        // A visible EditView marks the end of the chain of sign-in, registration and note loading.
        AppHost.waitFor("editor", () -> a.findViewById(R.id.EditView).getVisibility() == View.VISIBLE);
    }

    private static String mainText(NoteActivity a) {
        return ((TextView) a.findViewById(R.id.mainText)).getText().toString();
    }

    private static void type(NoteActivity a, String text) {
        ((EditText) a.findViewById(R.id.noteEditText)).setText(text);
    }

    @Test
    public void signInLoadsNoteAndSendStoresIt() {
        NoteActivity a = openNote("tiramisu", "Tiramisù", "r008", "tiramisu");
        assertEquals("Tiramisù", ((TextView) a.findViewById(R.id.title)).getText().toString());
        // Before sign-in the screen shows the title from the extras and the no-note placeholder.
        assertEquals("Non hai ancora aggiunto nessuna nota", mainText(a));
        // The header image request path holds both the image id r008 and the picture name
        // tiramisu.
        AppHost.waitFor("header image", () -> AppHost.received("cloudimage.recipes.example",
                "/v1/ricette/s3/app.ricette/images/r008/tiramisu_big.jpg/get/720x540.webp"));

        signIn(a, "user-1");
        assertTrue(AppHost.received(HOST, "/account/v1/RegUser"));
        assertTrue(AppHost.received(HOST, "/account/v1/GetNote"));
        // Sign-in stores a non-empty token and records the account type as google.
        assertFalse(prefs().getString("user_account", "").isEmpty());
        assertEquals("google", prefs().getString("user_account_type", ""));

        type(a, "Meno zucchero");
        a.findViewById(R.id.ButtonNoteSend).performClick();
        // A successful send closes the screen.
        AppHost.waitFor("closed", a::isFinishing);

        // With the saved token the screen opens on the stored note.
        NoteActivity again = openNote("tiramisu", "Tiramisù", "r008", "tiramisu");
        AppHost.waitFor("stored note", () -> mainText(again).equals("Meno zucchero"));
    }

    @Test
    public void failedSaveIsToldAndKeepsTheText() {
        NoteActivity a = openNote("pasta-e-ceci", "Pasta e ceci", "r013", "pasta-e-ceci");
        signIn(a, "user-4");
        type(a, "Meno zucchero");
        // Points NetworkClients at loopback port 1, so the SetNote call fails once the text is
        // already typed.
        System.setProperty(NetworkClients.SERVER_PROPERTY, "http://127.0.0.1:1");
        a.findViewById(R.id.ButtonNoteSend).performClick();
        AppHost.waitFor("told", () -> "La nota non è stata salvata".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // On failure a toast is shown, the loading panel is hidden, and the screen stays open with
        // the typed text kept.
        assertEquals(View.GONE, a.findViewById(R.id.loading_panel).getVisibility());
        assertFalse(a.isFinishing());
        assertEquals("Meno zucchero", ((EditText) a.findViewById(R.id.noteEditText)).getText().toString());
    }

    @Test
    public void backWithUnsavedTextAsksToSave() {
        NoteActivity a = openNote("torta-di-mele", "Torta di mele", "r009", "torta-di-mele");
        signIn(a, "user-2");
        type(a, "Bozza");
        // Back with unsaved text opens a confirm dialog titled "Salva"; its negative button closes
        // the screen without a SetNote request.
        a.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Salva", ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle(50);
        assertTrue(a.isFinishing());
        assertFalse(AppHost.received(HOST, "/account/v1/SetNote"));

        NoteActivity b = openNote("torta-di-mele", "Torta di mele", "r009", "torta-di-mele");
        // b opens with the token saved earlier, so GetNote runs at once; the hidden loading panel
        // shows it finished, and the placeholder shows nothing was stored.
        AppHost.waitFor("note loaded", () -> b.findViewById(R.id.loading_panel).getVisibility() == View.GONE);
        assertEquals("Non hai ancora aggiunto nessuna nota", mainText(b));
        // Already signed in, a tap on the static text switches straight to the editor.
        b.findViewById(R.id.StaticView).performClick();
        assertEquals(View.VISIBLE, b.findViewById(R.id.EditView).getVisibility());
        type(b, "Con la cannella");
        b.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("stored and closed", b::isFinishing);

        NoteActivity c = openNote("torta-di-mele", "Torta di mele", "r009", "torta-di-mele");
        AppHost.waitFor("stored note", () -> mainText(c).equals("Con la cannella"));
    }

    @Test
    public void unknownTokenIsCleared() {
        // commit() writes a token the server does not know before the screen opens; the screen
        // must then clear it and keep the placeholder.
        prefs().edit().putString("user_account", "stale-token").commit();
        NoteActivity a = openNote("tiramisu", "Tiramisù", "r008", "tiramisu");
        AppHost.waitFor("token cleared", () -> prefs().getString("user_account", "").isEmpty());
        assertEquals("Non hai ancora aggiunto nessuna nota", mainText(a));
    }

    @Test
    public void settingsLinksTheAccount() {
        DataMessageStruct data = new DataMessageStruct();
        data.data_map.put("type", "impostazioni");
        // A data_obj of type "impostazioni" makes MainActivity open the settings fragment
        // directly; it is looked up by tag and only used once its view exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("data_obj", data)).setup().get();
        AppHost.waitFor("settings", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("Fragment_Impostazioni");
            return f != null && f.getView() != null;
        });
        RecyclerView rv = main.getSupportFragmentManager().findFragmentByTag("Fragment_Impostazioni").getView().findViewById(R.id.listview);
        assertEquals("Nessun account collegato", subtitle(rv, "Collega Account"));

        accountRow(rv, "Collega Account").performClick();
        // The sign-in started from the settings row is answered on MainActivity, which hosts the
        // fragment.
        returnSignIn(main, "user-3");
        AppHost.waitFor("token", () -> !prefs().getString("user_account", "").isEmpty());
        assertEquals("google", prefs().getString("user_account_type", ""));
        AppHost.settle(50);
        // After linking, the row's subtitle changes from the unlinked text to "Google".
        assertEquals("Google", subtitle(rv, "Collega Account"));
    }

    private static View accountRow(RecyclerView rv, String title) {
        // Only rows currently laid out as children are searched; a missing row throws an
        // AssertionError naming it instead of returning null.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.title);
            if (t != null && t.getText().toString().equals(title)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String subtitle(RecyclerView rv, String title) {
        return ((TextView) accountRow(rv, title).findViewById(R.id.sub_title)).getText().toString();
    }

    @Test
    public void noteShowsInTheDetailWhenComingBack() {
        // Opens the detail screen and taps the note button in its custom_area row; the started
        // intent is passed to openNote unchanged, exactly as the detail screen sent it.
        ActivityController<DetailView> c = DetailScreenTest.start("risotto-alla-zucca", "risotto-alla-zucca", "Risotto alla zucca");
        DetailView dv = c.get();
        DetailScreenTest.row(dv, "custom_area").findViewById(R.id.note).performClick();
        Intent intent = shadowOf(dv).getNextStartedActivity();
        // Pausing and stopping the detail screen mirrors it going to the background while the note
        // screen is on top.
        c.pause().stop();

        NoteActivity a = openNote(intent);
        signIn(a, "user-4");
        type(a, "Più parmigiano");
        a.findViewById(R.id.ButtonNoteSend).performClick();
        AppHost.waitFor("closed", a::isFinishing);

        // Restarting and resuming the detail screen makes it reload, after which its list gains a
        // "note" row with the saved text.
        c.restart().resume();
        AppHost.waitFor("note row", () -> dv.detail.list.stream().anyMatch(r -> r.type.equals("note")));
        assertEquals("Più parmigiano", DetailScreenTest.text(DetailScreenTest.row(dv, "note"), R.id.text));
    }
}
