package com.taldario.recipeteller;

/**
 * Reports the stored response string to callback. Actions 0, 1 and 2 report success through
 * different helpers.
 */
public final class ApiRequestTask implements Runnable {

    public final int action;
    public final HandlerCB callback;
    public final String query;

    public ApiRequestTask(HandlerCB m, String json, int action) {
        this.action = action;
        callback = m;
        query = json;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                _ApiHttpMethods$1.deliverSuccess(callback, query);
                break;
            case 1:
                _ApiHttpMethods$2.deliverSuccess(callback, query);
                break;
            case 2:
                _ApiV2.notifyAudioReady(callback, query);
                break;
            // Every other action (the body downloads) reports through notifyDownloadSuccess and still passes query along.
            default:
                _ApiV2.notifyDownloadSuccess(callback, query);
        }
    }
}
