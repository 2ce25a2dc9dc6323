package com.taldario.recipeteller;

import android.content.SharedPreferences;

// kind 0: detailView is a DetailView and dataList a String; otherwise SharedPreferences and String.
public final class DetailOpener implements HandlerCB {

    public final int kind;
    public final Object detailView;
    public final Object dataList;

    public DetailOpener(Object detailView, Object dataList, int kind) {
        this.kind = kind;
        this.detailView = detailView;
        this.dataList = dataList;
    }

    /**
     * Both branches cast detailView and dataList, so mismatched types throw ClassCastException
     * when the result arrives.
     */
    @Override
    public void cb(Boolean ok, String html) {
        if (kind == 0) {
            DetailViewRequestData.Companion.fillMatchingLinks((DetailView) detailView, (String) dataList, ok, html);
        } else {
            _ApiV2.saveStatsDate((SharedPreferences) detailView, (String) dataList, ok, html);
        }
    }
}
