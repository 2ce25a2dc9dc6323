package com.taldario.recipeteller;

import org.json.JSONArray;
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
        // Cases 0 and 1 need a JSONArray payload, and case 2 needs a JSONObject.
        switch (action) {
            case 0:
                ExtraCatViewMain$1.dispatchResponse((ExtraCatViewMain$1) owner, (JSONArray) payload);
                break;
            case 1:
                ExtraCatViewMain_SingleFragment$1.dispatchResponse((ExtraCatViewMain_SingleFragment$1) owner, (JSONArray) payload);
                break;
            case 2:
                NoteActivity$1.invokeOnResponse((NoteActivity$1) owner, (JSONObject) payload);
                break;
            // Unlike the other cases, the default reads owner as the JSONObject and payload as the
            // DetailView, matching applyUserNote's argument order.
            default:
                DetailView$GetUserNote$2.applyUserNote((JSONObject) owner, (DetailView) payload);
        }
    }
}
