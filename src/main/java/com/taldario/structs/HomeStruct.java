/*
 * Describes an entry with reference, name, image, type and a visibility flag; SerializedName
 * annotations fix the JSON keys Gson uses for each field.
 */
package com.taldario.structs;

import com.google.gson.annotations.SerializedName;

public class HomeStruct {
    @SerializedName("rif")
    public String rif = "";
    @SerializedName("name")
    public String name = "";
    @SerializedName("image")
    public String image = "";
    @SerializedName("type")
    public String type = "";
    /**
     * Entries are visible by default; only the five-argument constructor sets this flag.
     */
    @SerializedName("isVisible")
    public Boolean isVisible = true;

    public HomeStruct(String rif, String name, String image, String type){
        this.rif = rif;
        this.name = name;
        this.image = image;
        this.type = type;
    }

    public HomeStruct(String rif, String name, String image, String type, Boolean visible){
        this.rif = rif;
        this.name = name;
        this.image = image;
        this.type = type;
        this.isVisible = visible;
    }

    /**
     * Type-only entry; the other strings keep their empty defaults and visibility stays true.
     */
    public HomeStruct(String type){
        this.type = type;
    }
}
