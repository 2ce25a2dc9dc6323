/*
 * Callback that sends each result to an _ApiV2 ignore handler: kind 0 to the feedback one, any
 * other kind to search stats.
 */
package com.taldario.recipeteller;

public final class ApiV2ResultCallback implements HandlerCB {

    public final int kind;

    public ApiV2ResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void cb(Boolean ok, String response) {
        if (kind == 0) {
            _ApiV2.ignoreFeedbackResult(ok, response);
        } else {
            _ApiV2.ignoreSearchStatsResult(ok, response);
        }
    }
}
