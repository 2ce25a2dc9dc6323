/*
 * Covers the detail screen's reading mode under Robolectric. Tapping play downloads the recipe's
 * audio from AppHost's server into the app's files directory. The avanti, indietro, ripeti and
 * exit buttons then move a MediaPlayer through those files, while a TextSwitcher shows the step
 * and the matching step row is highlighted. After the CAMERA grant a front camera's preview frames
 * feed a motion check that advances one step per wave. setUp registers each possible audio file
 * with ShadowMediaPlayer, and the helpers settle the main looper after each click and find the
 * playing file by its data source.
 */
package com.taldario.recipeteller;

import static com.taldario.recipeteller.DetailScreenTest.row;
import static com.taldario.recipeteller.DetailScreenTest.start;
import static com.taldario.recipeteller.DetailScreenTest.tap;
import static com.taldario.recipeteller.DetailScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Issue 9: reading mode (step-by-step audio) and the hands-free next step, from the detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class ReadingModeTest {

    /**
     * Host and path prefix of audio downloads; a recipe folder and a file name follow, as in
     * r005/header.json.
     */
    private static final String AUDIO = "static.appvendor.example";
    private static final String AUDIO_PATH = "/app_api_content/ricette_parlanti/audio_v1/";

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        AppHost.start();
        // A phone with a front camera; the files the audio download writes play for 400 ms.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // ShadowMediaPlayer only prepares sources it has media info for: each gets a 400 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file("header").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(400, 0));
        // Registers body_0 to body_7, enough for the longest recipe used here.
        for (int i = 0; i < 8; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file("body_" + i).getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(400, 0));
        }
    }

    /**
     * Resolves names in the files directory, where the audio download writes.
     */
    private File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    /** Taps play and waits for the audio to be ready; the first reading's help overlay is tapped away. */
    private static void play(DetailView dv) {
        tap(row(dv, "custom_area").findViewById(R.id.play));
        AppHost.waitFor("audio", () -> dv.getLettura().hasLoded);
        // Helpchild is set only while the first reading's help overlay is shown, so later readings
        // skip this click.
        if (dv.Helpchild != null) {
            dv.Helpchild.performClick();
        }
        // Lets the first clip start before the caller checks what is playing.
        AppHost.settle(50);
    }

    private static void press(DetailView dv, int id) {
        dv.findViewById(id).performClick();
        // Runs the looper for 50 ms so the playback change posted by the click takes effect.
        AppHost.settle(50);
    }

    /** The step box's text (Robolectric's ViewAnimator shadow leaves TextSwitcher writing to its second view). */
    private static String stepText(DetailView dv) {
        TextSwitcher box = dv.findViewById(R.id.current_step_text);
        return ((TextView) box.getChildAt(1)).getText().toString();
    }

    /** The file the reading plays now. */
    private String playing(DetailView dv) {
        // Asserted first, so a null result can only mean the playing source is not a file in the
        // files directory.
        assertTrue(dv.mediaPlayer.isPlaying());
        DataSource source = shadowOf(dv.mediaPlayer).getDataSource();
        for (String name : app.getFilesDir().list()) {
            // Both sides are built from absolute paths, matching how the sources were registered
            // in setUp.
            if (DataSource.toDataSource(file(name).getAbsolutePath()).equals(source)) {
                return name;
            }
        }
        return null;
    }

    private static boolean highlighted(DetailView dv, int step) {
        View row = row(dv, "passi_row", step);
        RecyclerView list = dv.findViewById(R.id.listview);
        // Both the selected index and a background on the row's container are required: one
        // without the other is not a highlight.
        return dv.CurrentStepSelected == list.getChildAdapterPosition(row)
                && row.findViewById(R.id.linear_container_).getBackground() != null;
    }

    @Test
    public void readingDownloadsTheAudioAndPlaysStepByStep() throws Exception {
        // Granting the camera up front keeps play from stopping to ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DetailView dv = start("lasagne-alla-bolognese", "lasagne-alla-bolognese", "Lasagne").get();
        // The minus tap drops the servings to 5, so the value after play shows whether reading
        // resets them.
        tap(row(dv, "ingredienti_header").findViewById(R.id.ic_meno_button));
        assertEquals(5, dv.detail.num_persone_as_int);

        play(dv);
        assertEquals(View.VISIBLE, dv.findViewById(R.id.layout_audio_bar).getVisibility());
        // Starting the reading brings the servings back to 6, undoing the earlier decrement.
        assertEquals(6, dv.detail.num_persone_as_int);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, dv.getRequestedOrientation());
        // Eight steps: the header and two chunks of six, saved one file per step.
        assertTrue(AppHost.received(AUDIO, AUDIO_PATH + "r005/header.json"));
        // Two body files fetched and no third: the eight steps come in two chunks, then are saved
        // one file per step.
        assertTrue(AppHost.received(AUDIO, AUDIO_PATH + "r005/body_0.json"));
        assertTrue(AppHost.received(AUDIO, AUDIO_PATH + "r005/body_1.json"));
        assertFalse(AppHost.received(AUDIO, AUDIO_PATH + "r005/body_2.json"));
        for (String name : Arrays.asList("header", "body_0", "body_7")) {
            assertTrue(name, file(name).length() > 44);
        }
        // The marker file names the recipe whose audio is on disk; a later play compares against
        // it to keep or clear the files.
        assertTrue(new String(Files.readAllBytes(file("info_audio.dat").toPath())).contains("lasagne-alla-bolognese"));

        assertEquals("Lettura ingredienti", stepText(dv));
        // Reading begins at the header step, before step 0.
        assertEquals("header", playing(dv));

        press(dv, R.id.avanti);
        assertEquals("Preparate il ragù e la besciamella.", stepText(dv));
        assertEquals("body_0", playing(dv));
        assertTrue(highlighted(dv, 0));
        press(dv, R.id.avanti);
        assertEquals("Scaldate il forno a 180 gradi.", stepText(dv));
        assertEquals("body_1", playing(dv));
        assertTrue(highlighted(dv, 1));
        press(dv, R.id.indietro);
        assertEquals("body_0", playing(dv));
        MediaPlayer before = dv.mediaPlayer;
        press(dv, R.id.ripeti);
        assertEquals("Preparate il ragù e la besciamella.", stepText(dv));
        assertEquals("body_0", playing(dv));
        // Repeating replays the same file on a new MediaPlayer instance rather than rewinding the
        // old one.
        assertTrue(before != dv.mediaPlayer);

        press(dv, R.id.exit);
        assertFalse(dv.mediaPlayer.isPlaying());
        assertEquals(View.GONE, dv.findViewById(R.id.layout_audio_bar).getVisibility());
        assertEquals(View.GONE, dv.findViewById(R.id.current_step_container).getVisibility());
        // Exit also releases the portrait lock set at the start of the reading.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, dv.getRequestedOrientation());
        // The servings controls are back after the stop.
        View header = row(dv, "ingredienti_header");
        assertTrue(header.findViewById(R.id.ingredienti_title).isShown());
        assertEquals("Ingredienti per 6 persone", text(header, R.id.ingredienti_title));
        tap(header.findViewById(R.id.ic_add_button));
        // Plus takes the servings to 7, and the quantity is rescaled and printed with two
        // decimals.
        assertEquals("583.33", text(row(dv, "ingredienti_row"), R.id.qty));
    }

    @Test
    public void audioIsKeptForTheSameRecipeAndClearedForAnother() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Two recipes are passed so the detail screen has a next button to leave by.
        DetailView dv = start("lasagne-alla-bolognese", "lasagne-alla-bolognese", "Lasagne", "tiramisu", "Tiramisù").get();
        play(dv);
        press(dv, R.id.exit);

        AppHost.server().received().clear();
        play(dv);
        assertEquals("header", playing(dv));
        // No header request on the second play: the files kept for the same recipe are reused.
        assertFalse(AppHost.received(AUDIO, AUDIO_PATH + "r005/header.json"));

        // Leaving the recipe while reading stops it and lets the camera go.
        Camera camera = DetailView.Companion.getCamera();
        tap(row(dv, "next").findViewById(R.id.rightButton));
        assertTrue(shadowOf(camera).isReleased());
        assertNull(DetailView.Companion.getCamera());
        assertEquals(View.GONE, dv.findViewById(R.id.layout_audio_bar).getVisibility());
        DetailScreenTest.waitLoaded(dv, "tiramisu");
        // The next recipe has its servings controls.
        View header = row(dv, "ingredienti_header");
        assertTrue(header.findViewById(R.id.ingredienti_title).isShown());
        assertEquals("Ingredienti per 6 persone", text(header, R.id.ingredienti_title));
        play(dv);
        assertTrue(AppHost.received(AUDIO, AUDIO_PATH + "r008/body_0.json"));
        // The other recipe has five body files; the leftover body_5 from the lasagne is deleted
        // rather than kept.
        assertTrue(file("body_4").exists());
        assertFalse(file("body_5").exists());
        assertTrue(new String(Files.readAllBytes(file("info_audio.dat").toPath())).contains("tiramisu"));
    }

    @Test
    public void silentModeShowsTheTextOnly() {
        // A value of 1 under do_recipe_mod selects silent mode: text only, no download.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("do_recipe_mod", 1).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DetailView dv = start("tiramisu", "tiramisu", "Tiramisù").get();
        MediaPlayer player = dv.mediaPlayer;
        play(dv);

        assertEquals("Montate i tuorli con lo zucchero finché sono chiari e spumosi.", stepText(dv));
        press(dv, R.id.avanti);
        assertEquals("Incorporate il mascarpone, poi gli albumi montati a neve.", stepText(dv));
        assertTrue(highlighted(dv, 1));
        // The same player instance stays and never plays in silent mode.
        assertTrue(player == dv.mediaPlayer);
        assertFalse(dv.mediaPlayer.isPlaying());
        assertFalse(AppHost.received(AUDIO, AUDIO_PATH + "r008/header.json"));
        assertFalse(file("header").exists());
    }

    @Test
    public void aHandWaveMovesToTheNextStep() {
        ActivityController<DetailView> c = start("tiramisu", "tiramisu", "Tiramisù");
        DetailView dv = c.get();
        // Play without the camera permission stops to request it before any reading starts.
        tap(row(dv, "custom_area").findViewById(R.id.play));

        // No camera permission yet: it is asked for, and the grant opens the front camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(dv).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(DetailView.Companion.getCamera());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The result is delivered by hand with the request's own code, as the system would after a
        // grant.
        dv.onRequestPermissionsResult(shadowOf(dv).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        Camera camera = DetailView.Companion.getCamera();
        assertNotNull(camera);
        assertTrue(shadowOf(camera).isPreviewing());
        AppHost.waitFor("audio", () -> dv.getLettura().hasLoded);
        dv.Helpchild.performClick();

        // Frames must match the preview size the camera reports.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Grey levels 40 and 220 differ widely, so switching between them counts as motion.
        byte[] still = frame(size, 40);
        byte[] moved = frame(size, 220);

        // Right after the start a motion is held back.
        feed(camera, still);
        feed(camera, moved);
        // A step index of -1 means no body step yet.
        assertEquals(-1, dv.getLettura().current_step);

        // Two seconds later (the screen keeps the wall-clock time): two equal frames are no motion, a
        // changed one is.
        AppHost.settle(2100);
        feed(camera, moved);
        assertEquals(-1, dv.getLettura().current_step);
        feed(camera, still);
        // The switch back to the still frame is a change, so it advances to step 0.
        AppHost.waitFor("step 0", () -> dv.getLettura().current_step == 0);
        assertEquals("Montate i tuorli con lo zucchero finché sono chiari e spumosi.", stepText(dv));

        // At most one step per two seconds.
        feed(camera, moved);
        // A changed frame within two seconds of the last step is ignored.
        assertEquals(0, dv.getLettura().current_step);
        AppHost.settle(2100);
        feed(camera, still);
        AppHost.waitFor("step 1", () -> dv.getLettura().current_step == 1);

        // The camera is let go on pause, taken again on resume, let go on exit.
        c.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(DetailView.Companion.getCamera());
        c.resume();
        Camera again = DetailView.Companion.getCamera();
        assertNotNull(again);
        press(dv, R.id.exit);
        assertTrue(shadowOf(again).isReleased());
        assertNull(DetailView.Companion.getCamera());
    }

    /** An NV21 frame of one grey level. */
    private static byte[] frame(Camera.Size size, int luma) {
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter size each,
        // so 640x480 needs 307200 + 153600 = 460800 bytes.
        byte[] f = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(f, 0, size.width * size.height, (byte) luma);
        // Chroma at 128 is neutral, so each frame is a plain grey.
        Arrays.fill(f, size.width * size.height, f.length, (byte) 128);
        return f;
    }

    /** Hands one preview frame to the camera's callback and lets its detection thread finish. */
    private static void feed(Camera camera, byte[] frame) {
        shadowOf(camera).invokePreviewCallback(frame);
        // Gives the detection thread 150 ms to compare the frame and post any step change.
        AppHost.settle(150);
    }
}
