/*
 * Supplies the category pager with one Fragment_Category_List_SinglePage for each entry in the
 * list. Each page gets its position, rif and name. When the pager re-checks its pages, for example
 * after notifyDataSetChanged, each existing page is asked to update itself.
 */
package com.taldario.recipeteller

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.taldario.structs.DataMessageStructList
import java.util.ArrayList

class Fragment_Category_List_PageAdapter(fm: FragmentManager, data_as_list: ArrayList<DataMessageStructList>): FragmentStatePagerAdapter(
    fm) {

    val data: ArrayList<DataMessageStructList> = data_as_list
    override fun getItem(position: Int): Fragment {
        // Called by the pager whenever a page's fragment has to be created.
        return Fragment_Category_List_SinglePage.newInstance(position, data[position].rif, data[position].name)
    }

    override fun getItemPosition(obj: Any): Int {
        (obj as Fragment_Category_List_SinglePage).update()
        return super.getItemPosition(obj)
    }

    override fun getCount(): Int {
        // Falls back to 0 pages if counting throws.
        var size = 0
        try {
            size = data.count()
        } catch (_: Exception) { }
        return size
    }

}
