/*
 * Parses one JSON item, taking "nome" into desc and "quantita" into quantita, and keeps a TextView
 * reference that stays null until other code assigns it; malformed JSON prints a stack trace and
 * leaves both strings empty.
 */
package com.taldario.structs;

import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class IngredientiStruct {
    public String desc = "";
    public String quantita = "";

    public TextView ingredienti_view = null;

    public IngredientiStruct(String jobj)
    {
        try {
            JSONObject item = new JSONObject(jobj);
            if (item.has("nome"))
                this.desc = item.getString("nome");
            if (item.has("quantita"))
                this.quantita = item.getString("quantita");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
