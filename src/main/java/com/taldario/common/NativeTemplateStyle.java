/*
 * Holds the style that TemplateView.setStyles applies; a Builder fills one instance and hands it
 * out.
 */
package com.taldario.common;

import android.graphics.drawable.ColorDrawable;

/**
 * Look of a TemplateView. Only the call-to-action background is set by the app.
 */
public class NativeTemplateStyle {

    /**
     * Null until the builder sets it, and TemplateView then leaves the button's background as it
     * is.
     */
    private ColorDrawable callToActionBackgroundColor;

    public ColorDrawable getCallToActionBackgroundColor() {
        return callToActionBackgroundColor;
    }

    public static class Builder {

        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public Builder withCallToActionBackgroundColor(ColorDrawable callToActionBackgroundColor) {
            styles.callToActionBackgroundColor = callToActionBackgroundColor;
            return this;
        }

        /**
         * Returns the same instance every time, so later builder calls also change styles already
         * handed out.
         */
        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
