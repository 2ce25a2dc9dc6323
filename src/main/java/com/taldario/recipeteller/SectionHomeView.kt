package com.taldario.recipeteller

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.ui.graphics.Color
import com.taldario.common.AdManager_InsideActivity
import com.taldario.common.Interstitial
import com.taldario.common.NativeAdManager
import com.taldario.structs.DataMessageStructList

class SectionHomeView : ComponentActivity() {

    var mAdManager_InsideActivity: AdManager_InsideActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras and a missing key both give an empty section string.
        val section = intent.extras?.getString("section","") ?: ""
        mAdManager_InsideActivity = AdManager_InsideActivity(
            this,
            this,
            "view")
        setContent {
            MaterialTheme(colors = lightColors().copy(
                primary = Color(android.graphics.Color.parseColor("#6f1312"))) ) {
                // Row taps go through the interstitial first; navigation happens only inside its
                // callback.
                SectionHomeViewCompose(
                    section,
                    onComplete = {
                        finish()
                    }, onRowItemClick = { rif, data ->
                        Interstitial.getInstance(this).TriggerNewView(this,
                            false,
                            false,
                            {
                                // Opens the detail view with the whole section list so the user can page through it
                                try {
                                    // Any exception while building or starting the intent is
                                    // swallowed, so the user stays on this screen.
                                    val intent = Intent(this, DetailView::class.java)
                                    // Only rif and title are passed on; image, time and difficulty
                                    // are dropped.
                                    val dataList = arrayListOf<DataMessageStructList>()
                                    data.forEach {
                                        dataList.add(
                                            DataMessageStructList(
                                                it.rif,
                                                it.title
                                            )
                                        )
                                    }

                                    // The tapped row's rif travels alongside the whole list of
                                    // rows.
                                    intent.putExtra("rif", rif)
                                    intent.putParcelableArrayListExtra("data_as_list",dataList)
                                    startActivity(intent)
                                } catch (e: Exception) { }
                            }
                        )
                    })
            }
        }

    }

    override fun onDestroy() {
        // Releases the shared native ad manager before the activity itself is torn down.
        NativeAdManager.Shared.onDestroy()
        super.onDestroy()
    }

}
