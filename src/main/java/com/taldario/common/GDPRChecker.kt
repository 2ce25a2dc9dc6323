/*
 * Runs the consent check that must pass before the mobile ads SDK is started for non-premium
 * users. gdprCheck asks the User Messaging Platform for fresh consent info, and the callbacks then
 * load the consent form and show it when consent is required. After the form closes, the IAB TCF
 * string is sent to a remote validator. Depending on the reply, the code stores the status, starts
 * ads, resets consent and runs the check again, or shows a blocking dialog. All state sits in the
 * companion object, so every caller shares the same form, consent info, checked flag and loading
 * LiveData.
 */
package com.taldario.common

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.taldario.recipeteller.R
import com.taldario.recipeteller.appstart.NetworkManager
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.appendPathSegments
import java.util.Date
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull

class GDPRChecker() {

    companion object Shared {
        val TAG = "GDPRChecker"
        /**
         * Set only by onConsentFormLoaded, so any code that reads it directly has to go through
         * hasFormReady or presentForm first.
         */
        lateinit var consentForm: ConsentForm
        /**
         * Assigned inside gdprCheck; each callback below reads it, so gdprCheck has to run before
         * any of them.
         */
        lateinit var consentInformation: ConsentInformation
        /**
         * Guards against issuing a second consent request; every failure or retry path sets it
         * back to false so the next gdprCheck call makes a new request.
         */
        var checked = false
        /**
         * Evaluated once, when the companion object is first used; a missing remote key reads as
         * false, which leaves the check enabled.
         */
        var enabled = !FirebaseRemoteConfig.getInstance().getBoolean("gdprConsentScreenDisabled")
        /**
         * Exposed for UI observers; it is true from the start of a consent request until a
         * callback settles the result.
         */
        var loading = MutableLiveData(false)
        /**
         * Uses the main dispatcher because loading.value may only be set from the main thread, and
         * these coroutines also call into the consent SDK and show dialogs.
         */
        val scope = CoroutineScope(Job() + Dispatchers.Main+ CoroutineName("GDPRChecker"))

        /**
         * The form could not be loaded, so this falls back to the last stored status: ads start
         * only if "ok" was saved before; otherwise checked is cleared so a later gdprCheck tries
         * again.
         */
        private fun onFormLoadFailed(context: Context, formError: FormError){
            loading.value = false
            Log.d(TAG,"onConsentInfoFailure:${formError.message}")

            scope.launch {
                // A missing stored value becomes an empty string, which fails the comparison and
                // is treated like a refusal.
                if((AppCommonDataStore.Shared.getGdprStatus(context).firstOrNull()?:"")=="ok"){
                    CommonData.getInstance().initializeMobileAds(context)
                } else{
                    checked=false
                }
            }
        }

        /**
         * Runs after the required-consent form closes. It validates the TCF string that the SDK
         * wrote into default shared preferences, then starts ads, forces a new check, or shows the
         * blocking dialog.
         */
        private fun onFormDismissed(activity: Activity, context: Context, formError: FormError?){
            Log.d(TAG,"onFormDismissed:${consentInformation.consentStatus}")
            if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                Log.d(TAG,"SMALLFORM:onFormDismissed: obtained")
                scope.launch {
                    val tcStringUI = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("IABTCF_TCString", null)
                    if (tcStringUI != null) {
                        Log.d(TAG,"BIGFORM:original uiString:$tcStringUI")
                        val resp = validate(tcStringUI)
                        Log.d(TAG,resp.toString())
                        // status false means the validator rejected the consent string, while
                        // responseStatus false means no usable reply came back; local storage is
                        // only written when a real reply arrived.
                        if (!resp.status) {

                            if(resp.responseStatus) {
                                AppCommonDataStore.Shared.storeGdprStatus(context,"no")
                            }

                            // The server can ask for a blocking explanation dialog instead of an
                            // immediate retry; that dialog's button performs the same reset and
                            // retry itself.
                            if(resp.infernalLoop.enabled){
                                showInfernalLoopDialog(activity,context,resp)
                            } else {
                                // reset clears the consent the SDK has stored, so the next update
                                // asks the user again; checked is cleared so gdprCheck issues a
                                // new request instead of taking the already-checked branch.
                                consentInformation.reset()
                                checked=false
                                gdprCheck(activity,context)
                            }

                        } else {
                            if(resp.responseStatus) {
                                AppCommonDataStore.Shared.storeGdprStatus(context,"ok")
                                AppCommonDataStore.Shared.storeStatusResetAfter(context,resp.lastUpdateRefreshAfterDays)
                                AppCommonDataStore.Shared.storeStatusTime(context,resp.lastUpdated)
                            }

                            //CHECK DATE
                            if(gdprTimeValidator(resp.lastUpdated,resp.lastUpdateRefreshAfterDays)){
                                //Load Mobile Ads sdk
                                CommonData.getInstance().initializeMobileAds(context)
                                // Loads a fresh form for presentForm; because the status is no
                                // longer REQUIRED, its load callback goes through the validation
                                // branch again instead of showing the form.
                                loadForm(activity,context)
                            } else {
                                //Update local status
                                AppCommonDataStore.Shared.storeGdprStatus(context,"no")
                                //Gdpr check again
                                consentInformation.reset()
                                checked=false
                                gdprCheck(activity,context)
                            }
                        }
                    } else{
                        CommonData.getInstance().initializeMobileAds(context)
                        loadForm(activity,context)
                    }
                }
            }

        }

        /**
         * Called when a form that the user opened through presentForm is closed; reloading runs
         * the new consent through onConsentFormLoaded's validation.
         */
        private fun onPresentFormDismissed(activity: Activity, context: Context, formError: FormError?){
            loadForm(activity,context)
        }
        private fun onInfernalLoopDismissClick(activity: Activity, context: Context, dialog: AlertDialog, view: View?){
            consentInformation.reset()
            checked=false
            gdprCheck(activity,context)
            dialog.dismiss()
        }

        /**
         * Keeps the loaded form for later use. It shows the form only when consent is REQUIRED;
         * for any other status it checks the consent already stored.
         */
        private fun onConsentFormLoaded(activity: Activity, context: Context, consentForm: ConsentForm){
            this.consentForm = consentForm
            loading.value = false
            Log.d(TAG,"onConsentFormLoaded:${consentInformation.consentStatus}")
            if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                // Writes "no" before showing the form, so a form that is closed without consent
                // never leaves a stale "ok" behind.
                scope.launch {AppCommonDataStore.Shared.storeGdprStatus(context,"no")}
                Log.d(TAG,"SMALLFORM: required")
                consentForm.show(activity) { onFormDismissed(activity, context, it) }
            } else {
                Log.d(TAG,"BIGFORM:onFormLoaded before")
                scope.launch {
                    val tcStringUI = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("IABTCF_TCString", null)
                    if (tcStringUI != null) {
                        Log.d(TAG,"BIGFORM: original uiString:$tcStringUI")
                        val resp = validate(tcStringUI)
                        Log.d(TAG,resp.toString())
                        // Unlike onFormDismissed, a rejection here always resets and retries and
                        // never shows the blocking dialog.
                        if (!resp.status) {
                            Log.d(TAG,"once accepted, they not want to refresh")
                            if(resp.responseStatus) {
                                AppCommonDataStore.Shared.storeGdprStatus(context,"no")
                            }
                            consentInformation.reset()
                            checked=false
                            gdprCheck(activity,context)
                        } else {
                            Log.d(TAG,"BIGFORM:reallyAccepted")

                            if(resp.responseStatus) {
                                AppCommonDataStore.Shared.storeGdprStatus(context,"ok")
                                AppCommonDataStore.Shared.storeStatusResetAfter(context,resp.lastUpdateRefreshAfterDays)
                                AppCommonDataStore.Shared.storeStatusTime(context,resp.lastUpdated)
                            }
                            //CHECK DATE
                            if(gdprTimeValidator(resp.lastUpdated,resp.lastUpdateRefreshAfterDays)){

                                //Load Mobile Ads sdk
                                CommonData.getInstance().initializeMobileAds(context)

                            } else {
                                //Update local status
                                AppCommonDataStore.Shared.storeGdprStatus(context,"no")
                                //Gdpr check again
                                consentInformation.reset()
                                checked=false
                                gdprCheck(activity,context)
                            }
                        }
                    } else{
                        CommonData.getInstance().initializeMobileAds(context)

                    }
                }
            }
        }
        /**
         * Fails in the same way as a form load: cached "ok" keeps ads running, and anything else
         * clears checked so the request can be repeated.
         */
        private fun onConsentInfoFailure(context: Context, formError: FormError){
            Log.d(TAG,"onConsentInfoFailure:${formError.message} errorCode:${formError.errorCode}")
            loading.value = false

            scope.launch {
                if((AppCommonDataStore.Shared.getGdprStatus(context).firstOrNull()?:"")=="ok"){
                    CommonData.getInstance().initializeMobileAds(context)
                } else{
                    checked=false
                }
            }
        }
        private fun onConsentInfoUpdated(activity: Activity, context: Context){
            Log.d(TAG,"consent info updated available:${consentInformation.isConsentFormAvailable}")
            // Statuses other than REQUIRED or UNKNOWN allow ads at once, even while the form is
            // still being loaded below.
            if (canRequestAds(consentInformation.consentStatus)){
                Log.d(TAG,"canRequestAds:true")
                loading.value = false
                scope.launch {AppCommonDataStore.Shared.storeGdprStatus(context,"ok")}
                CommonData.getInstance().initializeMobileAds(context)
            }
            // If no form is available, the user is treated as accepted and "no" is stored for form
            // availability; gdprCheck uses that value to clear loading early next time.
            if(consentInformation.isConsentFormAvailable){
                scope.launch {AppCommonDataStore.Shared.storeFormAvailable(context,"ok")}
                loadForm(activity,context)
            } else {
                loading.value = false
                scope.launch {
                    AppCommonDataStore.Shared.storeGdprStatus(context,"ok")
                    AppCommonDataStore.Shared.storeFormAvailable(context,"no")
                }
                CommonData.getInstance().initializeMobileAds(context)
            }
        }

        /**
         * Fills the dialog with the description and button label from the validator reply;
         * touching outside does not close it, so the button is the intended way out. If building
         * the dialog throws, no dialog is shown.
         */
        private fun showInfernalLoopDialog(activity: Activity, context: Context, status: GDPRStatusValidator){
            try {
                val alertDialog = AlertDialog.Builder(context, R.style.CustomAlertDialog).create()
                val inflater = activity.layoutInflater
                val dialogView = inflater.inflate(R.layout.gdpr_infernal_loop_dialog, null)
                val dialogText = dialogView.findViewById<TextView>(R.id.description)
                val dismissButton = dialogView.findViewById<Button>(R.id.dialogDismiss_button)
                dialogText.text = status.infernalLoop.data.it.description
                dismissButton.text =  status.infernalLoop.data.it.action
                alertDialog.setView(dialogView)
                dismissButton.setOnClickListener { onInfernalLoopDismissClick(activity, context, alertDialog, it) }
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.show()
            } catch (e : Exception){
            }
        }

        /**
         * Can only turn the check on, once the current Unix time in seconds passes the threshold;
         * it never sets enabled back to false.
         */
        fun checkDay(){

            val currentTime: Long = (System.currentTimeMillis() / 1000)
            // Unix time of 2024-01-11 12:00 UTC
            val enableAfter: Long = 1704974400
            if (currentTime > enableAfter) {
                enabled = true
            }

        }

        /**
         * Entry point for the whole flow. Premium users and a disabled check skip it entirely. A
         * first call sends a consent request; a repeat call reuses the current consent info or
         * starts over.
         */
        fun gdprCheck(activity: Activity, context: Context){
            loading.value = false
            if (!CommonData.getInstance().isPremium()) { //user is not premium

                Log.d(TAG,"gdpr enabled:${enabled}")

                if(enabled) {
                    if (!checked) {
                        // Set tag for under age of consent. Here false means users are not under the age of consent
                        val params =
                            ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false)
                                .build()
                        //UserMessagingPlatform
                        consentInformation = UserMessagingPlatform.getConsentInformation(context)
                        Log.d(TAG, "consent status: ${consentInformation.consentStatus}")
                        loading.value = true
                        checked = true
                        scope.launch {
                            //Check whether the form is still available
                            val available = AppCommonDataStore.Shared.getFormAvailable(context).firstOrNull()
                            if(available=="no") loading.value = false
                            //check if the status is refused or accepted
                            if (AppCommonDataStore.Shared.getGdprStatus(context).firstOrNull() == "ok") {
                                Log.d(TAG, "previous accepted")
                                //Check the time after the user should refresh the status
                                val statusResetAfter =
                                    AppCommonDataStore.Shared.getStatusResetAfter(context).firstOrNull()
                                if (statusResetAfter != null) {
                                    //Check the last status update time
                                    val statusUpdatedTime =
                                        AppCommonDataStore.Shared.getStatusTime(context).firstOrNull()
                                    if (statusUpdatedTime != null) {
                                        // A stored acceptance that is still inside its window only
                                        // clears loading; an expired one resets consent. In both
                                        // cases the consent request below is still sent.
                                        if (gdprTimeValidator(statusUpdatedTime, statusResetAfter)) {
                                            Log.d(TAG, "time is actual, gdprcheck from caches")
                                            loading.value = false
                                        } else {
                                            consentInformation.reset()
                                        }
                                    }
                                }
                            }
                            //UserMessagingPlatform
                            consentInformation.requestConsentInfoUpdate(
                                activity, params,
                                { onConsentInfoUpdated(activity, context) },
                                { onConsentInfoFailure(context, it) }
                            )
                            // Reads whatever status the SDK already holds before the update
                            // callback fires, so a consent given in an earlier session starts ads
                            // without waiting.
                            if (canRequestAds(consentInformation.consentStatus)) {
                                CommonData.getInstance().initializeMobileAds(context)
                            }
                        }
                    } else { //already checked
                        Log.d(TAG, "already checked1: ${consentInformation.consentStatus}")
                        // If the earlier check did not leave ads allowed, checked is cleared and
                        // the method calls itself once to send a new request.
                        if (::consentInformation.isInitialized) {
                            if (canRequestAds(consentInformation.consentStatus)) {
                                CommonData.getInstance().initializeMobileAds(activity)
                            } else {
                                checked = false
                                gdprCheck(activity, context)
                            }
                        } else{
                            checked = false
                            gdprCheck(activity, context)
                        }
                    }
                }
            }
        }

        /**
         * Only REQUIRED and UNKNOWN block ads; every other status, such as NOT_REQUIRED or
         * OBTAINED, allows them.
         */
        private fun canRequestAds(consentStatus: Int): Boolean {
            return if(consentStatus == ConsentInformation.ConsentStatus.REQUIRED ||
                consentStatus==ConsentInformation.ConsentStatus.UNKNOWN) {
                    false
                } else {
                    true
                }
        }

        /**
         * Takes the update time in epoch milliseconds and returns false only when the whole days
         * elapsed exceed statusResetAfter. A time of 0 means no status was ever recorded and
         * counts as valid.
         */
        private fun gdprTimeValidator(statusUpdatedTime: Long, statusResetAfter: Int): Boolean {
            if (statusUpdatedTime != 0L) {
                val date = Date(statusUpdatedTime)
                val diff: Long = Date().getTime() -  date.getTime()
                // The Long division already truncates, so 10.7 days gives 10: with
                // statusResetAfter 10 that is still valid, while 11.2 days gives 11 and fails.
                val days = (diff / (1000 * 60 * 60 * 24)).toDouble().roundToInt()
                if (days > statusResetAfter) {
                    //gdpr check again
                    return false
                } else {
                    // not expired
                }
            } else {
                //first check, gdpr status and timeupdate not init
            }
            return true
        }

        fun hasFormReady() = ::consentForm.isInitialized

        /**
         * The success and failure callbacks both lead back into this object, so each load ends in
         * either validation or the cached-status fallback.
         */
        fun loadForm(activity: Activity, context: Context){

            Log.d(TAG,"formLoading")
            UserMessagingPlatform.loadConsentForm (
                context,
                { onConsentFormLoaded(activity, context, it) },
                { onFormLoadFailed(context, it) }
            )

        }

        /**
         * Lets the app reopen the consent form; nothing happens unless a form has already been
         * loaded.
         */
        fun presentForm(activity: Activity, context: Context){
            if(::consentForm.isInitialized) {
                consentForm.show(activity) { onPresentFormDismissed(activity, context, it) }
            } else {
                Log.d("GDPR","SMALL CONSENT FORM UNIT IS NOT INITIALIZED")
            }
        }

        /**
         * Sends the TCF string to the validation service on the IO dispatcher and decodes the JSON
         * reply into GDPRStatusValidator.
         */
        suspend fun validate(consentString: String): GDPRStatusValidator {
            return withContext(Dispatchers.IO) {
                try {
                    val url =
                        URLBuilder(
                            URLProtocol.HTTPS,
                            "iab-consent.service.example"
                        ).apply {
                        // appendPathSegments encodes each segment, so characters in the consent
                        // string cannot break the path.
                        appendPathSegments("v2","ricette",consentString)
                    }.buildString()
                    val response: HttpResponse = NetworkManager.Shared.ktorClient.get(url) {
                        method = HttpMethod.Get
                    }
                    response.body<GDPRStatusValidator>()
                } catch (e : Exception){
                    Log.d(TAG,e.localizedMessage?:"Unknown")
                    // Any network or decoding error returns responseStatus false, so callers do
                    // not overwrite the stored status or timestamps.
                    GDPRStatusValidator(true, 0, responseStatus = false)
                }
            }
        }


    }

}
