/*
 * Builds an item from an already-parsed JSONObject, copying title, reference and image fields when
 * their keys exist; an exception is swallowed, keeping the fields set so far.
 */
package com.taldario.structs;

import org.json.JSONObject;

public class OtherStruct {

    public String title = "";
    public String rif_ricetta = "";
    public String foto = "";
    public String s3_image = "";
    /**
     * Unlike the other fields, altImage has no default, so it stays null when the key is absent.
     */
    public String altImage;

    public OtherStruct(JSONObject product){

        try{

            if (product.has("titolo")) {
                this.title = product.getString("titolo");
            }
            if (product.has("rif_ricetta")) {
                this.rif_ricetta = product.getString("rif_ricetta");
            }
            if (product.has("foto")) {
                this.foto = product.getString("foto");
            }
            if (product.has("s3_image")) {
                this.s3_image = product.getString("s3_image");
            }

            if (product.has("altImage")) {
                this.altImage = product.getString("altImage");
            }

        } catch (Exception e) {

        }
    }
}
