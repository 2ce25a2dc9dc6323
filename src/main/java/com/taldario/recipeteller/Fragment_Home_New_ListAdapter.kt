/*
 * Fills a home-screen RecyclerView from a list of HomeStruct rows, picking each row's layout from
 * its visibility and trimmed type, and drives a ViewPager header carousel built from the lastnews
 * gallery items. onCreateViewHolder maps a view type code to one of four holder classes.
 * onBindViewHolder then fills header holders through ResetGAdapter and fills plain rows with a
 * title, a Coil-loaded icon and a click handler that starts another activity. ClickHandler shows
 * an interstitial first, then opens DetailView with the whole gallery as a list. Ad and hidden
 * holders are left as inflated.
 */
package com.taldario.recipeteller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import coil.Coil
import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import com.taldario.common.Interstitial
import com.taldario.common.TemplateView
import com.taldario.recipeteller.repository_structs.GalleryNews
import com.taldario.structs.DataMessageStruct
import com.taldario.structs.DataMessageStructList
import com.taldario.structs.ExtraCat
import com.taldario.structs.HomeStruct

class Fragment_Home_New_ListAdapter(var mActivity: Activity, var mContext: Context, var list: List<HomeStruct>, var lastnews: List<GalleryNews>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced with a new header adapter each time a header holder is bound, so it always points
     * at the pager adapter created last.
     */
    var gAdapter: Fragment_Home_New_HeaderAdapter? = null
    /**
     * Kept between binds so the next ResetGAdapter can remove it from the pager before adding a
     * fresh one, and rebinding the same pager does not stack listeners.
     */
    var listener: ViewPager.OnPageChangeListener? = null

    /**
     * Read once when the adapter is built. If _AppData.instance or its extraCat is null, extraCat
     * rows get a null title.
     */
    var extraCat: ExtraCat? = _AppData.instance?.extraCat

    /**
     * The intent is built inside the lambda passed to TriggerNewView, so it runs only when
     * Interstitial calls back. An out-of-range position lands in the catch block and no activity
     * starts.
     */
    fun ClickHandler(position: Int) {
        Interstitial.getInstance(mActivity).TriggerNewView(mActivity, false, false){
            try {
                val i = Intent(mContext, DetailView::class.java)
                // Holds one DataMessageStructList per gallery item in lastnews order, with indice
                // as the next free slot. For example, three news items give three entries, and
                // position only decides the "rif" extra.
                val coll: Array<Any?> = arrayOfNulls<Any>(lastnews.size)
                var indice = 0
                for (temp in lastnews) {
                    coll[indice] = DataMessageStructList(temp.rif_ricetta, temp.titolo)
                    indice++
                }
                i.putExtra("rif", lastnews[position].rif_ricetta)
                // The array is spread into an ArrayList and cast so it matches the parameter type
                // of putParcelableArrayListExtra.
                i.putParcelableArrayListExtra("data_as_list", java.util.ArrayList(listOf(*coll)) as java.util.ArrayList<out Parcelable>?)
                mContext.startActivity(i)
            } catch (e: java.lang.Exception) {
            }
        }
    }

    /**
     * Called on every header bind. It rebuilds the pager adapter from lastnews, passing this
     * adapter along, and resets the title and the dots to the first page.
     */
    fun ResetGAdapter(pager: ViewPager, title: TextView, indicatorView: View) {
        gAdapter = Fragment_Home_New_HeaderAdapter(mContext, lastnews, this)
        pager.adapter = gAdapter
        try {
            // With an empty lastnews, the index throws and the title is blanked instead.
            title.text = lastnews[0].titolo
        } catch (e: Exception) {
            title.text = ""
        }
        // Five fixed indicator views, i1 to i5. All are set unselected and then the first is
        // marked selected, matching the title set above.
        val indicators: ArrayList<View> = ArrayList<View>()
        try {
            indicators.add(indicatorView.findViewById<View>(R.id.i1))
            indicators.add(indicatorView.findViewById<View>(R.id.i2))
            indicators.add(indicatorView.findViewById<View>(R.id.i3))
            indicators.add(indicatorView.findViewById<View>(R.id.i4))
            indicators.add(indicatorView.findViewById<View>(R.id.i5))
            for(i in indicators.indices)
                indicators[i].setBackgroundResource(R.drawable.fragment_home_new_indicator_unselected)
            indicators[0].setBackgroundResource(R.drawable.fragment_home_new_indicator_selected)
        } catch (e: Exception) {
        }
        if(listener!=null) pager.removeOnPageChangeListener(listener!!)
        listener =
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Sets the title before the dots. On page six (position 5), the title still
                // updates and all five dots turn unselected, but indicators[5] throws into the
                // catch block, so no dot is highlighted.
                override fun onPageSelected(position: Int) {
                    try {
                        title.text = lastnews[position].titolo
                        for(i in indicators.indices)
                            indicators[i].setBackgroundResource(R.drawable.fragment_home_new_indicator_unselected)
                        indicators[position].setBackgroundResource(R.drawable.fragment_home_new_indicator_selected)
                    } catch (e: java.lang.Exception) {
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            }
        pager.addOnPageChangeListener(listener!!)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Codes: -1 hidden, 1 header, 3 ad, 2 extraCat, 0 anything else. The visibility test comes
     * first, so an invisible row of any type is hidden.
     */
    override fun getItemViewType(position: Int): Int {
        when {
            list[position].isVisible == false -> {
                return -1
            }
            list[position].type.trim() == "header" -> {
                return 1
            }
            list[position].type.trim() == "adv" -> {
                return 3
            }
            list[position].type.trim() == "extraCat" -> {
                return 2
            }
            else -> {
                return 0
            }
        }
    }

    /**
     * Reads bindingAdapterPosition at click time. If the holder is no longer bound, that is -1,
     * list[-1] throws, and the catch block stops the launch.
     */
    fun openSectionView(holder: RecyclerView.ViewHolder, view: View){
        try {
            val i = Intent(mContext, SectionHomeView::class.java)
            val b = Bundle()
            b.putString("section", list[holder.bindingAdapterPosition].rif)
            i.putExtras(b)
            mContext.startActivity(i)
        } catch (e: java.lang.Exception) {
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolderHeader) {
            ResetGAdapter(holder.pager, holder.header_title, holder.indicatorView)
        }
        if (holder is ViewHolder) {
            // These comparisons use the raw type, while getItemViewType trims it. A type written
            // with surrounding spaces can therefore get the extraCat view type yet be bound by the
            // last branch.
            if(list[position].type=="extraCat") {
                holder.title.text = extraCat?.extraCat_name
                try {
                    val imageUrl: String? = extraCat?.extraCat_icon
                    // The request targets the ImageView directly, and enqueue loads it
                    // asynchronously. The returned Disposable is not kept.
                    val imageLoader: ImageLoader = Coil.imageLoader(holder.image.context)
                    val request: ImageRequest = ImageRequest.Builder(holder.image.context)
                        .data(imageUrl)
                        .target(holder.image)
                        .build()
                    val disposable: Disposable = imageLoader.enqueue(request)
                } catch (e: Exception) {
                }
                // Starts ExtraCatViewMain with no extras.
                holder.itemView.setOnClickListener { view ->
                    val i = Intent(mContext, ExtraCatViewMain::class.java)
                    mContext.startActivity(i)
                }
            }else if(list[position].type=="section"){
                holder.title.text = list[position].name
                try {
                    // The icon address is a fixed base path with the row's image value appended.
                    val imageUrl: String = "https://static.cdn-host.example/ricette_icon/" + list[position].image
                    val imageLoader: ImageLoader = Coil.imageLoader(holder.image.context)
                    val request: ImageRequest = ImageRequest.Builder(holder.image.context)
                        .data(imageUrl)
                        .target(holder.image)
                        .build()
                    val disposable: Disposable = imageLoader.enqueue(request)
                } catch (e: Exception) {
                }
                holder.itemView.setOnClickListener { view ->
                    openSectionView(holder, view)
                }
            }else {
                holder.title.text = list[position].name
                try {
                    val imageUrl: String = "https://static.cdn-host.example/ricette_icon/" + list[position].image
                    val imageLoader: ImageLoader = Coil.imageLoader(holder.image.context)
                    val request: ImageRequest = ImageRequest.Builder(holder.image.context)
                        .data(imageUrl)
                        .target(holder.image)
                        .build()
                    val disposable: Disposable = imageLoader.enqueue(request)
                } catch (e: Exception) {
                }
                // The action is chosen at click time from the trimmed type at the holder's current
                // position. Only "cerca", "your_recipe" and "row" start anything; other types do
                // nothing.
                holder.itemView.setOnClickListener { view ->
                    try {
                        if (list[holder.bindingAdapterPosition].type.trim() == "cerca"){
                            val i = Intent(mContext, View_Search::class.java)
                            mContext.startActivity(i)
                        }
                        if (list[holder.bindingAdapterPosition].type.trim() == "your_recipe"){
                            // MainActivity receives a DataMessageStruct under "data_obj" whose
                            // data_map carries the "back" and "type" keys.
                            val dms = DataMessageStruct()
                            dms.data_map["back"] = "true"
                            dms.data_map["type"] = "your_recipe"
                            val i = Intent(mContext, MainActivity::class.java)
                            i.putExtra("data_obj", dms)
                            mContext.startActivity(i)
                        }
                        if (list[holder.bindingAdapterPosition].type.trim() == "row"){
                            // Collects every "row" item in list order, and pos records where the
                            // clicked row sits among them. For example, with [header, rowA,
                            // section, rowB, rowC], clicking rowC gives rows [A, B, C] and pos 2.
                            // When several rows share a trimmed rif, the last match sets pos.
                            val rows = ArrayList<DataMessageStructList>()
                            var pos = 0
                            for(index in list.indices) {
                                if(list[index].type.trim()=="row") {
                                    if(list[holder.bindingAdapterPosition].rif.trim()==list[index].rif.trim())
                                        pos = rows.size

                                    rows.add(DataMessageStructList(list[index].rif, list[index].name))
                                }
                            }
                            val dms = DataMessageStruct()
                            dms.data_map["back"] = "true"
                            dms.data_map["type"] = "Fragment_Category_List"
                            dms.data_map["rif"] = list[holder.bindingAdapterPosition].rif
                            // Sent as a string, because data_map entries here are all strings.
                            dms.data_map["position"] = pos.toString()
                            val intent = Intent(mContext, MainActivity::class.java)
                            intent.putExtra("data_obj", dms)
                            intent.putParcelableArrayListExtra("data_as_list", rows)
                            mContext.startActivity(intent)
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
        }
    }

    /**
     * Types 2 and 0 inflate the same row layout and ViewHolder. Any unlisted code also falls to
     * the last branch, so viewHolder is always set before the !!.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        if(viewType==-1) {
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.fragment_home_new_row_hidden, viewGroup, false)
            viewHolder = ViewHolderHidden(v)
        }else if(viewType==1) {
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.fragment_home_new_row_header, viewGroup, false)
            viewHolder = ViewHolderHeader(v)
        }else if(viewType==2){
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.fragment_home_new_row, viewGroup, false)
            viewHolder = ViewHolder(v)
        }else if(viewType==3){
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.native_ad_container_small, viewGroup, false)
            viewHolder = ViewHolderAdv(v)
        }else {
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.fragment_home_new_row, viewGroup, false)
            viewHolder = ViewHolder(v)
        }
        return viewHolder!!
    }

    /**
     * Looks up the row's views once, when the holder is created. onBindViewHolder sets title and
     * image for extraCat, section and other rows.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var title: TextView = v.findViewById(R.id.title)
        var image: ImageView = v.findViewById(R.id.image)
        var mainRoscontainer: RelativeLayout = v.findViewById(R.id.mainRoscontainer)

    }

    /**
     * Holds the TemplateView found in the native ad layout.
     */
    class ViewHolderAdv(v: View) : RecyclerView.ViewHolder(v) {

        var temlate: TemplateView = itemView.findViewById<TemplateView>(R.id.native_template)

    }

    /**
     * Loads the typeface from assets each time a header holder is created and applies it to
     * header_title. The pager and indicatorView are passed to ResetGAdapter on bind.
     */
    class ViewHolderHeader(v: View) : RecyclerView.ViewHolder(v) {

        var pager: ViewPager
        var header_title: TextView
        var indicatorView: View

        init {
            val tf_header = Typeface.createFromAsset(
                v.context.getAssets(),
                "Rounded_Elegance.ttf"
            )
            header_title = v.findViewById(R.id.header_title)
            header_title.typeface = tf_header
            pager = v.findViewById(R.id.pager)
            indicatorView = v.findViewById(R.id.indicatorView)
        }

    }

    /**
     * Has no fields. A null view makes the !! throw at construction.
     */
    class ViewHolderHidden(v: View?) : RecyclerView.ViewHolder(v!!) {

    }
}
