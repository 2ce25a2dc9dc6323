/*
 * Runnable that, when run, reports a failure to the stored HandlerCB through a static helper
 * method, chosen by action.
 */
package com.taldario.recipeteller;

/**
 * Carries no response body. Actions 0 and 1 report through _ApiHttpCallback; 2 and any other
 * value report through _ApiHttpPutCallback.
 */
public final class ApiHttpTask implements Runnable {

    public final int action;
    public final HandlerCB callback;

    public ApiHttpTask(HandlerCB callback, int action) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Actions 0 and 3 or above call a deliverResponseFailure method, while 1 and 2 call
        // deliverFailure; e.g. action 5 ends in _ApiHttpPutCallback.deliverResponseFailure.
        switch (action) {
            case 0:
                _ApiHttpCallback.deliverResponseFailure(callback);
                break;
            case 1:
                _ApiHttpCallback.deliverFailure(callback);
                break;
            case 2:
                _ApiHttpPutCallback.deliverFailure(callback);
                break;
            default:
                _ApiHttpPutCallback.deliverResponseFailure(callback);
        }
    }
}
