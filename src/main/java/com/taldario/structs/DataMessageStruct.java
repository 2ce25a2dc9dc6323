/*
 * Wraps a string-to-string map so it can travel in an Android Parcel. writeToParcel writes the
 * entry count followed by alternating keys and values, and the Parcel constructor reads them back
 * in that same order.
 */
package com.taldario.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class DataMessageStruct implements Parcelable {
    public HashMap<String,String> data_map = new HashMap<>();


    public DataMessageStruct(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count comes first so the reader knows how many key/value pairs follow; an empty map
        // writes just 0.
        int count = data_map.size();
        dest.writeInt(count);
        if(count > 0) {
            for (Map.Entry<String, String> entry : data_map.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

    }


    public static final Creator<DataMessageStruct> CREATOR = new Creator<DataMessageStruct>() {
        public DataMessageStruct createFromParcel(Parcel in) {
            return new DataMessageStruct(in);
        }

        public DataMessageStruct[] newArray(int size) {
            return new DataMessageStruct[size];
        }
    };

    public DataMessageStruct(Parcel in) {
        int count = in.readInt();
        // Reads a key and then a value count times, matching the write order; with a count of 0
        // the map stays empty.
        for(int i = 0;i < count;i++)
        {
            String key = in.readString();
            String value = in.readString();
            data_map.put(key, value);
        }
    }
}
