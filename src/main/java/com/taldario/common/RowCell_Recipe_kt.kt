/*
 * Binds one recipe entry from a list into a RecyclerView row holder: it sets the title and
 * duration text, picks a duration icon and three difficulty icons, loads a thumbnail, and attaches
 * a click handler. fillCell does all of this and is meant to run on each bind with the row's
 * position. Every image goes through Coil requests that are enqueued and fill their views after
 * fillCell returns. On click, the whole list is copied into rif/nome pairs and passed, with the
 * tapped rif, to DetailView from inside the callback given to Interstitial.
 */
package com.taldario.common

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

import coil.imageLoader
import coil.request.ImageRequest

import com.taldario.recipeteller.DetailView
import com.taldario.recipeteller.R
import com.taldario.structs.DataMessageStructList
import com.taldario.structs.ReceiptList

/**
 * Has no state of its own, so one instance can bind any number of rows.
 */
public class RowCell_Recipe_kt {
    /**
     * Reads only from list[position] and writes only to the holder's views and click listener. The
     * bind steps and the listener setup sit in separate try blocks, so an exception while binding
     * still leaves the row clickable.
     */
    public fun fillCell(mActivity: Activity?, holder: RowCell_Recipe.RowHolder, list: ArrayList<ReceiptList>, position: Int) {
        try {
            holder.title.text = list[position].nome
            val tempoShort = list[position].tempo_short
            // The trim lambda drops spaces and control characters at both ends. A tempo_short of "
            // 25 " shows as "25'". A value of "0" or "-" falls back to tempo_richiesto.
            if (tempoShort.trim { it <= ' ' } != "0" && tempoShort.trim { it <= ' ' } != "-") {
                holder.durata.text = list[position].tempo_short + "'"
                holder.icon_durata.visibility = View.VISIBLE
            } else {
                // In the fallback, the icon is hidden only when the numeric time is exactly 0. The
                // text still comes from tempo_richiesto.
                if (list[position].tempo_richiesto_as_int == 0)
                    holder.icon_durata.visibility = View.GONE
                else
                    holder.icon_durata.visibility = View.VISIBLE
                holder.durata.text = list[position].tempo_richiesto
            }
            // The three ranges (<30, 30..59, >=60) never overlap and cover every Int, so exactly
            // one duration drawable is requested. For example, 45 selects trenta.
            if (list[position].tempo_richiesto_as_int < 30){
                try {
                    val imageLoader1 = holder.icon_durata.context.imageLoader
                    val request1 = ImageRequest.Builder(holder.icon_durata.context)
                        .data(R.drawable.meno_trenta)
                        .target(holder.icon_durata)
                        .build()
                    imageLoader1.enqueue(request1)
                } catch (e: Exception) {}
            }
            if (list[position].tempo_richiesto_as_int in 30..59){
                try {
                    val imageLoader1 = holder.icon_durata.context.imageLoader
                    val request1 = ImageRequest.Builder(holder.icon_durata.context)
                        .data(R.drawable.trenta)
                        .target(holder.icon_durata)
                        .build()
                    imageLoader1.enqueue(request1)
                } catch (e: Exception) {}
            }
            if (list[position].tempo_richiesto_as_int >= 60){
                try {
                    val imageLoader1 = holder.icon_durata.context.imageLoader
                    val request1 = ImageRequest.Builder(holder.icon_durata.context)
                        .data(R.drawable.piu_ora)
                        .target(holder.icon_durata)
                        .build()
                    imageLoader1.enqueue(request1)
                } catch (e: Exception) {}
            }

            // All three difficulty views are first reset to diffi because a recycled holder may
            // still show the previous row's icons. The requests below then overwrite only as many
            // views as the difficulty needs. Coil replaces an earlier pending request on the same
            // ImageView, so the later request wins.
            try {
                val imageLoader1 = holder.diff_1.context.imageLoader
                val request1 = ImageRequest.Builder(holder.diff_1.context)
                    .data(R.drawable.diffi)
                    .target(holder.diff_1)
                    .build()
                imageLoader1.enqueue(request1)
            } catch (e: Exception) {}

            try {
                val imageLoader1 = holder.diff_2.context.imageLoader
                val request1 = ImageRequest.Builder(holder.diff_2.context)
                    .data(R.drawable.diffi)
                    .target(holder.diff_2)
                    .build()
                imageLoader1.enqueue(request1)
            } catch (e: Exception) {}

            try {
                val imageLoader1 = holder.diff_3.context.imageLoader
                val request1 = ImageRequest.Builder(holder.diff_3.context)
                    .data(R.drawable.diffi)
                    .target(holder.diff_3)
                    .build()
                imageLoader1.enqueue(request1)
            } catch (e: Exception) {}

            // Difficulty is compared as trimmed text. " 2 " matches "2" and marks diff_1 and
            // diff_2, leaving diff_3 as diffi. Any value other than "1", "2" or "3" leaves all
            // three reset.
            if (list[position].difficolta.trim { it <= ' ' } == "1" ){
                try {
                    val imageLoader1 = holder.diff_1.context.imageLoader
                    val request1 = ImageRequest.Builder(holder.diff_1.context)
                        .data(R.drawable.diff_vera)
                        .target(holder.diff_1)
                        .build()
                    imageLoader1.enqueue(request1)
                } catch (e: Exception) {}
            }
            if (list[position].difficolta.trim { it <= ' ' } == "2" ){
                try {
                    val imageLoader1 = holder.diff_1.context.imageLoader
                    val request1 = ImageRequest.Builder(holder.diff_1.context)
                        .data(R.drawable.diff_vera)
                        .target(holder.diff_1)
                        .build()
                    imageLoader1.enqueue(request1)
                } catch (e: Exception) {}
                try {
                    val imageLoader2 = holder.diff_2.context.imageLoader
                    val request2 = ImageRequest.Builder(holder.diff_2.context)
                        .data(R.drawable.diff_vera)
                        .target(holder.diff_2)
                        .build()
                    imageLoader2.enqueue(request2)
                } catch (e: Exception) {}
            }
            if (list[position].difficolta.trim { it <= ' ' } == "3" ){
                try {
                    val imageLoader1 = holder.diff_1.context.imageLoader
                    val request1 = ImageRequest.Builder(holder.diff_1.context)
                        .data(R.drawable.diff_vera)
                        .target(holder.diff_1)
                        .build()
                    imageLoader1.enqueue(request1)
                } catch (e: Exception) {}
                try {
                    val imageLoader2 = holder.diff_2.context.imageLoader
                    val request2 = ImageRequest.Builder(holder.diff_2.context)
                        .data(R.drawable.diff_vera)
                        .target(holder.diff_2)
                        .build()
                    imageLoader2.enqueue(request2)
                } catch (e: Exception) {}
                try {
                    val imageLoader3 = holder.diff_1.context.imageLoader
                    val request3 = ImageRequest.Builder(holder.diff_1.context)
                        .data(R.drawable.diff_vera)
                        .target(holder.diff_1)
                        .build()
                    imageLoader3.enqueue(request3)
                } catch (e: Exception) {}
                try {
                    val imageLoader4 = holder.diff_3.context.imageLoader
                    val request4 = ImageRequest.Builder(holder.diff_3.context)
                        .data(R.drawable.diff_vera)
                        .target(holder.diff_3)
                        .build()
                    imageLoader4.enqueue(request4)
                } catch (e: Exception) {}
            }

            // Runs after the duration branch above and can override both its text and its icon.
            if (list[position].tempo_richiesto.trim { it <= ' ' } != "") {
                // A time ending in "h" always gets piu_ora and shows tempo_richiesto. For example,
                // tempo_short "90" with tempo_richiesto "1h" ends up displaying "1h" instead of
                // "90'".
                if (list[position].tempo_richiesto.trim { it <= ' ' }.endsWith("h")){
                    try {
                        val imageLoader1 = holder.icon_durata.context.imageLoader
                        val request1 = ImageRequest.Builder(holder.icon_durata.context)
                            .data(R.drawable.piu_ora)
                            .target(holder.icon_durata)
                            .build()
                        imageLoader1.enqueue(request1)
                    } catch (e: Exception) {}
                    holder.durata.text = list[position].tempo_richiesto

                }
            }

            // Built from s3_image and foto, with a fixed 150x150 size suffix.
            val defaultImageUrl = "https://cloudimage.example/v1/ricette/s3/app.ricette/images/" + list[position].s3_image + "/" + list[position].foto + "_small.jpg/get/150x150.webp"
            // altImage takes precedence when it is non-empty. It is concatenated directly with the
            // size suffix, so it must already end where that suffix can follow. For example, "x/"
            // becomes "x/150x150.webp".
            val image = if (list[position].altImage.length > 0) {
                list[position].altImage+"150x150.webp"
            } else {
                defaultImageUrl
            }
            // The thumbnail is requested on every bind without a placeholder. Until the new
            // request completes, a recycled view may keep its previous image.
            val imageLoader2 = holder.image.context.imageLoader
            val request2 = ImageRequest.Builder(holder.image.context)
                .data(image)
                .target(holder.image)
                .build()
            imageLoader2.enqueue(request2)

        } catch (e: java.lang.Exception) {
            //nothing
        }
        // A new listener replaces the one set on any earlier bind of this holder, so only one
        // handler is active per row.
        try {
            holder.itemView.setOnClickListener { view ->
                val context = view.context
                // Read the position at click time rather than capturing position, because the
                // holder may have been rebound or the list shifted since this bind.
                // A row that is being removed or not yet laid out again has no position.
                if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // rif is read when the row is clicked, not inside the later callback, so it refers
                // to the row the user tapped.
                val rif = list[holder.bindingAdapterPosition].rif
                // mActivity may be null here. Navigation happens only inside the lambda passed to
                // TriggerNewView.
                Interstitial.getInstance(mActivity)  //gestisce gli interstitial
                    .TriggerNewView(mActivity, false, false) {
                        try {
                            val intent = Intent(context, DetailView::class.java)
                            // Copies every entry of the list, in list order and not only the
                            // tapped one, as rif/nome pairs. This lets DetailView receive the full
                            // list alongside the selected rif.
                            val temp = ArrayList<DataMessageStructList>()
                            for (i in 0 until list.size) {
                                temp.add(
                                    DataMessageStructList(
                                        list[i].rif,
                                        list[i].nome,
                                    )
                                )
                            }
                            // The extra keys "rif" and "data_as_list" must match the keys
                            // DetailView reads.
                            intent.putExtra("rif", rif)
                            intent.putParcelableArrayListExtra("data_as_list", temp)
                            // The context comes from the clicked view rather than mActivity, so
                            // the launch does not depend on mActivity being non-null.
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            //nothing
                        }
                    }
            }
        } catch (e: java.lang.Exception) {
            //nothing
        }
    }
}
