/*
 * Shows one recipe row inside a RecyclerView by hosting Compose content in the holder's
 * ComposeView. A caller passes the whole list and a position. bind reads that entry, builds a
 * remote image address from its s3_image and foto values, and replaces the view's composition. The
 * result is a gray row with a 100dp cropped picture beside a white column holding the name and
 * three 20dp icons. Each successful bind sets fresh content, so a recycled holder shows the latest
 * entry it was given.
 */
package com.taldario.recipeteller

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.RecyclerView
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import com.taldario.structs.ReceiptList

class ViewHolderComposeRecipeCell(val composeView: ComposeView) :
    RecyclerView.ViewHolder(composeView) {

    fun bind(list:ArrayList<ReceiptList>, index: Int) {
        // getOrNull yields null for an index out of range or a null element; then nothing is set,
        // and a recycled holder keeps the content it showed last.
        if (list.getOrNull(index) != null) {

            // The address puts the entry's s3_image and foto between fixed path parts; AsyncImage
            // below fetches it off the main thread.
            val imageUrl = "https://images.recipes.example/v1/ricette/s3/app.ricette/images/${list[index].s3_image}/${list[index].foto}_small.jpg/get/150x150.webp"
            // Set the Compose content
            composeView.setContent {
                // Padding comes before background here, so the 10dp margin stays outside the gray
                // area.
                Row(
                    modifier = Modifier
                        .padding(10.dp)
                        .fillMaxWidth()
                        .background(Color.Gray),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {

                    // Crop fills the fixed 100x100dp box and trims the overflow instead of leaving
                    // empty bands.
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .width(100.dp)
                            .height(100.dp),
                        contentScale = ContentScale.Crop
                    )

                    // Background comes before padding here, so the white also covers the 10dp
                    // inner padding around the text.
                    Column(
                        modifier = Modifier
                            .background(Color.White)
                            .padding(10.dp),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Text(text = list[index].nome)

                        // Three icons come from the same diffi drawable: two through AsyncImage
                        // and one through a remembered painter.
                        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {

                            AsyncImage(
                                model = R.drawable.diffi,
                                contentDescription = null,
                                modifier = Modifier
                                    .width(20.dp)
                                    .height(20.dp),
                                contentScale = ContentScale.Crop
                            )

                            AsyncImage(
                                model = R.drawable.diffi,
                                contentDescription = null,
                                modifier = Modifier
                                    .width(20.dp)
                                    .height(20.dp),
                                contentScale = ContentScale.Crop
                            )

                            // rememberAsyncImagePainter keeps the same painter across
                            // recompositions of this scope instead of creating a new one each
                            // time.
                            val painter = rememberAsyncImagePainter(
                                R.drawable.diffi
                            )

                            Image(painter = painter, contentDescription = null, modifier = Modifier
                                .width(20.dp)
                                .height(20.dp),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }

                }


            }
        }
    }
}
