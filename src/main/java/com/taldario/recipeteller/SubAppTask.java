/*
 * Runnable that runs SubApp's static remote config initialization when executed.
 */
package com.taldario.recipeteller;

public final class SubAppTask implements Runnable {

    public SubAppTask() {}

    @Override
    public void run() {
        SubApp.initRemoteConfig();
    }
}
