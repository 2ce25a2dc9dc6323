/*
 * Shows a contact screen. initialize sizes a header image to half the screen height, places the
 * form container so it overlaps the lower part of the image, loads the header picture with Coil,
 * and wires the button to sendMail. sendMail hands the typed message to an email app through a
 * mailto intent and shows a toast when no app can take it. The soft keyboard is hidden after
 * setup, on pause and on destroy.
 */
package com.taldario.recipeteller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.taldario.common.AdManager_InsideActivity;

import java.util.Objects;

public class Fragment_Contattaci extends _MainTemplate {

    AdManager_InsideActivity mAdManager_InsideActivity;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (mAdManager_InsideActivity!=null) mAdManager_InsideActivity.adManager.reloadAd();
        } catch (Exception ignored) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        on_create_view();

        // initialize reads this.view, so the inflated layout must be assigned before it is called.
        this.view = inflater.inflate(R.layout.activity_fragment__contattaci, container, false);
        this.initialize();
        return this.view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created only once the view exists and tied to the view's lifecycle owner, so
        // onConfigurationChanged sees null until then.
        mAdManager_InsideActivity = new AdManager_InsideActivity(mActivity, getViewLifecycleOwner(), view, "contattaci");
    }

    @Override
    public void onPause() {
        this.hideSoftKeyboard();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        this.hideSoftKeyboard();
        super.onDestroy();
    }

    public void hideSoftKeyboard() {
        try {
            // Once the fragment is detached, getActivity() returns null; requireNonNull then
            // throws, and the catch skips hiding. Without a focused view there is no window token,
            // so nothing is hidden.
            View view = Objects.requireNonNull(getActivity()).getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void initialize() {

        final EditText editText = this.view.findViewById(R.id.form_messaggio_2);

        int AREA_HEIGHT_PERC = 50;
        int TOP_MARGIN_BASE = 40;
        // Sizes are converted to pixels with the density; at density 2.0 the side margin is 80 px
        // and the content height is 600 px.
        int TOP_MARGIN = (int) (TOP_MARGIN_BASE * this.api.density);
        int HEIGHT_CONTENT = (int) (300 * this.api.density);

        // The header takes half of realHeight. For realHeight 2000 that is 1000 px, and the
        // container's top margin becomes 1000 - 600 = 400 px, so the form overlaps the lower 600
        // px of the image. If the area is smaller than the content, say 500 px for realHeight
        // 1000, HEIGHT_CONTENT drops to 0 and the form starts at the image's bottom edge.
        int HEIGHT_AREA = (int) ((float)this.api.realHeight * AREA_HEIGHT_PERC / 100);
        if (HEIGHT_AREA - HEIGHT_CONTENT < 0) HEIGHT_CONTENT = 0;

        ImageView imgMain = this.view.findViewById(R.id.header_image);
        LinearLayout container = this.view.findViewById(R.id.container_content);

        ViewGroup.LayoutParams params = imgMain.getLayoutParams();

        params.height = HEIGHT_AREA;
        imgMain.setLayoutParams(params);

        // The cast requires the container's parent to be a FrameLayout.
        FrameLayout.LayoutParams mlp = (FrameLayout.LayoutParams) container.getLayoutParams();
        mlp.setMargins(TOP_MARGIN,HEIGHT_AREA - HEIGHT_CONTENT,TOP_MARGIN,0);
        container.setLayoutParams(mlp);

        TextView titleObj = this.view.findViewById(R.id.title);
        titleObj.setText("Ci vuoi contattare? Puoi farlo usando questo form");

        FloatingActionButton fab = this.view.findViewById(R.id.fab);
        Drawable d = ContextCompat.getDrawable(this.getContext(), R.drawable.ic_check_black_24dp );

        if (d != null) {
            // mutate gives this drawable its own state, so tinting it white does not change other
            // users of the same resource.
            d.mutate();
            d.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        }

        fab.setImageDrawable(d);

        fab.setOnClickListener(v -> sendMail(editText, v));

        // Clears any earlier bitmap before Coil loads the header picture into the view.
        imgMain.setImageBitmap(null);

        try {
            ImageLoader imageLoader = Coil.imageLoader(imgMain.getContext());
            ImageRequest request = new ImageRequest.Builder(imgMain.getContext())
                    .data("https://images.recipes.example/v1/ricette/s3/app.ricette/app_images/contattaci.jpg_big.jpg/get/720x540.webp")
                    .crossfade(true)
                    .target(imgMain)
                    .build();
            imageLoader.enqueue(request);
        } catch (Exception ig){}

        this.hideSoftKeyboard();
    }

    void sendMail(EditText editText, View v) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@recipes.example")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_SUBJECT, "App Il Ricettario");
        // The message goes in exactly as typed; an empty form still opens the mail app, with an
        // empty body.
        intent.putExtra(Intent.EXTRA_TEXT, editText.getText().toString());
        // With no installed app that handles the intent, the user is told so.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(v.getContext(), "Nessuna app per inviare email", Toast.LENGTH_LONG).show();
        }
    }
}
