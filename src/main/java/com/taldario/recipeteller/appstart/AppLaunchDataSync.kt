/*
 * Runs at app start through androidx.startup, after WorkManager is set up. It queues a one-time
 * data sync worker that waits for a network connection and starts two seconds later. It then calls
 * CommonData.setWorker and returns the WorkManager instance.
 */
package com.taldario.recipeteller.appstart

import android.content.Context
import androidx.startup.Initializer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkManagerInitializer
import com.taldario.common.CommonData
import com.taldario.workers.AppDataSyncWorker
import java.util.concurrent.TimeUnit

class AppLaunchDataSync : Initializer<WorkManager> {
    /**
     * Naming WorkManagerInitializer as a dependency makes startup build WorkManager before create
     * calls getInstance.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(WorkManagerInitializer::class.java)
    }

    override fun create(context: Context): WorkManager {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // If the worker asks for a retry, it runs again after a delay that doubles each time,
        // starting at one minute: 1, 2, then 4 minutes.
        val syncRequest = OneTimeWorkRequest.Builder(AppDataSyncWorker::class.java)
            .addTag("AppLaunchDataSync")
            .setConstraints(constraints)
            .setInitialDelay(2, TimeUnit.SECONDS)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            .build()

        //Unique work with KEEP, so repeated launches don't queue the sync more than once
        WorkManager.getInstance(context).beginUniqueWork(
            "AppLaunchDataSync",
            ExistingWorkPolicy.KEEP,
            syncRequest
        ).enqueue()

        // The daily token sync starts with the app too (KEEP leaves a running schedule alone).
        CommonData.setWorker(context)

        return WorkManager.getInstance(context)
    }
}
