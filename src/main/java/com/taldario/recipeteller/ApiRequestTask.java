/*
 * Runnable built with a response already in hand; when run, it hands that string and the HandlerCB
 * to one of four static delivery methods chosen by action.
 */
package com.taldario.recipeteller;

public final class ApiRequestTask implements Runnable {

    public final int action;
    public final HandlerCB callback;
    /**
     * Not read by this class; it is passed on as given, including null.
     */
    public final String response;

    public ApiRequestTask(HandlerCB callback, String response, int action) {
        this.action = action;
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                _ApiHttpCallback.deliverSuccess(callback, response);
                break;
            case 1:
                _ApiHttpPutCallback.deliverSuccess(callback, response);
                break;
            case 2:
                _ApiV2.notifyAudioReady(callback, response);
                break;
            // Every other action (the body downloads) reports through notifyDownloadSuccess and still passes response along.
            default:
                _ApiV2.notifyDownloadSuccess(callback, response);
        }
    }
}
