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
     * Each static handler receives the owning View_Search and the clicked view.
     */
    @Override
    public void onClick(View doClick) {
        switch (action) {
            case ACTION_BACK:
                View_Search.onBackButtonClick(searchView, doClick);
                break;
            case ACTION_SPEECH:
                View_Search.onSpeechButtonClick(searchView, doClick);
                break;
            case ACTION_SEARCH:
                View_Search.onSearchButtonClick(searchView, doClick);
                break;
            default:
                View_Search.onKeyboardButtonClick(searchView, doClick);
                break;
        }
    }
}
