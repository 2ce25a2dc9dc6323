/*
 * A FrameLayout that builds its own vertical LinearLayout with a headline text and a
 * call-to-action button, then fills them from a NativeAd. setStyles and setNativeAd each change
 * only their own properties, so they can be called in either order.
 */
package com.taldario.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Native ad view (id native_template in native_ad_container_small). It stays empty until
 * setNativeAd gives it an ad; then it shows the headline and the call-to-action button.
 */
public class TemplateView extends FrameLayout {

    private final TextView headlineView;
    private final Button callToActionView;

    public TemplateView(Context context) {
        this(context, null);
    }

    /**
     * The two-argument form lets the view be inflated from XML; attrs go only to FrameLayout.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        headlineView = new TextView(context);
        callToActionView = new Button(context);
        // Hidden until an ad arrives, so an empty view shows no blank button.
        callToActionView.setVisibility(GONE);
        layout.addView(headlineView);
        layout.addView(callToActionView);
        addView(layout);
    }

    public void setStyles(NativeTemplateStyle styles) {
        // A style with no colour keeps the platform's default Button background.
        if (styles.getCallToActionBackgroundColor() != null) {
            callToActionView.setBackground(styles.getCallToActionBackgroundColor());
        }
    }

    public void setNativeAd(NativeAd nativeAd) {
        // The ad may leave headline or call to action null; setText shows null as empty text.
        headlineView.setText(nativeAd.getHeadline());
        callToActionView.setText(nativeAd.getCallToAction());
        // Made visible for every ad, even one without call-to-action text.
        callToActionView.setVisibility(VISIBLE);
    }
}
