package com.taldario.recipeteller;

import android.view.View;

public final class NoteClickListener implements View.OnClickListener {

    public final int action;
    public final NoteActivity activity;

    public NoteClickListener(NoteActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Action 0 is the floating button and 1 the send button. Every other value is the static view,
     * which opens the editor like the floating button.
     */
    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                activity.HandleFabClick();
                break;
            case 1:
                activity.StoreAndExit();
                break;
            default:
                activity.HandleFabClick();
                break;
        }
    }
}
