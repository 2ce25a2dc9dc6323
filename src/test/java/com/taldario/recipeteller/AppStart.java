/*
 * Launches the app once from its launcher entry under Robolectric and records what the home screen
 * shows. AppHost.start comes first, so the server property is set and the startup provider has run
 * before the activity is built. The waiting and settling come next. The screenshot is taken last,
 * from the drawn decor view.
 */
package com.taldario.recipeteller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README): `mvn -B test -Dtest=AppStart`. Its name is outside Surefire's
 * default test patterns, so `mvn test` does not run it. It does the host's part (the replacement
 * server behind the setting, the startup provider), starts the app as the launcher does, waits for
 * the home screen to fill from the server, prints the title and the texts on screen and writes a
 * screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Server: " + AppHost.start().baseUrl());

        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so the activity starts as it
        // would from the device's home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        AppHost.waitFor("the home screen", () -> {
            TextView galleryTitle = activity.findViewById(R.id.header_title);
            // The header view may not exist before the layout fills, hence the null check; a
            // non-empty title means the server's data has arrived.
            return galleryTitle != null && galleryTitle.getText().length() > 0;
        });
        // the gallery and row images arrive after the texts
        AppHost.settle(1500);

        View screen = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getTitle());
        System.out.println("On screen: " + AppHost.texts(screen));

        // The bitmap takes the decor view's laid-out size in pixels; NATIVE graphics mode lets
        // draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project directory when the
        // test runs through Maven.
        File png = new File("target/home.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
