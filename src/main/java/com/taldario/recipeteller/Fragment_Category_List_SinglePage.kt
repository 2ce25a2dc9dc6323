/*
 * Shows the recipes of one category in a vertical RecyclerView and mixes native ad rows in among
 * them. newInstance packs the page number, the category key rif and the name into the fragment
 * arguments. onCreateView reads them back, wires up the adapter and layout manager, shows the
 * loading panel and starts RefreshData. RefreshData runs on a main-thread coroutine scope: it
 * fetches items from _Repository by rif, rebuilds the shared list with ad rows placed among them,
 * and hands that list to the adapter. The scope lives until onDestroy, which cancels any refresh
 * still running.
 */
package com.taldario.recipeteller

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taldario.common.NativeAdManager
import com.taldario.recipeteller.repository._Repository
import com.taldario.structs.ReceiptList

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class Fragment_Category_List_SinglePage: Fragment() {

    var adapter : Fragment_Category_List_SinglePage_Adapter? = null
    var listview : RecyclerView? = null
    var viewContainer: View? = null
    var mNum:Int = 0
    var mActivity: Activity? = null
    var mContext: Context? = null
    /**
     * With Dispatchers.Main, list and view updates inside launched blocks run on the main thread.
     * Cancelling this Job in onDestroy stops them, and a cancelled scope starts no new launches.
     */
    val scope = CoroutineScope(Job() + Dispatchers.Main + CoroutineName("Fragment_Category_List_SinglePage"))
    var rif: String? = null
    var name: String? = null
    /**
     * After the first refresh, the adapter is given this same ArrayList instance, so clearing or
     * filling it also changes what the adapter holds.
     */
    var list = arrayListOf<ReceiptList>()

    companion object {
        // The values travel in the arguments Bundle so the platform can restore them when it
        // recreates the fragment.
        fun newInstance(num: Int, rif:String?, name:String?): Fragment_Category_List_SinglePage {
            val page = Fragment_Category_List_SinglePage()
            val bundle = Bundle()
            bundle.putInt("num", num)
            bundle.putString("rif", rif)
            bundle.putString("name", name)
            page.arguments = bundle
            return page
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        if (context is Activity){
            mActivity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewContainer = inflater.inflate(R.layout.fragment_view_by_categories_single, container, false)
        // Missing arguments fall back to 0 and to empty strings. So rif is non-null here, and the
        // refresh below queries the repository even when no key was passed, using an empty key.
        mNum = arguments?.getInt("num") ?: 0
        rif = arguments?.getString("rif") ?: ""
        name = arguments?.getString("name") ?: ""
        listview = viewContainer?.findViewById(R.id.listview)
        adapter = Fragment_Category_List_SinglePage_Adapter(context)
        listview?.setHasFixedSize(true)
        listview?.adapter = adapter
        val manager = LinearLayoutManager(context)
        listview?.layoutManager = manager
        RequestData()
        // The panel is shown before the refresh starts, and only a normal return from
        // getCategoryItems hides it. If that call throws, the panel stays visible.
        showLoadingElement()
        RefreshData()
        return viewContainer
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Rebinding each native row on resume makes onBindViewHolder call NativeAdManager.showAd
        // for it again.
        list.forEachIndexed { index, receiptList ->
            if (receiptList.type == "native") {
                adapter?.notifyItemChanged(index)
            }
        }
    }

    fun RequestData(){

    }

    fun RefreshData(){
        scope.launch {
            try {
                rif?.let {
                    var items = _Repository.getCategoryItems(it)
                    hideLoadingElement()
                    // Clearing the shared list also empties the adapter's data before the adapter
                    // is notified. The rebuild below refills it before notifyDataSetChanged.
                    this@Fragment_Category_List_SinglePage.list.clear()
                    // Example: with listStartAt 3 and listEvery 5, an ad goes before items 3, 8,
                    // 13 and so on, but only when an ad is ready at that moment. If listEvery is
                    // 0, the modulo throws once the index passes listStartAt, and the catch below
                    // ends the refresh with the list partly rebuilt and shown.
                    items?.forEachIndexed { index, receiptList ->
                        // insert a native ad slot at the configured start position and every N items after it
                        if (index >= NativeAdManager.Shared.configuration.listStartAt && (index == NativeAdManager.Shared.configuration.listStartAt || ((index - NativeAdManager.Shared.configuration.listStartAt) % NativeAdManager.Shared.configuration.listEvery) == 0) && NativeAdManager.Shared.HasAdReady()) {
                            val adRow = ReceiptList(true)
                            this@Fragment_Category_List_SinglePage.list.add(adRow)
                        }
                        // The recipe is added after any ad slot, so an ad appears just above the
                        // item at that index.
                        items.getOrNull(index)?.let { this@Fragment_Category_List_SinglePage.list.add(it) }
                    }
                    this@Fragment_Category_List_SinglePage.adapter?.list = this@Fragment_Category_List_SinglePage.list
                    this@Fragment_Category_List_SinglePage.adapter!!.notifyDataSetChanged()
                    update()
                }
            }catch (e:Exception){
                // On failure the adapter is refreshed with whatever the list holds at that point,
                // which may be the old rows, an empty list or a partial rebuild.
                this@Fragment_Category_List_SinglePage.adapter?.notifyDataSetChanged()
            }
        }
    }

    fun update(){

    }


    /**
     * Both helpers do nothing until onCreateView has inflated the view.
     */
    fun showLoadingElement() {
        if (this.viewContainer != null) {
            (viewContainer!!.findViewById<View>(R.id.loading_panel) as RelativeLayout).visibility = View.VISIBLE
        }
    }

    fun hideLoadingElement() {
        if (this.viewContainer != null) {
            (this.viewContainer?.findViewById<View>(R.id.loading_panel) as RelativeLayout).visibility = View.GONE
        }
    }


    /**
     * Looks up title, image, durata, icon_durata and the three diff views once for each inflated
     * single_cell_element_single_receipt row. Each cast throws if an id is missing or names a
     * different view type.
     */
    class ViewHolder(inflater: LayoutInflater, parent: ViewGroup?) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.single_cell_element_single_receipt, parent, false)) {
        var title: TextView? = null
        var image: ImageView? = null
        var durata: TextView? = null
        var icon_durata: ImageView? = null
        var diff_1: ImageView? = null
        var diff_2: ImageView? = null
        var diff_3: ImageView? = null
        init {
            title = itemView.findViewById<View>(R.id.title) as TextView
            image = itemView.findViewById<View>(R.id.image) as ImageView
            durata = itemView.findViewById<View>(R.id.durata) as TextView
            icon_durata = itemView.findViewById<View>(R.id.icon_durata) as ImageView
            diff_1 = itemView.findViewById<View>(R.id.diff_1) as ImageView
            diff_2 = itemView.findViewById<View>(R.id.diff_2) as ImageView
            diff_3 = itemView.findViewById<View>(R.id.diff_3) as ImageView
        }
    }
}
