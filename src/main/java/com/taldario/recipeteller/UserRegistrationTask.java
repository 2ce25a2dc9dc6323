package com.taldario.recipeteller;

import android.content.Context;

import org.json.JSONObject;

public final class UserRegistrationTask implements Runnable {

    public final int action;
    public final Object owner;
    public final JSONObject json;
    public final Context context;
    public final String username;

    /**
     * Sets action 0. run then passes the stored json, context and username to NoteActivity$2's
     * token handler.
     */
    public UserRegistrationTask(NoteActivity$2 owner, JSONObject stanza_json, Context context, String username) {
        this.action = 0;
        this.owner = owner;
        this.json = stanza_json;
        this.context = context;
        this.username = username;
    }

    /**
     * Parameter order tells this constructor apart. It sets action 1, and run passes json, context
     * and username before the Fragment_Impostazioni owner.
     */
    public UserRegistrationTask(JSONObject success, Context context, String username, Fragment_Impostazioni owner) {
        this.action = 1;
        this.json = success;
        this.context = context;
        this.username = username;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                NoteActivity$2.handleTokenResponse((NoteActivity$2) owner, json, context, username);
                break;
            default:
                Fragment_Impostazioni$RegUser$1.handleRegistration(json, context, username, (Fragment_Impostazioni) owner);
        }
    }
}
