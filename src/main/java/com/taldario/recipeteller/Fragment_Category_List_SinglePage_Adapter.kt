/*
 * Turns the list of ReceiptList rows supplied by the fragment into RecyclerView cells.
 * getItemViewType maps each row to a view type, and onCreateViewHolder builds a matching holder.
 * onBindViewHolder then fills the holder according to its class: native ad holders get an ad from
 * NativeAdManager, and recipe rows are filled by RowCell_Recipe.
 */
package com.taldario.recipeteller

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView

import com.taldario.common.NativeAdManager
import com.taldario.common.RowCell_Recipe
import com.taldario.structs.ReceiptList

class Fragment_Category_List_SinglePage_Adapter(
    context:Context?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var list = arrayListOf<ReceiptList>()

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The type text is trimmed before the comparison, so a padded "native" still counts as an ad.
     * Any exception, such as an index outside the list, yields the recipe type 0.
     */
    override fun getItemViewType(position: Int): Int {
        return try {
            if (list[position].type.trim() == "native") {
                return 1
            } else {
                return 0
            }
        } catch (e: Exception) {
            0
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolderNative) {
            NativeAdManager.Shared.showAd(holder.temlate)
        }
        if (holder is ViewHolderComposeRecipeCell) {
            holder.bind(list, holder.bindingAdapterPosition)
        }
        // RowCell_Recipe needs the holder's context as an Activity, and the safe cast skips
        // holders of any other class.
        if (getItemViewType(position) == 0) {
            (holder as? RowCell_Recipe.RowHolder)?.let { RowCell_Recipe.fillCell(holder.itemView.context as Activity, it, list, it.bindingAdapterPosition) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            1 -> {
                holder = ViewHolderNative(LayoutInflater.from(parent.context), parent)
            }
            2 -> {
                val composeView = ComposeView(parent.context)
                holder = ViewHolderComposeRecipeCell(composeView)
            }
            else -> {
                holder = RowCell_Recipe.RowHolder(LayoutInflater.from(parent.context), parent)
            }
        }
        return holder
    }
}
