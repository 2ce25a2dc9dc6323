/*
 * Pairs a description text with an image value; both start null.
 */
package com.taldario.recipeteller;

class DescriptionItemsStruct {

    public DescriptionItemsStruct(){}


    public String Description;
    public String Image;
}
