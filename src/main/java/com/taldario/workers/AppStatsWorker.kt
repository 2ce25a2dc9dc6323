/*
 * Runs as a background WorkManager job that posts a stats form to a server at most once per
 * calendar day. doWork calls storeStats, which compares the date stored in default shared
 * preferences with today's date. It posts only when they differ and saves today's date after the
 * response arrives. A false result becomes a retry or, once attempts run out, a failure.
 */
package com.taldario.workers

import android.content.Context
import android.preference.PreferenceManager

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.taldario.recipeteller.appstart.NetworkManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.FormBody
import okhttp3.Request

class AppStatsWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    var maxRunAttemptCount = 3
    /**
     * Read once at construction and counted from zero, so with a maximum of 3, failure is returned
     * only on the fifth failing run (count 4).
     */
    var getRunAttemptCount = params.runAttemptCount

    // 1. Store stats
    private suspend fun storeStats(): Boolean = withContext(Dispatchers.IO) {
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            // A missing key yields an empty value that cannot equal a formatted date, so the first
            // run always posts.
            val statsDate = prefs.getString("stats_date", "") ?: ""

            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ITALY)
            val todayString = formatter.format(Date())
            if(statsDate.trim() != todayString){
                val body = FormBody.Builder()
                body.add("os", "android")
                body.add("language", "it")
                val client = NetworkManager.Shared.client
                val url = "https://cdn.recipes.example/stats/store"
                val request = Request.Builder()
                    .url(url)
                    .post(body.build())
                    .build()
                val response = FirebasePerfOkHttpClient.execute(client.newCall(request))

                // Reading the body consumes the response; the content is unused, and a null body
                // throws here, skipping the date save below.
                response.body!!.string()

                // Save new stats date after making the server call
                val editor = prefs.edit()
                // Saved only after the call completes, so a failed post leaves the old date and
                // the next attempt posts again.
                editor.putString("stats_date", todayString)
                editor.apply()

                return@withContext true
            }
            else{
                return@withContext true
            }
        } catch (e: Exception) {
            // Any exception, such as a network error, yields false, which doWork turns into a
            // retry or failure.
            return@withContext false
        }
    }

    // 2. Do work
    override suspend fun doWork(): Result {
        val stored = storeStats()
        return if (stored) {
            Result.success()
        } else if(getRunAttemptCount > maxRunAttemptCount) {
            Result.failure()
        } else {
            Result.retry()
        }
    }
}
