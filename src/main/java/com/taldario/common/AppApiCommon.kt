/*
 * Sends a request to remove the user's account and data, then tells the user how it went. One
 * suspend function gathers the user account from _Api and the user id from AppCommon.Utility,
 * posts them with fixed app and os entries as JSON through the shared Ktor client of
 * NetworkManager, and then either shows a confirmation dialog or, on any failure, an error toast.
 */
package com.taldario.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.widget.Toast
import com.taldario.recipeteller._Api
import com.taldario.recipeteller.appstart.NetworkManager
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

class AppApiCommon {

    companion object Shared {
        /**
         * Runs on the IO dispatcher. Any exception, including a context that is not an Activity,
         * or an error status ends the call with a message instead of the dialog.
         */
        suspend fun removeUserDataRequest(context: Context) = withContext(Dispatchers.IO) {
            try {
                val api = _Api(context as Activity)
                val userAccount = api.GetUserAccount()

                // The body is a JSON array of two-string entries in this order: app, os,
                // userAccount, userId.
                val bodyVals = mutableListOf<RemoveUserDataRequestStruct>()
                bodyVals.add(RemoveUserDataRequestStruct("app", "ricette-parlanti"))
                bodyVals.add(RemoveUserDataRequestStruct("os", "android"))
                bodyVals.add(RemoveUserDataRequestStruct("userAccount", userAccount))
                val userId  = AppCommon.Utility.getUserId(context)
                bodyVals.add(RemoveUserDataRequestStruct("userId", userId))

                val response: HttpResponse = NetworkManager.Shared.ktorClient.request {
                    url("https://remove-user-data.example/")
                    method = HttpMethod.Post
                    contentType(ContentType.Application.Json)
                    setBody(bodyVals)
                }

                // The body is read before the status check, so an error response's text becomes
                // the IOException message, though the catch below only shows a generic toast.
                val responseBody: String = response.body()
                // An error status is a failed request, not a received one.
                if (!response.status.isSuccess()) throw IOException(responseBody)

                // The dialog must be built on the main thread; launch is not awaited, so the
                // function returns before the dialog appears.
                val scope = CoroutineScope(Dispatchers.Main)
                scope.launch {
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle("Rimuovi account e dati")
                    builder.setMessage("Grazie, abbiamo ricevuto la tua richiesta.")
                    builder.setPositiveButton("OK") { _, _ -> }
                    builder.create().show()
                }
            } catch (e: Exception) {
                // A request that failed is told to the user.
                withContext(Dispatchers.Main) { Toast.makeText(context, "È avvenuto un errore", Toast.LENGTH_LONG).show() }
            }
        }
    }
}
