package com.taldario.recipeteller.appstart

import android.content.Context
import androidx.startup.Initializer

/***
 Helper to autoinitialize the User Id */
class UseridInitializer : Initializer<UserIdManager> {
    override fun create(context: Context): UserIdManager {
        // This method will be triggered during initialization
        val userid = UserIdManager()
        // generateUserid is called on the companion; the returned instance only satisfies
        // Initializer and carries no state of its own.
        UserIdManager.generateUserid(context)
        return userid
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
