/*
 * Runnable bound to a Fragment_Preferiti: action 0 runs lookupStarredFromDb, any other value
 * postToUiThread, so one class serves both scheduled steps.
 */
package com.taldario.recipeteller;

public final class FavoritesTask implements Runnable {

    public final int action;
    public final Fragment_Preferiti fragment;

    public FavoritesTask(Fragment_Preferiti fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                fragment.lookupStarredFromDb();
                break;
            default:
                fragment.postToUiThread();
        }
    }
}
