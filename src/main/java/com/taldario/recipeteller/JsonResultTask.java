package com.taldario.recipeteller;

import org.json.JSONObject;

// `action` selects the handler and the types of `owner` and `payload`.
public final class JsonResultTask implements Runnable {

    public final int action;
    public final Object owner;
    public final Object payload;

    public JsonResultTask(Object owner, Object payload, int action) {
        this.action = action;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (action) {
            // The default reads owner as the JSONObject and payload as the
            // DetailView, matching applyUserNote's argument order.
            default:
                GetUserNoteCallback.Companion.applyUserNote((JSONObject) owner, (DetailView) payload);
        }
    }
}
