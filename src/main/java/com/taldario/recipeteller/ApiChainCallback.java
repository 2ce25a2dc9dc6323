/*
 * Lets one HandlerCB class stand in for several continuation steps of a request chain: the action
 * fixed at construction picks which static _ApiV2 handler runs when cb fires, and cb itself only
 * dispatches and does no work of its own.
 */
package com.taldario.recipeteller;

// Passes a result on to one of _ApiV2's handlers together with the wrapped callback.
public final class ApiChainCallback implements HandlerCB {

    private static final int ACTION_DOWNLOAD_HEADER = 0;
    private static final int ACTION_DOWNLOAD_BODY = 1;
    private static final int ACTION_FORWARD_DETAIL_LINK = 2;
    private static final int ACTION_FORWARD_SIMILAR = 3;
    private static final int ACTION_FORWARD_LOOKUP_STARRED = 4;
    private static final int ACTION_FORWARD_SEARCH = 5;

    /**
     * Values 0 to 5 match the constants above, and any other value, e.g. 6 or -1, reaches
     * forwardLastSectionResult.
     */
    public final int action;
    /**
     * Passed unchanged as the first argument to whichever handler runs.
     */
    public final HandlerCB callback;

    public ApiChainCallback(HandlerCB callback, int action) {
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void cb(Boolean ok, String messaggio) {
        switch (action) {
            case ACTION_DOWNLOAD_HEADER:
                _ApiV2.postDownloadAudioResult(callback, ok, messaggio);
                break;
            case ACTION_DOWNLOAD_BODY:
                _ApiV2.postDownloadBodyResult(callback, ok, messaggio);
                break;
            case ACTION_FORWARD_DETAIL_LINK:
                _ApiV2.forwardDetailLinkResult(callback, ok, messaggio);
                break;
            case ACTION_FORWARD_SIMILAR:
                _ApiV2.forwardSimilarResult(callback, ok, messaggio);
                break;
            case ACTION_FORWARD_LOOKUP_STARRED:
                _ApiV2.forwardLookupStarredResult(callback, ok, messaggio);
                break;
            case ACTION_FORWARD_SEARCH:
                _ApiV2.forwardSearchResult(callback, ok, messaggio);
                break;
            default:
                _ApiV2.forwardLastSectionResult(callback, ok, messaggio);
                break;
        }
    }
}
