/*
 * Owns one background executor that SubApp creates along with the Application and uses for startup
 * work.
 */
package com.taldario.recipeteller;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors held by SubApp for the whole process. Work on diskIO runs one task at a time, in the
 * order it was queued, off the main thread.
 */
public class AppExecutors {

    /**
     * Made along with the object, so each AppExecutors has its own single worker thread.
     */
    private final Executor diskIO = Executors.newSingleThreadExecutor();

    public Executor diskIO() {
        return diskIO;
    }
}
