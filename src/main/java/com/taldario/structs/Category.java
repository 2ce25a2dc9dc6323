/*
 * Describes a category with a reference, an image and titles keyed by language code. One
 * constructor takes a title and an int image resource value and stores the title under "it"; the
 * other parses a JSON string. getTitle reads only the "it" entry, so it returns null when no
 * Italian title was stored.
 */
package com.taldario.structs;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    public String rif = "";
    public HashMap<String, String> title = new HashMap<>();
    public String image = "";
    public int image_res = 0;

    public Category(String rif, String title, int image_res){
        this.title.put("it", title);
        this.rif = rif;
        this.image_res = image_res;
    }

    public String getTitle(){
        return this.title.get("it");
    }

    public Category(String Data){
        try {
            JSONObject data = new JSONObject(Data);
            if (data.has("rif"))
                this.rif = data.getString("rif");

            if (data.has("image"))
                this.image = data.getString("image");

            if (data.has("title"))
            {
                // Reads title as a string and parses it again as its own JSON object of language
                // code to text, for example {"it":"Primi"}.
                JSONObject data_i = new JSONObject(data.getString("title"));
                // Getting iterator that goes
                // through all possible keys
                Iterator<String> iterator = data_i.keys();

                // While there are still keys
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // A key whose value can't be read as a string is skipped, so the remaining
                    // languages are still stored.
                    try {
                        String str_value = data_i.getString(key);

                        this.title.put(key, str_value);

                    } catch (JSONException e) {

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
