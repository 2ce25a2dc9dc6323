/*
 * Holds eight string fields and offers three ways to build one: copying another instance, reading
 * from a Parcel, or parsing a JSONObject. writeToParcel and the Parcel constructor share a fixed
 * eight-slot string array order, so adding or moving a field means changing both in step.
 */
package com.taldario.structs;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PreferitiStruct implements Parcelable  {
    public String rif_ricetta = "";
    public String titolo = "";
    public String foto = "";
    public String difficolta = "";
    public String tempo_short = "";
    public String tempo_richiesto = "";
    public String s3_image = "";
    public String type = "";

    /**
     * Copies each field from params; strings are immutable, so sharing them keeps the copy
     * independent of the source.
     */
    public PreferitiStruct(PreferitiStruct params) {
        this.rif_ricetta = params.rif_ricetta;
        this.titolo = params.titolo;
        this.foto = params.foto;
        this.difficolta = params.difficolta;
        this.tempo_short = params.tempo_short;
        this.tempo_richiesto = params.tempo_richiesto;
        this.s3_image = params.s3_image;
        this.type = params.type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Array positions 0 to 7 are the contract with the Parcel constructor: rif_ricetta comes
        // first and type last.
        dest.writeStringArray(new String[] {this.rif_ricetta,
                this.titolo,
                this.foto,
                this.difficolta,
                this.tempo_short,
                this.tempo_richiesto,
                this.s3_image,
                this.type});
    }


    /**
     * CREATOR lets Android rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<PreferitiStruct> CREATOR = new Creator<PreferitiStruct>() {
        public PreferitiStruct createFromParcel(Parcel in) {
            return new PreferitiStruct(in);
        }

        public PreferitiStruct[] newArray(int size) {
            return new PreferitiStruct[size];
        }
    };

    public PreferitiStruct(Parcel in) {
        // The array must have exactly eight slots to match what writeToParcel wrote; index n
        // receives the nth written field.
        String[] extra = new String[8];
        in.readStringArray(extra);
        this.rif_ricetta = extra[0];
        this.titolo = extra[1];
        this.foto = extra[2];
        this.difficolta = extra[3];
        this.tempo_short = extra[4];
        this.tempo_richiesto = extra[5];
        this.s3_image = extra[6];
        this.type = extra[7];
    }

    /**
     * Copies each key only when present; because the catch wraps all the checks, an exception at
     * one key leaves every later field at its empty default.
     */
    public PreferitiStruct(JSONObject product){
        try {
            if (product.has("rif_ricetta")) {
                this.rif_ricetta = product.getString("rif_ricetta");
            }
            if (product.has("titolo")) {
                this.titolo = product.getString("titolo");
            }
            if (product.has("foto")) {
                this.foto = product.getString("foto");
            }
            if (product.has("difficolta")) {
                this.difficolta = product.getString("difficolta");
            }
            if (product.has("tempo_short")) {
                this.tempo_short = product.getString("tempo_short");
            }
            if (product.has("tempo_richiesto")) {
                this.tempo_richiesto = product.getString("tempo_richiesto");
            }
            if (product.has("s3_image")) {
                this.s3_image = product.getString("s3_image");
            }
            if (product.has("type")) {
                this.type = product.getString("type");
            }
        } catch (Exception e){

        }
    }
}
