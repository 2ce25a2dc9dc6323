/*
 * Holds one recipe entry with a key, a name, an integer image value and a type; the one-argument
 * constructor blanks everything except the type.
 */
package com.taldario.recipeteller;

class YourRecipeMain
{
    public String rif;
    public String name;
    public int image;
    public String type;

    public YourRecipeMain( String type )
    {
        this.rif = "";
        this.name = "";
        this.image = 0;
        this.type = type;
    }

    public YourRecipeMain( String rif, String name, int image, String type )
    {
        this.rif = rif;
        this.name = name;
        this.image = image;
        this.type = type;
    }
}
