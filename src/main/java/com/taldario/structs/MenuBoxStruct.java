/*
 * Holds a name, image and reference; the constructor's title and image arguments fill nome and
 * s3_image.
 */
package com.taldario.structs;

public class MenuBoxStruct {
    public String nome = "";
    public String s3_image = "";
    public String rif = "";

    public MenuBoxStruct(String title, String image, String rif){
        this.nome = title;
        this.s3_image = image;
        this.rif = rif;
    }
}
