/*
 * Click listener that passes a DataMessageStructList and the clicked view to a DetailViewAdapter:
 * action 0 opens the list entry, any other value the adjacent item.
 */
package com.taldario.recipeteller;

import android.view.View;

import com.taldario.structs.DataMessageStructList;

public final class DetailAdapterClickListener implements View.OnClickListener {

    private static final int ACTION_OPEN_RECIPE = 0;

    public final int action;
    public final DetailViewAdapter adapter;
    /**
     * Stored at construction and handed unchanged to both handlers.
     */
    public final DataMessageStructList list;

    public DetailAdapterClickListener(DetailViewAdapter adapter, DataMessageStructList list, int action) {
        this.adapter = adapter;
        this.list = list;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == ACTION_OPEN_RECIPE) {
            adapter.openListEntry(list, view);
        } else {
            adapter.openAdjacentItem(list, view);
        }
    }
}
