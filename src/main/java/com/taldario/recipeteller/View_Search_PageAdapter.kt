/*
 * Supplies a ViewPager2 with one search page per category. Each page is built from its position
 * and the whole result set. Item ids come from category hash codes, and FragmentStateAdapter uses
 * those ids to match kept fragments to items.
 */
package com.taldario.recipeteller

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.taldario.recipeteller.repository_structs.SearchResults

class View_Search_PageAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

    var data: SearchResults? = null

    /**
     * With null data, data!! throws and the catch yields 0 pages.
     */
    override fun getItemCount() = try { data!!.categories.size}catch (e:Exception){0}

    /**
     * The id falls back to the position when data is null or the index is out of range.
     */
    override fun getItemId(position: Int): Long = try { data!!.categories[position].hashCode().toLong()}catch (e:Exception){position.toLong()}

    /**
     * Returns false when data is null, so no kept fragment is treated as present.
     */
    override fun containsItem(itemId: Long): Boolean  = try { data!!.categories.find { it.hashCode().toLong() == itemId }!=null } catch(e:Exception){false}

    override fun createFragment(position: Int): Fragment {
        return View_Search_SinglePage.newInstance(position,data)
    }
}
