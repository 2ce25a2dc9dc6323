package com.taldario.recipeteller;

import android.content.SharedPreferences;

// kind 0: target is a DetailView and argument a String; otherwise SharedPreferences and String.
public final class DetailOpener implements HandlerCB {

    public final int kind;
    public final Object target;
    public final Object argument;

    public DetailOpener(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Both branches cast target and argument, so mismatched types throw ClassCastException
     * when the result arrives.
     */
    @Override
    public void cb(Boolean ok, String html) {
        if (kind == 0) {
            DetailViewRequestData.Companion.fillMatchingLinks((DetailView) target, (String) argument, ok, html);
        } else {
            _ApiV2.saveStatsDate((SharedPreferences) target, (String) argument, ok, html);
        }
    }
}
