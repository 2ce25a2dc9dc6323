/*
 * Holds one linked recipe. Its rif is fixed at construction, and the display fields stay empty
 * until FillData copies them in place from a detail answer.
 */
package com.taldario.structs;

import org.json.JSONObject;

/**
 * One entry of RecipeDetailStruct.link_to: a linked recipe known by its rif until FillData reads
 * its own detail answer.
 */
public class RecipeDetailLinkStruct {
    public String rif = "";
    public String title = "";
    public String foto = "";
    public String s3_image = "";

    /**
     * Set by the caller once FillData has run for this entry.
     */
    public boolean done = false;

    public RecipeDetailLinkStruct(String rif) {
        this.rif = rif;
    }

    /**
     * Reads titolo, foto and s3_image from a detail answer {"data": {...}}. Bad JSON leaves the
     * current values.
     */
    public void FillData(String body) {
        try {
            JSONObject response = new JSONObject(body);

            if (response.has("data")) {
                // data is read as a string and parsed again, so it may be a nested object or a
                // JSON string holding one; keys that are absent keep their current value.
                JSONObject data_dt = new JSONObject(response.getString("data"));
                if (data_dt.has("titolo")) {
                    this.title = data_dt.getString("titolo");
                }
                if (data_dt.has("foto")) {
                    this.foto = data_dt.getString("foto");
                }
                if (data_dt.has("s3_image")) {
                    this.s3_image = data_dt.getString("s3_image");
                }
            }
        } catch (Exception e) {
        }
    }
}
