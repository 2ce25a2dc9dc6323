/*
 * One form row: reference key, shown label, and the type that picks its layout.
 */
package com.taldario.recipeteller;

class CustomRecipeStruct {
    public CustomRecipeStruct(String rif, String name, String type)
    {
        this.rif = rif;
        this.type = type;
        this.name = name;
    }


    public String rif;
    public String type;
    public String name;
}
