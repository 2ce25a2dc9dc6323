package com.taldario.recipeteller;

import android.content.SharedPreferences;

import com.taldario.structs.DataMessageStructList;

// kind 0: detailView is a DetailView and dataList a String; otherwise SharedPreferences and String.
// OpenView always treats them as DetailView and DataMessageStructList.
public final class DetailOpener implements HandlerCB, _AppInterface {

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
            DetailView$RequestData$1.fillMatchingLinks((DetailView) detailView, (String) dataList, ok, html);
        } else {
            _ApiV2.saveStatsDate((SharedPreferences) detailView, (String) dataList, ok, html);
        }
    }

    /**
     * Ignores kind, so an instance built for cb with a String dataList fails this cast.
     */
    @Override
    public void OpenView() {
        DetailView.onGoToItem((DetailView) detailView, (DataMessageStructList) dataList);
    }
}
