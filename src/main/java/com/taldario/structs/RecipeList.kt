/*
 * Holds one recipe row as a serializable record, and its extension functions bind it to a
 * RowCell_Recipe row holder. fillRow sets the title, three difficulty icons, a 150x150 preview,
 * and the duration text and icon. Its click handler opens DetailView once the interstitial's
 * callback runs, passing the tapped recipe's rif_ricetta and the whole list as reference/title
 * pairs. Duration comes from tempo_short, falling back to tempo_richiesto. Images load through
 * Coil's shared loader, and any exception raised while building or queueing a request is
 * swallowed.
 */
package com.taldario.structs

import kotlinx.serialization.Serializable
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.taldario.common.Interstitial
import com.taldario.common.RowCell_Recipe
import com.taldario.recipeteller.DetailView
import com.taldario.recipeteller.R

/**
 * Only value, rif_ricetta and titolo have no default, so they must be present when deserializing;
 * every other field falls back to an empty string or 0.
 */
@Serializable
data class RecipeList(
    var value: String,
    var rif_ricetta: String,
    var titolo: String,
    var foto: String = "",
    var s3_image: String = "",
    var difficolta: String = "",
    var tempo_short: String = "",
    var tempo_richiesto: String = "",
    var categoria: String = "",
    var timestamp: Long = 0L,
    var test: Long = 0L
)

fun RecipeList.fillRow(mActivity: Activity?, list: List<RecipeList>?, holder: RowCell_Recipe.RowHolder) {
    holder.title.text = titolo
    fillRowDifficultyImage(holder.diff_1, difficulty = 1)
    fillRowDifficultyImage(holder.diff_2, difficulty = 2)
    /**
     * The third icon compares against 4, not 3, so difficolta "3" lights the first two icons and
     * leaves the third unlit.
     */
    fillRowDifficultyImage(holder.diff_3, difficulty = 4)
    fillRowImages(holder.image, getMainImageUrlFor("150x150")) //download preview
    val (durata, duration) = getDuration()
    holder.durata.text = durata
    /**
     * This sets visibility before the when below, which only chooses the drawable. A negative
     * duration matches no branch there and keeps the visibility set here.
     */
    if (duration == 0) holder.icon_durata.visibility = View.GONE
    else holder.icon_durata.visibility = View.VISIBLE
    when (duration) {
        0 -> {
            holder.icon_durata.visibility = View.GONE
        }
        in 1..29 -> {
            fillRowImages(holder.icon_durata, R.drawable.meno_trenta)
        }
        in 30..59 -> {
            fillRowImages(holder.icon_durata, R.drawable.trenta)
        }
        in 60..Int.MAX_VALUE -> {
            fillRowImages(holder.icon_durata, R.drawable.piu_ora)
        }
    }
    holder.itemView.setOnClickListener { v ->
        val context: Context = v.context
        // Read at tap time so it follows the row's current adapter position; it is empty when the
        // list is null. A row that is being removed or not yet laid out again has no position.
        if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
        // Indexes the list passed to fillRow with the current adapter position, so that list must
        // match the adapter's order.
        val rifToOpen = list?.get(holder.bindingAdapterPosition)?.rif_ricetta ?: ""

        // open the detail view once the interstitial has been handled
        Interstitial.getInstance(mActivity)
            .TriggerNewView(
                mActivity,
                false,
                false,
            ) {
                try {
                    val intent = Intent(context, DetailView::class.java)
                    // Every recipe is copied in list order as a rif_ricetta/titolo pair, so
                    // DetailView receives the full list alongside the chosen rif.
                    val tempList = ArrayList<DataMessageStructList>()
                    list?.let {
                        for (recipe in it) {
                            tempList.add(DataMessageStructList(recipe.rif_ricetta, recipe.titolo))
                        }
                    }
                    intent.putExtra("rif", rifToOpen)
                    intent.putParcelableArrayListExtra("data_as_list", tempList)
                    context.startActivity(intent)
                } catch (_: Exception) {
                }
            }
    }
}


fun RecipeList.getMainImageUrlFor(size: String): String {
    // Builds a resized WebP URL from s3_image and foto; size is a dimension string such as
    // "150x150".
    return "https://cloudimage.recipes.example/v1/ricette/s3/app.ricette/images/$s3_image/$foto" + "_small.jpg/get/${size}.webp"
}

fun RecipeList.getRowDifficultyImage(difficulty: Int): Int {
    var image = R.drawable.diffi
    // Icon n is lit when the parsed difficulty is at least n; for example, difficulty 2 lights the
    // icons that compare against 1 and 2.
    if (getDifficolta() >= difficulty) image = R.drawable.diff_vera
    return image
}

fun RecipeList.getDifficolta(): Int {
    // Blank or non-numeric text counts as 1: "" gives 1, "abc" gives 1 and " 3 " gives 3.
    val difficoltaCheck = difficolta.trim().ifBlank { "1" }
    return difficoltaCheck.toIntOrNull() ?: 1
}

fun RecipeList.getDuration(): Pair<String, Int> {
    var durata = tempo_richiesto
    val check: Pair<Int, String> = getDurationAsInt()
    val durationAsInt: Int = check.first
    val tempoShort: String = check.second
    // A returned tempoShort of "0" or "-" keeps the long tempo_richiesto text. Otherwise
    // tempo_short gets a minute mark, so "25" becomes "25'".
    if (tempoShort != "0" && tempoShort != "-")
        durata = "${tempo_short}'"
    return Pair(durata, durationAsInt)
}


fun RecipeList.getDurationAsInt(): Pair<Int, String> {
    // If tempo_short parses to a non-zero number, it wins. Otherwise the first word of
    // tempo_richiesto is used, so "45 min" gives 45.
    var durationAsInt: Int = tempo_short.toIntOrNull() ?: 0
    var tempoShort: String = tempo_short
    if (tempo_richiesto.trim() != "") {
        if (durationAsInt == 0) {
            durationAsInt = tempo_richiesto.split(" ").toTypedArray()[0].toIntOrNull() ?: 0
        }
        // Text containing " or" or " h " forces 60 and tempoShort "0", even when tempo_short
        // parsed; for example, "1 ora" gives 60 and shows the long text.
        if (tempo_richiesto.contains(" or")) {
            durationAsInt = 60
            tempoShort = "0"
        }
        if (tempo_richiesto.contains(" h ")) {
            durationAsInt = 60
            tempoShort = "0"
        }
    }
    return Pair(durationAsInt, tempoShort)
}

/**
 * Overload for drawable resource ids. enqueue is asynchronous, so the image appears after this
 * returns.
 */
fun RecipeList.fillRowImages(imageView: ImageView, image: Int) {
    try {
        val loader = Coil.imageLoader(imageView.context)
        val request = ImageRequest.Builder(imageView.context)
            .data(image)
            .target(imageView)
            .build()
        loader.enqueue(request)
    } catch (_: Exception) {
    }
}

/**
 * Overload for URL strings; it behaves like the resource overload.
 */
fun RecipeList.fillRowImages(imageView: ImageView, image: String) {
    try {
        val loader = Coil.imageLoader(imageView.context)
        val request = ImageRequest.Builder(imageView.context)
            .data(image)
            .target(imageView)
            .build()
        loader.enqueue(request)
    } catch (_: Exception) {
    }
}

fun RecipeList.fillRowDifficultyImage(imageView: ImageView, difficulty: Int) {
    // Resolves the lit or unlit drawable for this position, then loads it.
    fillRowImages(imageView, getRowDifficultyImage(difficulty))
}
