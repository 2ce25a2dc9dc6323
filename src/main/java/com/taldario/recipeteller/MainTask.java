/*
 * Runnable whose action 3 treats target as MainActivity and applies main content; every other
 * action, including 0, treats it as SubApp and stores daily stats.
 */
package com.taldario.recipeteller;

// `action` selects the handler and the type of `target`.
public final class MainTask implements Runnable {

    public final int action;
    public final Object target;

    public MainTask(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        switch (action) {
            case 3:
                ((MainActivity) target).applyMainContent();
                break;
            default:
                _ApiV2.storeDailyStats((SubApp) target);
        }
    }
}
