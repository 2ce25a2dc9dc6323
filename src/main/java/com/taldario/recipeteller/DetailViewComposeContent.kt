/*
 * Compose pieces for one recipe detail screen: a parallax-style header image, the title, a row of
 * round play buttons, the ingredient list, single description steps, previous/next links and a
 * horizontal strip of similar recipes. Most pieces share the top-level contentSize modifier for
 * their width and side padding, and section headings share titleColor through
 * DetailViewComposeH2Title. DetailViewComposeNextPrev is the only function that writes to state
 * passed in from outside: it stores the chosen neighbour's rif in currentRif.
 * DetailViewComposeSimilar only reads dataSimilar, so its strip appears or disappears when that
 * state's value changes.
 */
package com.taldario.recipeteller

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.taldario.common.ReceipeDetailDataSimilarStruct
import com.taldario.common.ReceipeDetailDataStruct
import com.taldario.common.ReceipeDetailDataStructData
import com.taldario.common.getImage
import com.taldario.structs.DataMessageStructList
import java.util.Locale

/**
 * Full width with 15dp side padding. Callers chain more padding onto it, such as
 * contentSize.padding(top = 15.dp); that builds a new modifier chain and leaves this shared value
 * unchanged.
 */
val contentSize = Modifier
    .fillMaxWidth()
    .padding(horizontal = 15.dp)

/**
 * Used only by DetailViewComposeH2Title; DetailViewComposeTitle keeps the default text colour.
 */
val titleColor = Color(android.graphics.Color.parseColor("#bd4f4f"))

/**
 * bg is parsed with android.graphics.Color.parseColor on every composition, so a string that
 * cannot be parsed throws instead of drawing. The padding comes before clip, so the 10dp gap
 * around the circle stays uncoloured.
 */
@Composable
fun DetailViewComposeButton(bg: String) {
    Box(
        modifier = Modifier
            .padding(horizontal = 10.dp)
            .clip(CircleShape)
            .size(55.dp)
            .background(Color(android.graphics.Color.parseColor(bg))),
        contentAlignment = Alignment.Center
    ) {
        // The 12dp inner padding leaves a 31dp area for the icon inside the 55dp circle, and the
        // tint turns it white whatever colours the drawable has.
        AsyncImage(
            model = R.drawable.ic_play_,
            contentDescription = null,
            modifier = Modifier
                .padding(12.dp)
                .fillMaxSize(),
            contentScale = ContentScale.Crop,
            colorFilter = ColorFilter.tint(Color.White)
        )
    }
}

/**
 * Draws three fixed buttons, left-aligned, each with its own hard-coded background colour.
 */
@Composable
fun DetailViewComposeButtons(data: ReceipeDetailDataStruct) {
    Row(
        modifier = contentSize,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        DetailViewComposeButton("#60c1ae")
        DetailViewComposeButton("#19506f")
        DetailViewComposeButton("#C2262E")
    }
}

@Composable
fun DetailViewComposeH2Title(value: String) {
    Text(
        text = value,
        modifier = contentSize
            .padding(top = 15.dp, bottom = 10.dp),
        color = titleColor,
        fontSize = 20.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * translationY is applied in the graphics layer, so the picture moves while the 200dp slot it
 * holds in the layout stays where it is.
 */
@Composable
fun DetailViewComposeImage(data: ReceipeDetailDataStruct, firstItemTranslationY: Float) {
    val image = data.getImage()
    AsyncImage(
        model = image,
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
            .graphicsLayer { this.translationY = firstItemTranslationY },
        contentScale = ContentScale.Crop,
    )
}

/**
 * Heading is followed by one entry per ingredient, in list order.
 */
@Composable
fun DetailViewComposeIngredienti(data: ReceipeDetailDataStruct) {

    DetailViewComposeH2Title("Ingredienti per x persone")

    data.data.ingredienti.forEach { ingredienti ->

        val isStar = ingredienti.nome.trim().lowercase(Locale.ITALIAN).startsWith("ingredienti ")

        // Header rows get a "**" prefix in semibold and no divider line below them.
        if (isStar) {
            Text(
                "**" + ingredienti.nome,
                modifier = contentSize,
                fontWeight = FontWeight.SemiBold
            )
        } else {

            Row(
                modifier = contentSize.padding(top = 7.dp, bottom = 7.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A zero quantity still reserves the 70dp column, so every name lines up at the
                // same horizontal position.
                if (ingredienti.quantita == 0) {
                    Box(modifier = Modifier.width(70.dp))
                } else {
                    Text(
                        text = ingredienti.quantita.toString(),
                        modifier = Modifier.width(70.dp),
                        fontSize = 18.sp
                    )
                }
                Text(text = ingredienti.nome, fontSize = 18.sp)
            }

            // The 20dp padding is applied before background, so the 1dp line is inset 20dp on each
            // side.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .padding(horizontal = 20.dp)
                    .background(Color.Black.copy(alpha = 0.1f))
            )
        }
    }
}


/**
 * Nothing is drawn when list is null.
 */
@Composable
fun DetailViewComposeNextPrev(currentRif: MutableState<String>, list: ArrayList<DataMessageStructList>?) {

    list?.let { l ->
        val currentItemIndex = l.indexOfFirst { it.rif == currentRif.value }
        val prev = l.getOrNull(currentItemIndex - 1)
        val next = l.getOrNull(currentItemIndex + 1)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, Color.Black.copy(alpha = 0.1f)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The half width is set before clickable, so the whole left half is the tap target. It
            // is disabled when there is no previous item, so the empty half does not react to
            // taps.
            Row(
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .clickable(
                        enabled = prev != null,
                        onClick = {
                            prev?.let {
                                // Writing the neighbour's rif here causes a recomposition, and
                                // this function then recomputes prev and next from the new value.
                                currentRif.value = it.rif
                            }
                        }
                    )
                    .padding(vertical = 10.dp)
                    .fillMaxHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if(prev != null) {
                    Icon(
                        Icons.Rounded.ArrowBack,
                        "",
                        modifier = Modifier
                            .padding(horizontal = 10.dp)
                            .size(15.dp),
                        tint = Color.Black.copy(0.5f)
                    )

                    // weight(1f) gives the title all the width left after the icon, wrapping it to
                    // at most two lines.
                    Text(
                        text = prev.name,
                        modifier = Modifier
                            .weight(1f),
                        color = Color.Black.copy(0.7f),
                        fontSize = 15.sp,
                        textAlign = TextAlign.Start,
                        maxLines = 2
                    )
                }
            }

            Spacer(modifier = Modifier.width(10.dp))

            // Because the 10dp spacer comes first, fillMaxWidth here takes only the remaining
            // width, not the whole row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        enabled = next != null,
                        onClick = {
                            next?.let {
                                currentRif.value = it.rif
                            }
                        }
                    )
                    .padding(vertical = 10.dp)
                    .fillMaxHeight(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if(next != null) {
                    Text(
                        text = next.name,
                        modifier = Modifier
                            .weight(1f),
                        color = Color.Black.copy(0.7f),
                        fontSize = 15.sp,
                        textAlign = TextAlign.End,
                        maxLines = 2
                    )

                    // The same back arrow is rotated 180 degrees so it points forward, after the
                    // next item's name.
                    Icon(
                        Icons.Rounded.ArrowBack,
                        "",
                        modifier = Modifier
                            .padding(horizontal = 10.dp)
                            .rotate(180f)
                            .size(15.dp),
                        tint = Color.Black.copy(0.5f)
                    )
                }
            }
        }
    }
}



@Composable
fun DetailViewComposeSimilar(data: ReceipeDetailDataStruct, dataSimilar: MutableState<ReceipeDetailDataSimilarStruct?>) {

    // Until dataSimilar holds a value, neither the heading nor the strip is drawn.
    dataSimilar.value?.let { lst ->
        DetailViewComposeH2Title("Potrebbe anche interessarti")
        LazyRow {

            items(lst.data.size) { index ->

                val row = lst.data.getOrNull(index)

                row?.let {
                    DetailViewComposeSimilarCard(it)
                }
            }
        }
    }
}

@Composable
fun DetailViewComposeSimilarCard(row: ReceipeDetailDataStructData) {

    // The state is keyed on titolo, so a new title clears any padding added for the previous one.
    var text by remember(row.titolo) { mutableStateOf(row.titolo) }

    Column(
        modifier = Modifier
            .width(200.dp)
            .padding(20.dp),
        verticalArrangement = Arrangement.Top
    ) {

        val image = row.getImage("300x300.webp");

        // clip comes after the size, so the 20dp rounded corners fit the 200x150dp box.
        AsyncImage(
            model = image,
            contentDescription = null,
            modifier = Modifier
                .width(200.dp)
                .height(150.dp)
                .clip(RoundedCornerShape(20.dp)),
            contentScale = ContentScale.Crop
        )

        Spacer(modifier = Modifier.height(10.dp))

        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            onTextLayout = {
                // pad short titles with blank lines so every card takes two lines
                if(it.lineCount < 2) {
                    // With one laid-out line, "\n " is appended once, and the next layout reports
                    // two lines, so the condition stops firing. The text is rebuilt from
                    // row.titolo rather than from text, so repeated callbacks never stack up extra
                    // padding.
                    text = row.titolo + ("\n ".repeat((2 - it.lineCount)))
                }
            },
        )
    }

}


@Composable
fun DetailViewComposeSingleStep(data: ReceipeDetailDataStruct, type: String) {

    // The text after the last "-" is parsed as an index into the description list. For example,
    // "step-2" gives 2, the third entry. A type without "-" is parsed whole, so "3" gives 3.
    val value = (type.split("-").lastOrNull()).let {
        it?.toIntOrNull()
    }

    // A suffix that is not a number, or an index past the end of the list, draws nothing.
    if(value != null) {
        val descrizione = data.data.descrizione.getOrNull(value)
        if(descrizione != null) {
            Text(
                text = descrizione.descrizione,
                modifier = contentSize.padding(vertical = 10.dp),
                fontSize = 18.sp,
            )
        }
    }
}

/**
 * Draws only the "Descrizione" heading, styled like the other section titles.
 */
@Composable
fun DetailViewComposeSteps(data: ReceipeDetailDataStruct) {
    DetailViewComposeH2Title("Descrizione")
}

/**
 * Larger (24sp) than the section headings and drawn in the default colour, with the same spacing
 * as DetailViewComposeH2Title.
 */
@Composable
fun DetailViewComposeTitle(data: ReceipeDetailDataStruct) {
    Text(
        data.data.titolo,
        modifier = contentSize
            .padding(top = 15.dp, bottom = 10.dp),
        fontSize = 24.sp,
        fontWeight = FontWeight.SemiBold
    )
}
