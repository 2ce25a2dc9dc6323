/*
 * Pairs a reference with its note data string, both set by the constructor.
 */
package com.taldario.structs;

public class NoteStruct {
    public String rif = "";
    public String data = "";

    public NoteStruct(String rif, String data)
    {
        this.rif = rif;
        this.data = data;
    }
}
