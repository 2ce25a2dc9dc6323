/*
 * Shares one click listener class among several DetailViewAdapter buttons; each instance fixes its
 * action at construction and, on click, forwards the clicked view to the adapter method that
 * action selects.
 */
package com.taldario.recipeteller;

import android.view.View;

// Forwards a click to the DetailViewAdapter handler selected by `action`.
public final class DetailActionClickListener implements View.OnClickListener {

    private static final int ACTION_SPEAK = 0;
    private static final int ACTION_SHARE = 1;
    private static final int ACTION_OPEN_NOTE = 2;
    private static final int ACTION_MINUS = 3;

    /**
     * Values outside 0 to 3 all fall to increaseServings, so e.g. action 4 or 9 calls
     * increaseServings.
     */
    public final int action;
    /**
     * Receives every click from this listener together with the clicked view.
     */
    public final DetailViewAdapter adapter;

    public DetailActionClickListener(DetailViewAdapter adapter, int action) {
        this.adapter = adapter;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case ACTION_SPEAK:
                adapter.startReading(view);
                break;
            case ACTION_SHARE:
                adapter.shareRecipe(view);
                break;
            case ACTION_OPEN_NOTE:
                adapter.openNoteEditor(view);
                break;
            case ACTION_MINUS:
                adapter.decreaseServings(view);
                break;
            default:
                adapter.increaseServings(view);
                break;
        }
    }
}
