/*
 * Wraps Play feature delivery for dynamic modules: checking whether a module is installed,
 * scheduling its uninstall, and installing it on demand before resolving its composable entry
 * point by reflection. installAndOpen opens an installed module at once; otherwise it registers a
 * status listener, starts the install and opens the module when that session reports INSTALLED. A
 * null method passed to the callback signals failure. Each call creates its own
 * SplitInstallManager, so calls share no state.
 */
package com.taldario.common

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.Composer
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.lang.reflect.Method

class AppSplitInstallManager {

    companion object Shared {
        /**
         * Request code passed to startConfirmationDialogForResult, so the activity can recognise
         * the result of the download confirmation dialog.
         */
        val RequestCode : Int = 500001
        /**
         * Returns true at once when the module is installed; otherwise shows a cancellable dialog
         * with a single dismiss button and returns false without waiting for the user.
         */
        fun check(context: Context, module : String) : Boolean {
            val installed = isInstalled(context, module)
            if (installed)
                return true
            // if not installed warn the user
            val builder = AlertDialog.Builder(context)
            builder.setMessage("Non disponbile")
            builder.setCancelable(true)

            builder.setPositiveButton(
                "Chiudi"
            ) { dialog, id -> dialog.cancel() }

            val alert = builder.create()
            alert.show()
            return false
        }
        fun isInstalled(context: Context, module : String) : Boolean {
            val manager = SplitInstallManagerFactory.create(context)
            return (manager.installedModules.contains(module))
        }
        fun remove(context: Context,  module : String) {
            val manager = SplitInstallManagerFactory.create(context)
            manager.deferredUninstall(listOf(module))
        }

        /**
         * Each module's entry point is the no-argument composable EntryPoint() in the file
         * EntryPoint.kt of package <app package>.<module>, i.e. the static method
         * EntryPointKt.EntryPoint(Composer, int).
         */
        private fun openEntry(context: Context, module: String, callback: (instance: Any?, method: Method?) -> Unit) {
            try {
                // For package name p and module m this loads p.m.EntryPointKt from the app's class
                // loader.
                val entryClass = context.classLoader.loadClass(context.packageName + "." + module + ".EntryPointKt")
                val method = entryClass.getMethod("EntryPoint", Composer::class.java, Int::class.javaPrimitiveType)
                // The entry point is static, so the instance passed to the callback is always
                // null.
                callback(null, method)
            } catch (e: Exception) {
                // A missing class or method lands here; the caller receives a null method instead
                // of an exception.
                FirebaseCrashlytics.getInstance().recordException(e)
                callback(null, null)
            }
        }

        fun installAndOpen(context: Context, activity: Activity, module : String, callback : ( instance : Any?, method : Method? )-> Unit) {
            // Check if the module is already installed
            val manager = SplitInstallManagerFactory.create(context)
            if (manager.installedModules.contains(module))
                return openEntry(context, module, callback)

            // Stays 0 until startInstall succeeds; listener updates are matched against it so
            // events from other install sessions are ignored.
            var moduleSessionId = 0
            val request = SplitInstallRequest.newBuilder().addModule(module).build()
            // Declared nullable before assignment so the lambda can refer to itself and unregister
            // once the session ends.
            var listener: SplitInstallStateUpdatedListener? = null
            // Load and install the requested feature module.
            listener = SplitInstallStateUpdatedListener { state ->
                if  (state.status() == SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION) {
                    // Ask the user to confirm the download
                    manager.startConfirmationDialogForResult(
                        state,
                        activity,
                        RequestCode
                    )
                }
                // Only the terminal statuses of this session act; other statuses such as
                // downloading fall through the when without effect.
                if (state.sessionId() == moduleSessionId) {
                    when (state.status()) {
                        SplitInstallSessionStatus.INSTALLED -> {
                            openEntry(context, module, callback)
                            listener?.let { manager.unregisterListener(it) }
                        }
                        SplitInstallSessionStatus.FAILED, SplitInstallSessionStatus.CANCELED -> {
                            callback(null, null)
                            listener?.let { manager.unregisterListener(it) }
                        }
                    }
                }
            }
            // Listener
            manager.registerListener(listener)
            manager.startInstall(request)
                .addOnSuccessListener { sessionId -> moduleSessionId = sessionId }
                .addOnFailureListener { exception ->
                    FirebaseCrashlytics.getInstance().recordException(exception)
                    callback(null, null)
                    // The install never started, so no session id exists; report no entry and drop
                    // the listener here.
                    manager.unregisterListener(listener)
                }
        }

    }

}
