package com.taldario.recipeteller

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taldario.common.NativeAdManager
import com.taldario.common.RowCell_Recipe
import com.taldario.recipeteller.repository_structs.SearchResults
import com.taldario.structs.ReceiptList

/**
 * Lists one search page. num 0 shows every result; any other num shows data.categories[num], whose
 * entries are indexes into data.data.
 */
class View_Search_SinglePage_Adapter(
    var activity:Activity,
    var num : Int,
    var data : SearchResults
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Flat row list of recipes plus ad placeholder rows (ReceiptList(true)). Adapter positions
     * index this list, not data.data.
     */
    var out = arrayListOf<ReceiptList>()
    init {
        //Fill "OUT"
        if (num==0) { // WE HAVE ALL THE RESULTS TOGETHER. WE JST NEED TO OPEN THE DATA STRUCT
            for (i in 0 until data.data.size) {
                //ADS
                if (i >= NativeAdManager.Shared.configuration.listStartAt)
                    // Ad goes before recipe listStartAt and then every listEvery recipes. Example:
                    // listStartAt 2, listEvery 3 puts ads before recipes 2, 5, 8.
                    if (i==(NativeAdManager.Shared.configuration.listStartAt) || (i-(NativeAdManager.Shared.configuration.listStartAt)).mod(NativeAdManager.Shared.configuration.listEvery)==0 )
                        // Readiness is checked once while building the list. A slot with no ad
                        // ready is skipped, never added later.
                        if (NativeAdManager.Shared.HasAdReady())
                            out.add(ReceiptList(true))

                //ADD THE RECIPE
                out.add(ReceiptList(data.data[i]))
            }
        }
        else { //WE NEED TO WORK ON THE CATEGORIES SUB STRUCT
            //RECIPES WILL BE A SUBSET OF data.data ->> data.categories[num].data
            for (i in 0 until data.categories[num].data.size) {

                //ADS
                if (i >= NativeAdManager.Shared.configuration.listStartAt)
                    // Same ad spacing as above, counted over the category's recipes rather than
                    // all results.
                    if (i==(NativeAdManager.Shared.configuration.listStartAt) || (i-(NativeAdManager.Shared.configuration.listStartAt)).mod(NativeAdManager.Shared.configuration.listEvery)==0 )
                        if (NativeAdManager.Shared.HasAdReady())
                            out.add(ReceiptList(true))

                //ADD THE RECIPE
                out.add(ReceiptList(data.data[data.categories[num].data[i]]))
            }
        }
    }


    /******************************************************************
     *
     * RETURN THE NUMBER OF ITEMS
     *
     ******************************************************************/
    override fun getItemCount(): Int {
        return try {
            out.size
        } catch (e: Exception) {
            0
        }
    }//end itemCount

    /******************************************************************
     *
     * RETURN THE TYPE OF THE ITEM
     *
     ******************************************************************/
    override fun getItemViewType(position: Int): Int {
        return try {
            // Ad rows have type "native" and map to view type 1, which onCreateViewHolder uses. An
            // out-of-range position falls back to 0.
            if (out[position].type=="native") 1 else 0
        } catch (e: Exception) {
            0
        }
    }

    /******************************************************************
     *
     * BIND HOLDER
     *
     ******************************************************************/
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        //Are we binding an NATIVE
        if (holder is ViewHolderNative) {
            NativeAdManager.Shared.showAd(holder.temlate)
        }//end if
        if (holder is RowCell_Recipe.RowHolder)
            // Passes the whole list and the holder's current adapter position, not the position
            // parameter.
            RowCell_Recipe.fillCell(activity, holder, out, holder.bindingAdapterPosition)
    }

    /******************************************************************
     *
     * INFLATE AND SHOW THE HOLDER
     *
     ******************************************************************/
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            //IS IT AN NATIVE
            if (viewType==1) {
                return ViewHolderNative(LayoutInflater.from(parent.context), parent)
            }
            //OR A RECEIPT
            else
                return RowCell_Recipe.RowHolder(LayoutInflater.from(parent.context), parent)
    }
}
