/*
 * Supplies a ViewPager with one page per GalleryNews entry. Each page inflates the gallery item
 * layout and asks Coil to load a remote image, built from the entry's s3_image and foto fields,
 * into its ImageView. Taps on that image go to main.ClickHandler with the page position. The
 * inflated view is the key object returned to the pager, which isViewFromObject compares by
 * identity and destroyItem removes.
 */
package com.taldario.recipeteller

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import com.taldario.recipeteller.repository_structs.GalleryNews

class Fragment_Home_New_HeaderAdapter(
    var mContext: Context,
    var lastnews: List<GalleryNews>,
    var main: Fragment_Home_New_ListAdapter
) : PagerAdapter() {
    var density: Float
    var dpWidth: Float
    var dpHeight: Float
    var realWidth: Float
    var realHeight: Float
    var mLayoutInflater: LayoutInflater
    override fun getCount(): Int {
        // Page count follows the list's current size.
        return lastnews.size
    }

    override fun isViewFromObject(
        view: View,
        `object`: Any
    ): Boolean {
        // Both this and destroyItem cast to LinearLayout, so the layout's root must be one or the
        // cast throws.
        return view === `object` as LinearLayout
    }

    override fun instantiateItem(
        container: ViewGroup,
        position: Int
    ): Any {
        val view: View =
            mLayoutInflater.inflate(R.layout.fragment_home_new_gallery_item, container, false)

        val image: ImageView = view.findViewById(R.id.imageView)

        val url: String =
            "https://cdn.recipes.example/v1/ricette/s3/app.ricette/images/" + lastnews[position].s3_image + "/" + lastnews[position].foto + "_big.jpg/get/720x540.webp"

        // Any error building or enqueuing the request is swallowed, so the page still shows, just
        // without an image.
        try {
            val imageLoader: ImageLoader = Coil.imageLoader(image.context)
            val request: ImageRequest =
                ImageRequest.Builder(image.context)
                    .data(url)
                    .target(image)
                    .crossfade(true).build()

            imageLoader.enqueue(request)
        } catch (ignore: Exception) {
        }

        image.setOnClickListener {
            try { main.ClickHandler(position) } catch (ignore: Exception) {}
        }

        // The page was inflated with attachToRoot false, so it is added here by hand, as the pager
        // expects instantiateItem to do.
        container.addView(view)

        return view
    }

    override fun destroyItem(
        container: ViewGroup,
        position: Int,
        `object`: Any
    ) {
        container.removeView(`object` as LinearLayout)
    }

    init {
        val dm: DisplayMetrics = mContext.resources.displayMetrics
        density = mContext.resources.displayMetrics.density
        dpWidth = dm.widthPixels / density
        dpHeight = dm.heightPixels / density
        realWidth = dm.widthPixels.toFloat()
        realHeight = dm.heightPixels.toFloat()
        mLayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
