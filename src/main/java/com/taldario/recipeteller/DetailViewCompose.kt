/*
 * Shows one recipe's detail on a Compose screen. The activity reads a rif and an optional
 * DataMessageStructList list from its intent and passes both to DetailViewComposeContainer, under
 * a theme whose primary color is overridden. The container keeps the current rif in state. A
 * LaunchedEffect keyed on it loads the detail and the similar recipes, and a second effect keyed
 * on the loaded detail rebuilds the list of section type strings. The LazyColumn renders one
 * section per string, and the first item's scroll offset drives a parallax shift for the image.
 * Any write to currentRif.value restarts the whole loading chain.
 */
package com.taldario.recipeteller

import android.graphics.Color.parseColor
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.ui.graphics.Color
import com.taldario.structs.DataMessageStructList
import android.app.Activity
import android.content.Context
import android.util.TypedValue
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.core.graphics.toColorInt
import com.taldario.common.AppCommonApi
import com.taldario.common.ReceipeDetailDataSimilarStruct
import com.taldario.common.ReceipeDetailDataStruct
import com.taldario.common.buildDetailList

class DetailViewCompose : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The typed getParcelableArrayListExtra returns null when the key is absent, and that null
        // list is passed on unchanged.
        val dataAsList = intent.getParcelableArrayListExtra<DataMessageStructList>("data_as_list")
        val extras = intent.extras
        // getString yields null when there are no extras or no rif key, and toString() on a null
        // gives the text "null", so rif is never null but can hold that word.
        val rif: String = extras?.getString("rif").toString()
        setContent {
            // Only primary is replaced; every other color keeps the default light palette.
            val customColorPalette = lightColors().copy(
                primary = Color(parseColor("#6f1312"))
            )
            MaterialTheme(
                colors = customColorPalette,
            ){
                DetailViewComposeContainer(rif = rif, dataAsList = dataAsList)
            }
        }
    }
}

@Composable
fun DetailViewComposeContainer(rif: String, dataAsList: ArrayList<DataMessageStructList>?) {

    val context = LocalContext.current
    val density = LocalDensity.current

    // The MutableState itself is kept, not a delegate, so the next/previous section can receive
    // and write it. remember has no key, so after the first composition later values of the rif
    // parameter are ignored.
    val currentRif = remember {
        mutableStateOf(rif)
    }

    var isLoading by remember {
        mutableStateOf(false)
    }

    var isError by remember {
        mutableStateOf(false)
    }

    // Stato per mantenere l'altezza della action bar
    val actionBarHeight by remember {
        // This is computed once, because remember has no key. When the theme gives no action bar
        // size, calculateActionBar returns 0 and the bar has zero height.
        mutableStateOf(calculateActionBar(context, density).dp) // Calcola l'altezza dell'ActionBar in dp
    }

    // Stato per il ricettario
    var receipeData by remember {
        mutableStateOf<ReceipeDetailDataStruct?>(null)
    }

    // Stato per ricerche simili
    val receipeDataSimilar = remember {
        // Kept as a MutableState object rather than a delegate so it can be passed whole to
        // DetailViewComposeSimilar.
        mutableStateOf<ReceipeDetailDataSimilarStruct?>(null)
    }

    // Stato per la lista di elementi da visualizzare
    var detailData by remember {
        mutableStateOf<List<String>>(listOf())
    }

    // Stato dello scroll della lista
    val listState = rememberLazyListState()

    // Carica i dettagli della ricetta e le ricette simili per il rif corrente
    LaunchedEffect(currentRif.value) {
        // A change of currentRif.value cancels the running effect and starts a new one. Both flags
        // are reset first, so loading another rif after an error shows the spinner again.
        isLoading = true
        isError = false

        // Effettua la chiamata per recuperare la ricetta
        val data = AppCommonApi.Shared.getReceipeDetail(context, currentRif.value)

        // Controlla se i dati sono stati recuperati con successo
        if (data != null) {
            // Storing a new recipe triggers the LaunchedEffect keyed on receipeData. On a failed
            // load the previous recipe stays displayed and only the flags change.
            receipeData = data
            isLoading = false
            isError = false
        } else {
            isLoading = false
            isError = true
        }

        // Recupera le ricette simili
        val similarRecipes = AppCommonApi.Shared.getSimilarRecipeFor(context, currentRif.value)
        // Similar recipes are fetched after the detail whether or not the detail loaded. A null
        // result keeps whatever similar data was already held.
        if (similarRecipes != null) {
            receipeDataSimilar.value = similarRecipes
        }


    }

    // Crea una lista di stringhe di tipi di contenuto da caricare
    LaunchedEffect(receipeData) {

        // This runs each time a different recipe object is stored and turns it into the ordered
        // section strings the list renders. A null recipe gives an empty list.
        val list = if (receipeData != null) {
            receipeData!!.buildDetailList()
        }
        else {
            listOf()
        }

        detailData = list
    }

    // Stato per detectare lo scroll e modificare la visione dell'imageview
    val firstItemScrollOffset by remember{
        // Gives the fraction of the first item scrolled off the top, floored to two decimals. It
        // is 1 once the first item has left the screen or nothing is laid out. Example: a 150 px
        // offset on a 400 px item gives 37.5, floored to 37, divided to 0.37.
        derivedStateOf {
            if (listState.layoutInfo.visibleItemsInfo.isNotEmpty()) {
                if (listState.firstVisibleItemIndex == 0){
                    val itemHeight = listState.layoutInfo.visibleItemsInfo[0].size
                    Math.floor((listState.firstVisibleItemScrollOffset.toFloat() / itemHeight * 100.0f).toDouble()).toFloat() / 100.0f
                } else {
                    1f
                }
            } else {
                1f
            }
        }
    }
    val firstItemTranslationY by remember{
        // The image moves at 0.6 of the scroll offset while the first item is visible, so it lags
        // behind the list: a 200 px offset gives 120 px. Once the first item is gone, the shift is
        // 0.
        derivedStateOf {
            if (listState.layoutInfo.visibleItemsInfo.isNotEmpty()) {
                if (listState.firstVisibleItemIndex == 0){
                    listState.firstVisibleItemScrollOffset * 0.6f // Translate based on scroll
                } else{
                    0f
                }
            } else {
                0f
            }
        }
    }

    // CONTAINER
    // ==============================================================================================

    Box(
        modifier = Modifier
            .fillMaxSize(),
    ) {

        // The spinner sits in the outer Box with a high zIndex, so it overlays the top of the
        // Column's content while loading.
        if (isLoading) {

            // Progress indicator
            CircularProgressIndicator(
                modifier = Modifier
                    .zIndex(1000f)
                    .align(alignment = Alignment.TopCenter)
                    .padding(top = 250.dp),
                color = Color.Black)
        }

        // The Column stacks the fixed-height bar above the list, so the list starts below the bar
        // instead of under it.
        Column (
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top) {

            // ACTION BAR IN ALTO
            // ==========================================================================================
            // Aggiungi la Top Action Bar
            Box(modifier = Modifier
                .background(Color("#6f1312".toColorInt()))
                .fillMaxWidth()
                .height(actionBarHeight) // Assicurati che abbia un'altezza definita
                .zIndex(1000f),) { // Imposta lo zIndex per collocarla in alto rispetto all'altro contenuto

                    // Icona per tornare indietro: chiude l'activity
                    IconButton(onClick = {
                        val activity = (context as? Activity)
                        activity?.finish()
                    },
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(50.dp),) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null,
                            tint = Color.White,
                        )
                    }
                }

            // VISIZIONE DEI DETTAGLI
            // ==========================================================================================

            LazyColumn(modifier = Modifier
                .fillMaxWidth(),
                state = listState,
            ) {

                // I dettagli della ricetta li facciamo vedere solo se sono stati caricati
                receipeData?.let {

                    // Mostra le viste di dettaglio a seconda del tipo di dato salvato nella lista di elementi
                    items(detailData.size) { index ->

                        Column (
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.White),
                            verticalArrangement = Arrangement.Top
                        ){

                            // For an index past the list end, getOrNull returns null, and that row
                            // renders only an empty white Column.
                            val type = detailData.getOrNull(index)
                            // Section strings are matched exactly, except those starting with
                            // step-. For those, the whole string is passed on, so
                            // DetailViewComposeSingleStep receives it. An unrecognised string
                            // renders nothing inside its Column.
                            if (type != null) {

                                // ELEMENTO CARICAMENTO IMMAGINE ==================================
                                if (type == "image") {

                                    // Immagine
                                    DetailViewComposeImage(it, firstItemTranslationY)

                                }
                                else if (type == "title") {

                                    // Titolo
                                    DetailViewComposeTitle(it)
                                }
                                else if (type == "ingredienti") {

                                    // Ingredienti
                                    DetailViewComposeIngredienti(it)
                                }
                                else if (type == "steps") {

                                    // Steps
                                    DetailViewComposeSteps(it)
                                }
                                else if (type.startsWith("step-")) {

                                    // Passo preparazione
                                    DetailViewComposeSingleStep(it, type)
                                }
                                else if (type == "similar") {

                                    // Recipe similari
                                    DetailViewComposeSimilar(it, receipeDataSimilar)
                                }
                                else if (type == "nextprev") {

                                    // Next / Prev
                                    DetailViewComposeNextPrev(currentRif, dataAsList)
                                }
                                else if (type == "detailButtons") {

                                    // Buttons
                                    DetailViewComposeButtons(it)
                                }
                            }

                        }

                    }

                    // The footer sits inside the let block, so it appears only once receipeData is
                    // non-null.
                    item {

                        // Footer
                        detailSpacerItemLambda()
                    }

                }


            }

        }

    }




}




// Funzione per calcolare l'altezza dell'actionbar
private fun calculateActionBar(context: Context, density: Density): Float {
    // TypedValue receives the resolved actionBarSize attribute.
    val typedValue = TypedValue()
    // resolveAttribute returns false when the theme defines no actionBarSize, which gives 0.
    return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
        // Calcola l'altezza dell'ActionBar in pixel
        val actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, context.resources.displayMetrics)
        // complexToDimensionPixelSize gives whole pixels, and dividing by density converts them to
        // dp. Example: 168 px at density 3.0 gives 56.
        actionBarSize / density.density // Converte in Dp
    } else {
        0f // Se non è stata determinata, restituisci 0
    }
}
