/*
 * Routes observer updates into MainActivity: action 0 casts each value to Boolean for loading
 * visibility, and any other action casts it to String for the title.
 */
package com.taldario.recipeteller;

import androidx.lifecycle.Observer;

public final class ActivityObserver implements Observer {

    public final int action;
    public final MainActivity activity;

    public ActivityObserver(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        if (action == 0) {
            activity.applyLoadingVisibility((Boolean) o);
        } else {
            activity.applyActivityTitle((String) o);
        }
    }
}
