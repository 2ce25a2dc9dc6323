package com.taldario.recipeteller;

import org.json.JSONObject;

// `action` selects the handler and the types of `note` and `detailView`.
public final class JsonResultTask implements Runnable {

    public final int action;
    public final Object note;
    public final Object detailView;

    public JsonResultTask(Object note, Object detailView, int action) {
        this.action = action;
        this.note = note;
        this.detailView = detailView;
    }

    @Override
    public void run() {
        switch (action) {
            // The default reads note as the JSONObject and detailView as the
            // DetailView, matching applyUserNote's argument order.
            default:
                GetUserNoteCallback.Companion.applyUserNote((JSONObject) note, (DetailView) detailView);
        }
    }
}
