/*
 * Describes an entry with a title, reference and type, plus optional choice strings, an int image
 * resource value and a reset flag. Each constructor fills a different subset; fields it leaves out
 * keep their defaults of an empty array, zero and false.
 */
package com.taldario.structs;

public class ImpostazioniStruct {
    public String title = "";
    public String rif = "";
    public String type = "";
    public String[] option = new String[] {};
    public int res_image = 0;
    public Boolean resetta_impostazioni = false;

    public ImpostazioniStruct(String title, String rif, String type)
    {
        this.title = title;
        this.rif = rif;
        this.type = type;
    }

    public ImpostazioniStruct(String title, String rif, String type, int res_image)
    {
        this.title = title;
        this.rif = rif;
        this.type = type;
        this.res_image = res_image;
    }

    /**
     * Takes the options before the image value; the next constructor takes the same values in the
     * opposite order, so the argument order decides which one runs, with the same result.
     */
    public ImpostazioniStruct(String title, String rif, String type,  String[] option, int res_image)
    {
        this.title = title;
        this.rif = rif;
        this.type = type;
        this.option = option;
        this.res_image = res_image;
    }

    public ImpostazioniStruct(String title, String rif, String type,  int res_image, String[] option)
    {
        this.title = title;
        this.rif = rif;
        this.type = type;
        this.res_image = res_image;
        this.option = option;
    }

    public ImpostazioniStruct(String title, String rif, String type, String[] option, int res_image, Boolean resetta_impostazioni)
    {
        this.title = title;
        this.rif = rif;
        this.type = type;
        this.option = option;
        this.res_image = res_image;
        this.resetta_impostazioni = resetta_impostazioni;
    }

    /**
     * Only type is set; title and rif stay empty.
     */
    public ImpostazioniStruct(String type)
    {
        this.type = type;
    }
}
