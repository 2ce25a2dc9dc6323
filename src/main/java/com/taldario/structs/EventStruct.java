/*
 * Pairs a reference with an optional parameter, which stays an empty string when only the
 * reference is given.
 */
package com.taldario.structs;

public class EventStruct {
    public String rif = "";
    public String param = "";

    public EventStruct(String rif) {
        this.rif = rif;
    }


    public EventStruct(String rif, String param) {
        this.rif = rif;
        this.param = param;
    }
}
