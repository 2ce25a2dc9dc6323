/*
 * Declares two no-argument callbacks, InterfacenextStep and InterfaceStop, that implementing
 * classes must provide.
 */
package com.taldario.structs;

public interface InterfaceLetturaClass {
    void InterfacenextStep();
    void InterfaceStop();
}
