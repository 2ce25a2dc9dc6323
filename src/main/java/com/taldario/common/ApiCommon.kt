/*
 * Fetches the latest home news over HTTP, caches it as JSON in a preferences DataStore and exposes
 * the cached copy as a Flow; it also fetches the terms of service and schedules a one-time stats
 * worker. getHomeNews writes each successful fetch through storeCachedHomenews, so collectors of
 * getCachedHomenews see the new list once the edit commits. Network and decode failures return
 * null instead of throwing.
 */
package com.taldario.common

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.taldario.recipeteller.TermsOfServiceContainer
import com.taldario.recipeteller.appstart.NetworkManager
import com.taldario.recipeteller.repository_structs.GalleryNews
import com.taldario.workers.AppStatsWorker
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import java.util.concurrent.TimeUnit

/**
 * Class for managing shared actions used in the entire app
 */
class ApiCommon {
    companion object Shared {
        val homeData = MutableSharedFlow<List<GalleryNews>?>()

        fun getCachedHomenews(context: Context): Flow<List<GalleryNews>?> {
            // Read errors are replaced by empty preferences, so collectors get null instead of the
            // flow failing.
            return getAppData(context).data
                .catch { emit(emptyPreferences()) }
                .map { preferences ->
                    preferences[HOME_NEWS_DATA]?.let {
                        // The nullable serializer lets a stored JSON null decode to a null list
                        // instead of throwing.
                        Json.decodeFromString(ListSerializer(GalleryNews.serializer()).nullable, it)
                    }
                }
        }

        suspend fun getHomeNews(context: Context): List<GalleryNews>? {
            return withContext(Dispatchers.IO) {
                try {
                    val response: HttpResponse =
                        NetworkManager.Shared.ktorClient.get("https://cdn-ricette.recipes.example/v2/last-news/5")
                    val result: List<GalleryNews> = response.body()
                    // Cache the result
                    storeCachedHomenews(context, result)
                    result
                } catch (e: Exception) {
                    null
                }
            }
        }

        // Method to get the terms of service
        suspend fun getTermsOfService(): TermsOfServiceContainer? {
            return withContext(Dispatchers.IO) {
                try {
                    val response: HttpResponse = NetworkManager.Shared.ktorClient.get("https://app-api.recipes.example/app-db/app-terms-of-service/terms-of-service-generic.json")
                    // Decode the terms of service
                    return@withContext response.body<TermsOfServiceContainer>()
                } catch (e: Exception) {
                    // Callers must treat null as "unavailable"; the cause of the failure is not
                    // kept.
                    null
                }
            }
        }

        // Method to store the cache for home news
        suspend fun storeCachedHomenews(context: Context, data: List<GalleryNews>) {
            // Each call replaces the whole stored list under HOME_NEWS_DATA rather than merging
            // with it.
            getAppData(context).edit { preferences ->
                preferences[HOME_NEWS_DATA] = Json.encodeToString(ListSerializer(GalleryNews.serializer()), data)
            }
        }

        // Guards against scheduling the stats worker more than once
        var storeDailyStatsCalled = false

        // Stores daily access statistics to the app
        fun storeDailyStats(context: Context) {
            // The flag lives only in memory, so it limits scheduling to once per process; across
            // restarts the unique-work policy below prevents duplicates.
            if (!storeDailyStatsCalled) {
                storeDailyStatsCalled = true
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                val workRequest = OneTimeWorkRequestBuilder<AppStatsWorker>()
                    .addTag("AppStatsWorker")
                    .setConstraints(constraints)
                    .setInitialDelay(2, TimeUnit.SECONDS)
                    .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        1,
                        TimeUnit.MINUTES
                    )
                    .build()
                // With KEEP, a request is dropped while work named "AppStatsWorker" is still
                // pending or running.
                WorkManager.getInstance(context)
                    .beginUniqueWork(
                        "AppStatsWorker",
                        ExistingWorkPolicy.KEEP,
                        workRequest
                    )
                    .enqueue()
            }
        }
    }
}
