/*
 * A callback that receives a success flag and a string of data.
 */
package com.taldario.recipeteller;

public interface HandlerCB {
    void cb(Boolean success, String data);
}
