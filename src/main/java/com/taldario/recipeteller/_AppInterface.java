/*
 * Declares one callback, OpenView, for implementers to supply.
 */
package com.taldario.recipeteller;

public interface _AppInterface {
    void OpenView();
}
