/*
 * Builds a Compose home screen for one section by loading grouped rows from
 * SectionApi.Shared.getHomeData and showing each group as a title, a horizontal strip of image
 * cards and a button to a list route. SectionHome keeps the loaded groups in a snapshot state list
 * that drives its LazyColumn. SectionHomeRow draws one group, and SectionHomeRowSingleCard draws
 * one item. A card tap sends the item's rif and the whole group's item list up through
 * onDetailClick, while a group's button navigates by the group's rif.
 */
package com.taldario.recipeteller

import android.graphics.Color.parseColor
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter

@Composable
fun SectionHome(navController: NavController,
                section:String,
                onExitButton: () -> Unit,
                onDetailClick: (String, List<SectionHomeRow>) -> Unit) {

    // Read here because LocalContext.current can only be read during composition, not inside the
    // LaunchedEffect coroutine.
    val context = LocalContext.current
    // A snapshot state list, so adding or clearing entries recomposes the screen, and remember
    // keeps it across recompositions.
    val rowData : MutableList<SectionHomeList> = remember { mutableStateListOf() }

    // Keyed on section, so the load runs on first composition and is restarted whenever section
    // changes.
    LaunchedEffect(section) {
        val data = SectionApi.Shared.getHomeData(context,section)
        // A null result leaves the current rows untouched. Clearing before addAll replaces the old
        // groups instead of appending to them.
        data?.let {
            rowData.clear()
            rowData.addAll(data)
        }

    }
    
    Box {

        // Inside the Box the spinner is drawn under the LazyColumn. It stays visible for as long
        // as the list is empty, including after a null or empty load result.
        if (rowData.size==0){
            Column (modifier = Modifier.fillMaxWidth(),horizontalAlignment = Alignment.CenterHorizontally){
                Spacer(modifier = Modifier.height(50.dp))
                CircularProgressIndicator()
            }
        }

        LazyColumn(modifier = Modifier.fillMaxSize() ) {
            item { Row {
                IconButton(onClick = {}) {
                    Icon(imageVector = Icons.Default.Menu,
                        contentDescription = null)
                }
            } }
            // Keys tie each item to its group's rif, so every group needs a distinct rif, because
            // lazy lists reject duplicate keys. getOrNull guards against the list shrinking
            // between count and lookup.
            items(rowData.size, key = { rowData[it].rif }) { index ->
                val data = rowData.getOrNull(index)
                if (data !== null) {
                    SectionHomeRow(data,onDetailClick,navController)
                }
            }
            item {
                Spacer(modifier = Modifier.height(30.dp))
            }
        }

    }
    
}


@Composable
fun SectionHomeRow(rowData:SectionHomeList,onDetailClick: (String, List<SectionHomeRow>) -> Unit,navController: NavController) {
    Column(verticalArrangement = Arrangement.Top) {

        Text(text = rowData.title,
            modifier = Modifier
                .padding(horizontal = 10.dp,)
                .padding(vertical = 3.dp),
            color = Color(parseColor("#A42A2A")),
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2)

        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(5.dp))

        LazyRow() {
            // Card keys use each item's rif, which must be unique within the group.
            items(rowData.data.size, key = { rowData.data[it].rif }) { index ->
                val card = rowData.data.getOrNull(index)
                if (card !== null) {
                    // Adapts the card's single-argument callback by attaching the full item list
                    // of this group.
                    SectionHomeRowSingleCard(card) { rif ->
                        onDetailClick(rif, rowData.data)
                    }
                }
            }
        }

        val borderStroke = BorderStroke(2.dp, Color(parseColor("#D23535")))
        val cardShape = RoundedCornerShape(20.dp)
        val buttonModifier = Modifier
            .fillMaxWidth()
            .height(70.dp)
            .padding(10.dp)

        val buttonColors = ButtonDefaults.outlinedButtonColors(contentColor = Color(parseColor("#A42A2A")))

        // The route is built from the group's rif, for example rif "abc" gives "list/abc". It must
        // match a destination registered with navController.
        Button(onClick = { navController.navigate("list/${rowData.rif}") },modifier = buttonModifier,
            shape = cardShape,
            border = borderStroke,
            colors = buttonColors) {
            // Appends a fixed Italian suffix to the group's title.
            Text(text = rowData.title + ": scopri di più",
                color = Color(parseColor("#000000")),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold)
        }


        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(30.dp))
    }
}

/**
 * The opt-in is needed because the Material Card overload that takes onClick is marked
 * experimental.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SectionHomeRowSingleCard(rowData:SectionHomeRow, onDetailClick: (String) -> Unit) {
    val cardModifier = Modifier
        .width(220.dp)
        .height(200.dp)
        .padding(10.dp)
    // Opposite corners share a radius, giving a diagonal leaf shape.
    val cardShape = RoundedCornerShape(topStart = 30.dp, topEnd = 5.dp, bottomEnd = 30.dp, bottomStart = 5.dp)
    Card(onClick = { onDetailClick(rowData.rif) }, modifier = cardModifier, elevation = 5.dp, shape = cardShape) {

        Column(modifier = Modifier
            .fillMaxWidth()) {

            // Requests the image variant for the "400x400" size. The painter loads it
            // asynchronously, and Crop fills the 120dp-high strip.
            val image = rowData.getImageForSize("400x400")
            val painter = rememberAsyncImagePainter(image)

            Image(painter = painter, contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp),
                contentScale = ContentScale.Crop)

            Text(text = rowData.title,
                modifier = Modifier.padding(10.dp),
                fontWeight = FontWeight.SemiBold,
                fontSize = 15.sp,
                maxLines = 2)

        }

    }
}
