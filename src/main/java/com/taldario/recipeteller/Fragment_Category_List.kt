/*
 * Shows categories as swipeable pages, with a way to jump straight to one: a vertical side list
 * when the layout has one, or otherwise an optional horizontal strip. It also keeps the activity's
 * shared title set to the visible category. onCreateView inflates the layout, then onViewCreated
 * creates the ad manager and view model before calling initialize_app, which reads from that
 * inflated view. The pager and the navigation adapters are built from the same data_as_list, so a
 * row index in either list is also a page index.
 */
package com.taldario.recipeteller

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.taldario.common.AdManager_InsideActivity
import com.taldario.common.NativeAdManager
import com.taldario.structs.DataMessageStructList
import java.util.ArrayList

class Fragment_Category_List: _MainTemplate() {

    var list: ArrayList<DataMessageStructList> = arrayListOf()
    /**
     * The page shown first. It is read from data_map "position" and stays 0 when that key is
     * absent.
     */
    var selected_page = 0
    var mPager: ViewPager? = null
    var mAdapter: Fragment_Category_List_PageAdapter? = null
    var mAdManager_InsideActivity: AdManager_InsideActivity? = null
    var mViewModelMain: MainActivity_ViewModel? = null
    var SideList: RecyclerView? = null
    var adapter: Fragment_Category_List_SideAdapter? = null
    var top_adapter: Fragment_Category_List_TopAdapter? = null

    fun initialize_app() {

        // When data_as_list is null, no pager, navigation or title is set up.
        if (data_as_list == null) {
            return
        }
        try {
            // A non-numeric value such as "abc" makes toInt throw; the exception is swallowed and
            // page 0 is kept.
            if (data_obj.data_map["position"] != null) {
                selected_page = data_obj.data_map["position"]!!.toInt()
            }
        } catch (_: Exception) {}

        mPager = view.findViewById(R.id.pager)
        val pageAdapter = Fragment_Category_List_PageAdapter(childFragmentManager, data_as_list)
        mAdapter = pageAdapter
        mPager?.adapter = pageAdapter
        mPager?.currentItem = selected_page
        // The listener is added after currentItem is set, so it does not fire for the starting
        // page; the title for that page is posted at the end instead.
        mPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            override fun onPageSelected(position: Int) {
                // keep the main title in sync with the visible category
                try {
                    // The position maps directly into data_as_list because the page adapter was
                    // built from the same list.
                    mViewModelMain?.mainTitle?.postValue(data_as_list[position].name)
                } catch (_: Exception) {}
            }
            override fun onPageScrollStateChanged(state: Int) { }
        })
        SideList = view.findViewById(R.id.SideList)
        // The layout decides the navigation style: a SideList view gives the vertical list, and
        // without one a top strip is added only when "show_top" is present, whatever its value.
        if (SideList != null) {

            adapter = Fragment_Category_List_SideAdapter(mContext, data_as_list) {
                // Passing false jumps straight to the tapped page without a scroll animation.
                mPager?.setCurrentItem(it, false)
            }
            SideList!!.setHasFixedSize(true)
            SideList!!.setAdapter(adapter)
            val linearLayoutManager = LinearLayoutManager(mContext)
            SideList!!.setLayoutManager(linearLayoutManager)
        } else {
            try {
                if (data_obj.data_map["show_top"] != null) {
                    top_adapter = Fragment_Category_List_TopAdapter(mContext, data_as_list) {
                        mPager!!.setCurrentItem(it, false)
                    }
                    // This RecyclerView is built in code and added to ExtraToolView, full width
                    // and wrapping its height.
                    val rv_for_adapter = RecyclerView(mContext)
                    view.findViewById<RelativeLayout>(R.id.ExtraToolView).addView(rv_for_adapter, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    rv_for_adapter.setHasFixedSize(true)
                    rv_for_adapter.setAdapter(top_adapter)
                    val linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                    rv_for_adapter.setLayoutManager(linearLayoutManager)
                }
            }catch (_: Exception) {}
        }

        try {
            // Sets the starting title. If selected_page is outside the list, the exception is
            // swallowed and the title is left as it was.
            mViewModelMain?.mainTitle?.postValue(data_as_list[selected_page].name)
        } catch (_: Exception) {}
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            // Reloads the ad after a configuration change such as rotation.
            if (mAdManager_InsideActivity != null) {
                (mAdManager_InsideActivity?.adManager)?.reloadAd()
            }
        } catch (_: Exception) {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        on_create_view()
        // The inflated layout is kept in view, and initialize_app later looks up the pager and
        // lists from it.
        view = inflater.inflate(R.layout.fragment_category_list, container, false)
        return view
    }

    override fun onDestroy() {
        NativeAdManager.Shared.onDestroy()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdManager_InsideActivity = AdManager_InsideActivity(mActivity, viewLifecycleOwner, view, "CategoryList")
        // This must be set before initialize_app runs; otherwise the title posts are skipped
        // through the safe calls.
        mViewModelMain = ViewModelProvider(requireActivity()).get(MainActivity_ViewModel::class.java)
        initialize_app()
    }

}
