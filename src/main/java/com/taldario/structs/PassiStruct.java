/*
 * Parses one JSON item and keeps its "descrizione" text, alongside a RelativeLayout reference that
 * stays null until other code assigns it; malformed JSON prints a stack trace and leaves desc
 * empty.
 */
package com.taldario.structs;

import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class PassiStruct {

    public String desc = "";

    public RelativeLayout addrow = null;

    public PassiStruct(String jobj)
    {
        try {
            JSONObject item = new JSONObject(jobj);
            if (item.has("descrizione"))
                this.desc = item.getString("descrizione");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
