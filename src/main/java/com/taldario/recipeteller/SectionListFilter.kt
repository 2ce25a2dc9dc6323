/*
 * Shows a scrollable list of recipe rows loaded for a filter string, with a spinner while the list
 * is empty and native ads placed between rows. SectionListFilter fetches rows from
 * SectionApi.Shared in a LaunchedEffect keyed on the filter and keeps them in a snapshot state
 * list. Each row is drawn by SectionListFilterCard, which reports a tap by the row's rif. The list
 * forwards that rif together with the whole loaded list to onDetailClick. Icon painters are
 * created in the list and passed down to every card as a map keyed by name.
 */
package com.taldario.recipeteller

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.taldario.common.AdNativeComposeView
import com.taldario.common.NativeAdManager

@Composable
fun SectionListFilter(navController: NavController, onDetailClick: (String, List<SectionHomeRow>) -> Unit, filter: String) {

    val context = LocalContext.current
    // remember keeps the same list across recompositions, and because it is a snapshot state list,
    // clear and addAll recompose whatever reads it.
    val data = remember { mutableStateListOf<SectionHomeRow>() }

    val images: Map<String, Painter> = mapOf(
        "duration" to painterResource(id = R.drawable.durata_),
        "difficulty_normal" to painterResource(id = R.drawable.diffi),
        "difficulty_level" to painterResource(id = R.drawable.diff_vera)
    )

    // The effect restarts whenever filter changes, cancelling any fetch still running. A null
    // result leaves the previous rows on screen, and if none were loaded yet the spinner stays.
    LaunchedEffect(key1 = filter){
        val rows = SectionApi.Shared.getListFor(context, filter)
        rows?.let {
            // The contents are replaced in place rather than by assigning a new list, so the
            // remembered instance that the UI observes keeps changing.
            data.clear()
            data.addAll(it)
        }
    }


    Box(Modifier){

        // An empty list counts as loading, so an empty result from the API also leaves the spinner
        // showing.
        if (data.size == 0){
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally){
                Spacer(modifier = Modifier.height(50.dp))
                CircularProgressIndicator()
            }
        }

        // The LazyColumn is drawn over the spinner in the same Box. Its leading 50 dp spacer
        // matches the spinner's top offset.
        LazyColumn(
            Modifier
                .fillMaxSize()
            ) {
                item {
                    Spacer(modifier = Modifier.height(50.dp))
                }

                // Lazy item keys must be unique, so every rif in data has to differ.
                items(data.size, key = {data[it].rif}) { index ->

                    if (index >= NativeAdManager.Shared.configuration.listStartAt){
                        // The ad is emitted inside the same item, just before the card. For
                        // example, with listStartAt 3 and listEvery 5, ads go before rows 3, 8, 13
                        // and so on.
                        if (index == NativeAdManager.Shared.configuration.listStartAt || (index - NativeAdManager.Shared.configuration.listStartAt) % NativeAdManager.Shared.configuration.listEvery == 0){
                            // The check runs at composition time. A slot whose ad is not ready
                            // stays empty until that item is composed again.
                            if (NativeAdManager.Shared.HasAdReady()){
                                AdNativeComposeView()
                            }
                        }
                    }

                    // getOrNull skips drawing if the list shrank between counting and composing
                    // this index.
                    val row = data.getOrNull(index)
                    row?.let {
                        // The card only knows its own rif, so the full list is attached here.
                        SectionListFilterCard(row, images, onDetailClick = {
                            onDetailClick(it, data)
                        })
                    }
                }

                item {
                    Spacer(modifier = Modifier.height(60.dp))
                }

            }
        }
    }

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SectionListFilterCard(obj: SectionHomeRow, images: Map<String, Painter>, onDetailClick: (String) -> Unit){
    // Without a key, this value is computed once when the card enters composition and kept while
    // the item stays under its rif key.
    val difficulty = remember { obj.getDifficulty() }
    Card(
        onClick = { onDetailClick(obj.rif) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(7.dp),
        shape = RoundedCornerShape(10.dp),
        elevation = 5.dp
    ) {

        Row(
            Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The size string "120x150" matches the 120 by 150 dp box below, and Coil loads the
            // image asynchronously.
            val imageForSize = obj.getImageForSize("120x150")
            val painter = rememberAsyncImagePainter(model = imageForSize)
            Image(painter, contentDescription = null, modifier = Modifier
                .width(120.dp)
                .height(150.dp), contentScale = ContentScale.Crop)

            Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.Top){
                Text(
                    text = obj.title, fontSize = 18.sp, fontWeight = FontWeight.Medium, maxLines = 2
                )

                Spacer(modifier = Modifier.height(7.dp))

                Row(Modifier.padding(3.dp), verticalAlignment = Alignment.CenterVertically){
                    // The duration row appears only if the map holds a "duration" painter.
                    images["duration"]?.let { painter ->
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.size(25.dp),
                            contentScale = ContentScale.Crop
                        )
                        Spacer(modifier = Modifier.width(5.dp))
                        Text(
                            text = obj.time, fontSize = 15.sp
                        )
                    }
                }

                Spacer(modifier = Modifier.height(7.dp))

                Row(Modifier.padding(3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top){

                    // Three icons are drawn, and the first `difficulty` of them use the level
                    // image. For example, difficulty 2 fills icons 0 and 1 and leaves icon 2
                    // normal. Values of 3 or more fill all three, and 0 or less fill none.
                    repeat(3){
                        val i = it
                        val difficultyImage = images[if (i < difficulty) "difficulty_level" else "difficulty_normal"]
                        difficultyImage?.let { painter ->
                            Image(
                                painter = painter,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                contentScale = ContentScale.Crop
                            )
                            // Each icon, including the last, is followed by a 5 dp gap.
                            Spacer(modifier = Modifier.width(5.dp))
                        }
                    }
                }
            }
        }
    }
}
