/*
 * Lists the names from data_as_list as clickable cells and reports which one was tapped.
 * onCreateViewHolder always builds a ViewHolderTop, which sets its click listener once.
 * onBindViewHolder only updates the title, so a recycled cell reports whatever position it holds
 * at the time.
 */
package com.taldario.recipeteller

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taldario.structs.DataMessageStructList

class Fragment_Category_List_TopAdapter(context: Context, val data_as_list: ArrayList<DataMessageStructList>, val callback: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var AlreadyLoaded: Map<*, *> = HashMap<Any?, Any?>()

    override fun getItemCount(): Int {
        try {
            return data_as_list.size
        } catch (e: Exception) {

        }
        return 0
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolderTop).apply {
            title?.text = data_as_list[position].name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolderTop(LayoutInflater.from(parent.context), parent,callback)
    }

    inner class ViewHolderTop(inflater: LayoutInflater, parent: ViewGroup?,callback: (Int) -> Unit) : RecyclerView.ViewHolder(
        inflater.inflate(R.layout.single_cell_top_element, parent, false)) {
        var title: TextView? = null
        init {
            title = itemView.findViewById<View>(R.id.title) as TextView
            // The position is read at click time, so it follows recycling and moves. It is
            // RecyclerView.NO_POSITION (-1) while a row is being removed or is not yet laid out,
            // and the callback receives that value too.
            itemView.setOnClickListener {
                callback(bindingAdapterPosition)
            }
        }
    }
}
