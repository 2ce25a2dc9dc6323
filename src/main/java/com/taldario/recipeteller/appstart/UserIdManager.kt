/*
 * Makes sure a user id exists in preferences by making a blocking call to
 * AppCommon.Utility.getUserId.
 */
package com.taldario.recipeteller.appstart

import android.content.Context
import com.taldario.common.AppCommon
import kotlinx.coroutines.runBlocking

class UserIdManager {
    companion object Shared {
        /**
         * Stores the user id in the default preferences ("@userId") if none is there yet. It
         * blocks until the id is written, so readers after startup (SyncWorker) find it.
         */
        fun generateUserid(context: Context) {
            // runBlocking holds the calling thread, the main thread included, until getUserId
            // returns; its result is not used here.
            runBlocking {
                AppCommon.Utility.getUserId(context)
            }
        }
    }
}
