/*
 * Shows a list of apps from a remote JSON feed as cards, and tapping a card opens that app's store
 * listing. The fragment returns a ComposeView whose content wraps OurApp in a theme. OurApp gets
 * OurAppViewModel, whose init starts the download, filters the rows on the IO dispatcher and puts
 * them into an observable list, which makes the list recompose. Each OurAppCard shows one row's
 * image, title and description, and sends a market intent built from the row's android field.
 */
package com.taldario.recipeteller

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import com.taldario.recipeteller.appstart.NetworkManager
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable

class FragmentOurApp : Fragment() {

    /**
     * Every field has a default, so a JSON object that lacks a key still decodes, with an empty
     * string in that field.
     */
    @Serializable
    data class OurAppData(var title: String = "", var desc: String = "", var image: String = "",
                          var type: String = "", var android: String = "", var show: String = ""){}

    class OurAppViewModel(application: Application): AndroidViewModel(application = application) {
        /**
         * Compose observes this list, so OurApp recomposes when it changes; it stays empty until a
         * fetch succeeds.
         */
        var data: SnapshotStateList<OurAppData> = mutableStateListOf()
        init {
            // Runs once per ViewModel instance, not on every recomposition, because viewModel()
            // hands back the same instance while its store owner lives.
            viewModelScope.launch {
                val apps = getData()
                if (apps != null) {
                    // Clearing before addAll replaces the contents rather than appending to them.
                    data.clear()
                    data.addAll(apps)
                }
            }
        }
        /**
         * Returns null when anything in the request or decoding throws; on success it returns the
         * filtered rows, which may be an empty list.
         */
        private  suspend fun getData(): List<OurAppData>? {
            return withContext(Dispatchers.IO) {
                try {
                    val response = NetworkManager.Shared.ktorClient.get("https://ourworks.example/data/it.json")
                    val apps: List<OurAppData> = response.body()
                    // keep only Android entries that have a package id
                    apps.filter { row -> row.show == "android" }.filter { row -> row.android != "" }
                } catch (e: Exception) {
                    // A failure is not reported anywhere; the caller simply leaves the list as it
                    // was.
                    null
                }
            }
        }
    }

    @Composable
    fun OurApp() {
        val viewModel = viewModel<OurAppViewModel>()
        LazyColumn() {
            // An empty list still produces one item, and that item has no content.
            if (viewModel.data.count() == 0)
                item { }
            else
                items(viewModel.data.count()) {
                    OurAppCard(obj = viewModel.data[it])
                }
        }
    }

    @Composable
    fun OurAppCard(obj: OurAppData){
        val shape = RoundedCornerShape(10.dp)
        Card(modifier = Modifier
            .fillMaxWidth()
            .padding(7.dp)
            .clickable {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=${obj.android}")
                    )
                )
            }, shape = shape) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Coil loads the image from the row's image string asynchronously; Crop fills the
                // 85dp square and trims any overflow.
                Image(painter = rememberAsyncImagePainter(obj.image), contentDescription = null, modifier = Modifier.size(85.dp), contentScale = ContentScale.Crop)
                Column(modifier = Modifier.padding(10.dp),
                    verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                    Text(text = obj.title, fontSize = 17.sp, fontWeight = FontWeight.Medium)
                    Spacer(modifier = androidx.compose.ui.Modifier.height(5.dp))
                    Text(text = obj.desc, fontSize = 15.sp, fontWeight = FontWeight.Normal)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return ComposeView(requireContext()).apply {
            // Dispose of the Composition when the view's LifecycleOwner
            // is destroyed
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
            // Keeps the default light palette but replaces its primary color with one parsed from
            // a hex string.
            MaterialTheme(colors = lightColors().copy(primary = Color(android.graphics.Color.parseColor("#6f1312")))) {
                OurApp()
            }
            }
        }
    }
}
