/*
 * Holds a type and a raw value, with an optional formatted form of the value that stays empty when
 * the two-argument constructor is used.
 */
package com.taldario.structs;

public class DetailListStruct {
    public String type = "";
    public String value = "";
    public String formattedValue = "";

    public DetailListStruct(String type, String value)
    {
        this.type = type;
        this.value = value;
    }

    public DetailListStruct(String type, String value, String formattedValue){
        this.type = type;
        this.value = value;
        this.formattedValue = formattedValue;
    }

}
