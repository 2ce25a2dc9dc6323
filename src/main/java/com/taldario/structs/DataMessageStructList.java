/*
 * Parcelable pair of a reference and a name, written as a two-element string array and read back
 * into the same positions.
 */
package com.taldario.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class DataMessageStructList implements Parcelable {
    public String rif = "";
    public String name = "";

    public DataMessageStructList(String rif, String name){
        this.rif = rif;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the read order in the Parcel constructor: rif at index 0, name at
        // index 1.
        dest.writeStringArray(new String[] {this.rif,
                this.name});
    }


    public static final Creator<DataMessageStructList> CREATOR = new Creator<DataMessageStructList>() {
        public DataMessageStructList createFromParcel(Parcel in) {
            return new DataMessageStructList(in);
        }

        public DataMessageStructList[] newArray(int size) {
            return new DataMessageStructList[size];
        }
    };

    public DataMessageStructList(Parcel in) {
        rif = "";
        name = "";
        // readStringArray fills a caller-supplied array, so its length must match the two elements
        // that writeToParcel wrote.
        String[] extra = new String[2];
        in.readStringArray(extra);
        this.rif = extra[0];
        this.name = extra[1];
    }
}
