/*
 * Runs as a background WorkManager job that calls PushNotificationApi.Shared.SyncSettings with the
 * application context, and reports success whenever that call returns.
 */
package com.taldario.workers

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.taldario.recipeteller.PushNotificationApi

class AppDataSyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        PushNotificationApi.Shared.SyncSettings(applicationContext)
        return Result.success()
    }
}
