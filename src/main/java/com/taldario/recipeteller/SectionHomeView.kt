/*
 * Shows one recipe section: the activity reads the section extra, creates an ad manager and
 * renders a themed Compose screen. The screen is a column whose weighted area holds a scaffold
 * with a top bar and a NavHost routing between home and list/{filter}, with an ad composable below
 * it. A row tap sends a rif and a row list to the activity, which hands a launch lambda to the
 * interstitial helper; that lambda opens DetailView with the list as parcelable entries. The top
 * bar and NavHost share one nav controller, and onDestroy releases the shared native ad manager.
 */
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

class SectionHomeView : ComponentActivity() {

    /**
     * Null until onCreate assigns it, then held for the activity's lifetime.
     */
    var mAdManager_InsideActivity: AdManager_InsideActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras and a missing key both yield an empty string, so the composable always
        // receives a non-null section.
        val section = intent.extras?.getString("section","") ?: ""
        mAdManager_InsideActivity = AdManager_InsideActivity(
            this,
            this,
            "view")
        setContent {
            // Only primary is overridden; every other light color keeps its default.
            MaterialTheme(colors = lightColors().copy(
                primary = Color(android.graphics.Color.parseColor("#6f1312"))) ) {
                SectionHomeViewCompose(
                    section,
                    onExitButton = {
                        finish()
                    }, onDetailClick = { rif, data ->
                        Interstitial.getInstance(this).TriggerNewView(this,
                            false,
                            false,
                            {
                                // Opens the detail view with the whole section list so the user can page through it
                                try {
                                    val intent = Intent(this, DetailView::class.java)
                                    val dataList = arrayListOf<DataMessageStructList>()
                                    // Each row keeps only its rif and title, in the same order, so
                                    // two rows become two list entries.
                                    data.forEach {
                                        dataList.add(
                                            DataMessageStructList(
                                                it.rif,
                                                it.title
                                            )
                                        )
                                    }

                                    // The detail screen reads these two keys: the tapped rif and
                                    // the converted list.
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
        // Shared native ad state is released before the superclass teardown.
        NativeAdManager.Shared.onDestroy()
        super.onDestroy()
    }

}

@Composable
fun SectionHomeViewCompose(
    section: String,
    onExitButton: () -> Unit,
    onDetailClick: (String, List<SectionHomeRow>) -> Unit,
) {
    // Remembered so the same controller drives the top bar and the NavHost across recompositions.
    val navController = rememberNavController()
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives the navigation area all height left after the ad row.
        Box(
            modifier = Modifier.weight(1f)
        ) {
            Scaffold(
                topBar = {SectionTopbar(onExitButton, navController)}
            ) { innerPadding ->
                NavHost(
                    navController = navController,
                    modifier = Modifier.padding(innerPadding),
                    startDestination = "home"
                ) {
                    composable("home") { SectionHome(navController, section, onExitButton, onDetailClick) }
                    // The filter comes from the route path and falls back to an empty string if
                    // absent.
                    composable(route =  "list/{filter}" ){ navBackStackEntry ->  SectionListFilter(navController, onDetailClick, navBackStackEntry.arguments?.getString("filter") ?: "")}
                }
            }
        }
        AdViewComposable()
    }
}

@Composable
fun SectionTopbar(onExitButton: () -> Unit, navController: NavHostController) {

    // True only when the current route is exactly home; while the back stack is still empty it is
    // false.
    val isOnTop = (navController.currentBackStackEntryAsState().value?.destination?.route) == "home"

    TopAppBar(
        title = { Text("") },
        navigationIcon = {
            IconButton(
                onClick = {
                    if (!isOnTop) {
                        // Off home, back pops one level; on home it exits the activity.
                        navController.navigateUp()
                    } else {
                        onExitButton()
                    }
                }) {
                Icon(Icons.AutoMirrored.Default.ArrowBack, null)
            }
        },
        elevation = 0.dp
    )
}
