/*
 * Dialog button listener for NoteActivity; the which argument is ignored, so only the action
 * chosen at construction decides the outcome.
 */
package com.taldario.recipeteller;

import android.content.DialogInterface;

public final class NoteDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final NoteActivity activity;

    public NoteDialogClickListener(NoteActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Action 0 finishes from the dialog, and any other value stores and exits.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action == 0) {
            activity.finish();
        } else {
            activity.StoreAndExit();
        }
    }
}
