/*
 * Callbacks for a list row being dismissed or moved between positions.
 */
package com.taldario.recipeteller;

interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);
}
