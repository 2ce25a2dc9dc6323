/*
 * Pairs a reference string with an optional parameter; the one-argument constructor leaves param
 * as an empty string.
 */
package com.taldario.structs;

public class AppStruct {
    public String param = "";
    public String rif = "";

    public AppStruct(String rif, String param) {
        this.param = param;
        this.rif = rif;
    }


    public AppStruct(String rif) {
        this.rif = rif;
    }
}
