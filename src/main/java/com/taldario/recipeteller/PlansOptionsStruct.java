/*
 * Plain holder for one plan option's title, description, action title and id.
 */
package com.taldario.recipeteller;

class PlansOptionsStruct {
    public String Description;
    public String actionTitle;
    public String id;
    public String title;

    public PlansOptionsStruct() {
    }
}
