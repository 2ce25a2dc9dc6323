/*
 * Does for PUT calls what _ApiHttpCallback does for other requests. Each OkHttp outcome becomes a
 * single task posted to the main thread, and only the success task carries the body. The static
 * deliver methods reach the handler through notify methods that stop any exception it throws. The
 * codes used here, 1 to 3, are separate from those posted by _ApiHttpCallback.
 */
package com.taldario.recipeteller;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback for doPut, laid out like _ApiHttpCallback but with its own kind codes: 2 and 3 for
 * ApiHttpTask, 1 for ApiRequestTask.
 */
class _ApiHttpPutCallback
implements Callback {
    /**
     * Set once at construction; every outcome of this call goes to this handler.
     */
    final HandlerCB handler;

    public _ApiHttpPutCallback(HandlerCB handlerCB) {
        this.handler = handlerCB;
    }

    public static void deliverFailure(HandlerCB handlerCB) {
        notifyFailure(handlerCB);
    }

    public static void deliverSuccess(HandlerCB handlerCB, String response) {
        notifySuccess(handlerCB, response);
    }

    public static void deliverResponseFailure(HandlerCB handlerCB) {
        notifyResponseFailure(handlerCB);
    }

    /**
     * Every failure reports (false, ""). Exceptions thrown by the handler are swallowed.
     */
    private static void notifyFailure(HandlerCB handlerCB) {
        try {
            handlerCB.cb(false, "");
        }
        catch (Exception e) {
        }
    }

    private static void notifyResponseFailure(HandlerCB handlerCB) {
        try {
            handlerCB.cb(false, "");
        }
        catch (Exception e) {
        }
    }

    private static void notifySuccess(HandlerCB handlerCB, String response) {
        try {
            handlerCB.cb(true, response);
        }
        catch (Exception e) {
        }
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // Code 2 marks a transport failure: no response at all, or a body that could not be read.
        e.printStackTrace();
        _ApiHttpMethods.postToUiThread(new ApiHttpTask(this.handler, 2));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // A 2xx body is read in full on OkHttp's background thread before posting, so the main
        // thread never reads the network stream.
        if (response.isSuccessful()) {
            try {
                // If reading the body throws, the failure is posted as for a failed call.
                String myResponse = response.body().string();
                _ApiHttpMethods.postToUiThread(new ApiRequestTask(this.handler, myResponse, 1));
            }
            catch (Exception exception) {
                // Goes through onFailure, so the trace is printed and code 2 is posted, just as
                // for a dropped connection.
                onFailure(call, new IOException(exception));
                return;
            }
            return;
        }
        // A non-2xx status posts a failure; the body is closed unread.
        response.close();
        // Code 3 marks a response with a non-2xx status.
        _ApiHttpMethods.postToUiThread(new ApiHttpTask(this.handler, 3));
    }
}
