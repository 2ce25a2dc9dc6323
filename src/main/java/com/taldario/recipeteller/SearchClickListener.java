package com.taldario.recipeteller;

import android.view.View;

// Forwards a click to the View_Search handler selected by `action`.
public final class SearchClickListener implements View.OnClickListener {

    /**
     * Action codes passed to the constructor. Any value outside 0 to 2 falls through to the
     * keyboard handler.
     */
    private static final int ACTION_BACK = 0;
    private static final int ACTION_SPEECH = 1;
    private static final int ACTION_SEARCH = 2;

    public final int action;
    public final View_Search searchView;

    public SearchClickListener(View_Search searchView, int action) {
        this.action = action;
        this.searchView = searchView;
    }

    /**
     * Each action runs the View_Search member that its own click listener calls.
     */
    @Override
    public void onClick(View view) {
        switch (action) {
            case ACTION_BACK:
                searchView.finish();
                break;
            case ACTION_SPEECH:
                searchView.promptSpeechInput();
                break;
            case ACTION_SEARCH:
                searchView.search();
                break;
            default:
                searchView.showSoftKeyboard();
                break;
        }
    }
}
