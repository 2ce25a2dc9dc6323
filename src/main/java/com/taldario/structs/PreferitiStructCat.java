/*
 * Parcelable wrapper around a single title string, written as a one-element string array and read
 * back from slot 0.
 */
package com.taldario.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class PreferitiStructCat implements Parcelable {
    public String title = "";

    public PreferitiStructCat(String title)
    {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as an array rather than a single string, so the reader must use readStringArray
        // too.
        dest.writeStringArray(new String[] {this.title});
    }


    public static final Creator<PreferitiStructCat> CREATOR = new Creator<PreferitiStructCat>() {
        public PreferitiStructCat createFromParcel(Parcel in) {
            return new PreferitiStructCat(in);
        }

        public PreferitiStructCat[] newArray(int size) {
            return new PreferitiStructCat[size];
        }
    };

    public PreferitiStructCat(Parcel in) {
        title = "";
        // The array length of one must match the array written by writeToParcel.
        String[] extra = new String[1];
        in.readStringArray(extra);
        this.title = extra[0];
    }
}
