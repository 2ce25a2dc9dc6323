/*
 * Lazily creates one shared _App with double-checked locking; volatile makes the finished instance
 * visible to every thread.
 */
package com.taldario.recipeteller;

public class _App {

    private static volatile _App INSTANCE = null;

    private _App () {
    }

    public static _App getInstance() {
        if (INSTANCE == null) {
            synchronized (_App .class) {
                if (INSTANCE == null) {
                    INSTANCE = new _App ();
                }
            }
        }
        return INSTANCE;
    }
}
