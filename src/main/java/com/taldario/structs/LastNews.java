/*
 * Parses a JSON item into string fields, copying each key only when present. Missing keys keep
 * empty strings, and an exception is swallowed, keeping the fields set before it and leaving the
 * rest empty.
 */
package com.taldario.structs;

import org.json.JSONObject;

public class LastNews {

    public String id = "";
    public String title = "";
    public String rif = "";
    public String added = "";
    public String what = "";
    public String type = "";
    public String l = "";
    public String image = "";
    /**
     * Not set by the constructor; it stays 0 unless other code assigns it.
     */
    public int position = 0;
    public String s3_image = "";

    public LastNews(String data){
        try {
            JSONObject product = new JSONObject(data);
            if (product.has("id")) {
                this.id = product.getString("id");
            }
            // The JSON key "foto" feeds image, kept separate from s3_image.
            if (product.has("foto")) {
                this.image = product.getString("foto");
            }
            if (product.has("s3_image")) {
                this.s3_image = product.getString("s3_image");
            }
            if (product.has("titolo")) {
                this.title = product.getString("titolo");
            }
            // rif is filled from "rif_ricetta", not from a key named rif.
            if (product.has("rif_ricetta")) {
                this.rif = product.getString("rif_ricetta");
            }
            if (product.has("added")) {
                this.added = product.getString("added");
            }
            if (product.has("what")) {
                this.what = product.getString("what");
            }
            if (product.has("type")) {
                this.type = product.getString("type");
            }
            if (product.has("l")) {
                this.l = product.getString("l");
            }

        } catch (Exception e){

        }
    }
}
