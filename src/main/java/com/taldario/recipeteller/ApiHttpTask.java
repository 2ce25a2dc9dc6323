package com.taldario.recipeteller;

/**
 * Carries no response body. Actions 0 and 1 report through _ApiHttpMethods$1; 2 and any other
 * value report through _ApiHttpMethods$2.
 */
public final class ApiHttpTask implements Runnable {

    public final int action;
    public final HandlerCB callback;

    public ApiHttpTask(HandlerCB m, int action) {
        this.action = action;
        callback = m;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                _ApiHttpMethods$1.deliverResponseFailure(callback);
                break;
            case 1:
                _ApiHttpMethods$1.deliverFailure(callback);
                break;
            case 2:
                _ApiHttpMethods$2.deliverFailure(callback);
                break;
            default:
                _ApiHttpMethods$2.deliverResponseFailure(callback);
        }
    }
}
