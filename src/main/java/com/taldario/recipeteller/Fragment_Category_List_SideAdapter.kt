/*
 * Shows category names as a vertical list, one row for each entry in data_as_list. Tapping a row
 * passes that row's adapter position to the callback, which Fragment_Category_List uses to switch
 * its pager to the same index. Every view holder receives the same callback.
 */
package com.taldario.recipeteller

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taldario.structs.DataMessageStructList
import java.util.ArrayList
import java.util.HashMap

class Fragment_Category_List_SideAdapter(
    context: Context,
    val data_as_list: ArrayList<DataMessageStructList>,
    val callback: (Int) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var AlreadyLoaded: Map<*, *> = HashMap<Any, Any>()
    var context: Context? = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolderNormal(inflater, parent, callback)
    }

    override fun getItemCount(): Int {
        // The row count matches the page count because both use the same list.
        return data_as_list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolderNormal).title!!.setText(data_as_list[position].name)
    }

    inner class ViewHolderNormal(inflater: LayoutInflater, parent: ViewGroup?, callback: (Int) -> Unit):
        RecyclerView.ViewHolder(inflater.inflate(R.layout.single_cell_side_element, parent, false)) {
        var title: TextView? = null
        init {
            title = itemView.findViewById<View>(R.id.title) as TextView
            itemView.setOnClickListener {
                // The position is read when the click happens, not when the holder is created,
                // because a recycled holder may now show a different row.
                callback(bindingAdapterPosition)
            }
        }
    }

}
