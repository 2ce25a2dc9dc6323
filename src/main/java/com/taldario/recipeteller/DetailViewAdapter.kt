/*
 * Shows one recipe in a RecyclerView as a flat list of typed rows, one row per entry of
 * detail.list. getItemViewType turns each entry's trimmed type string into an integer code,
 * onCreateViewHolder turns that code into a holder class with its own layout, and onBindViewHolder
 * fills the holder from the entry's value, which for some rows is an index into ingredienti, passi
 * or link_to. The adapter shares state with its DetailView host: it reads CurrentStepSelected,
 * readInProgress, data_as_list and api.density, and it calls GoTo, ReadNow, ZoomImage and
 * startActivity on it. The servings buttons change detail.num_persone_as_int and then make the
 * host's adapter rebind every row, so computeQty rescales each quantity on the next bind. detail
 * must be set before any row is bound; while it is null, getItemCount reports 0.
 */
package com.taldario.recipeteller

import android.content.Intent
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView

import coil.imageLoader
import coil.request.ImageRequest

import com.taldario.common.NativeAdManager
import com.taldario.common.TemplateView
import com.taldario.structs.DataMessageStruct
import com.taldario.structs.DataMessageStructList
import com.taldario.structs.RecipeDetailStruct

import java.text.DecimalFormat
import java.util.Locale

/**
 * main is the hosting DetailView. Many paths dereference it with !!, so a null host throws during
 * bind except inside the branches wrapped in try.
 */
class DetailViewAdapter(private var main : DetailView?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The recipe being displayed. getItemCount reads list.size directly, so after detail is
     * replaced the host must notify the adapter before the rows change.
     */
    var detail : RecipeDetailStruct? = null

    /**
     * Fallback holder for code 0 and any unmapped code; onBindViewHolder never fills it.
     */
    class ViewHolder(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_detail_element_none,
            parent,
            false))

    /**
     * Action row whose play, share and note areas get click listeners when a type 50 entry is
     * bound.
     */
    class ViewHolderCustom(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.detail_custom_area,
            parent,
            false)) {
        var title: TextView? =null
        var note : RelativeLayout? = null
        var share : RelativeLayout? = null
        var play : RelativeLayout? = null
        init {
            title=itemView.findViewById(R.id.title) as TextView?

            note = itemView.findViewById(R.id.note) as RelativeLayout?
            share = itemView.findViewById(R.id.share) as RelativeLayout?
            play = itemView.findViewById(R.id.play) as RelativeLayout?
        }

    }

    /**
     * Holds the free-text note row for type 70.
     */
    class ViewHolderNote(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_detail_note,
            parent,
            false)) {

        var text : TextView? = null

        init {
            text = itemView.findViewById(R.id.text) as TextView?
        }

    }

    /**
     * Previous/next navigation row for type 100; bind hides both buttons and shows only those that
     * have a neighbour.
     */
    class ViewHolderNext(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_detail_next,
            parent,
            false)) {

        var leftButton : RelativeLayout? = null
        var rightButton : RelativeLayout? = null
        var leftText : TextView? = null
        var rightText : TextView? = null

        init {
            leftButton = itemView.findViewById(R.id.leftButton) as RelativeLayout?
            rightButton = itemView.findViewById(R.id.rightButton) as RelativeLayout?
            leftText = itemView.findViewById(R.id.leftText) as TextView?
            rightText = itemView.findViewById(R.id.rightText) as TextView?
        }

    }

    /**
     * Built for code 9 ("add_spacer"); onBindViewHolder has no branch for that code, so the row
     * stays as the layout inflates it.
     */
    class ViewHolderSpacer(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_detail_spacer,
            parent,
            false)) {
        var title: TextView? =null
        init {
            title=itemView.findViewById(R.id.title) as TextView?
        }

    }


    /**
     * The layout is chosen when the holder is inflated: a showOnDetail value of exactly "medium"
     * gives the medium container, and any other value gives the small one. A configuration change
     * therefore reaches only holders created after it.
     */
    class ViewHolderDetailNative(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            if(NativeAdManager.Shared.configuration.showOnDetail == "medium") R.layout.native_ad_container_medium
            else R.layout.native_ad_container_small,
            parent,
            false)) {

        var template: TemplateView
        init {
            template = itemView.findViewById(R.id.native_template)
        }
    }

    /**
     * Row for type 101; intro is cast without ?, so a layout lacking R.id.intro throws when the
     * holder is created.
     */
    class ViewHolderIntroArea(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_intro_area,
            parent,
            false)) {

        var intro : TextView
        init {
            intro = itemView.findViewById(R.id.intro) as TextView
        }

    }

    /**
     * Holds a ComposeView whose content is set on every bind of a type 5001 row.
     */
    class ViewHolderPushNotification(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_push_notification,
            parent,
            false)) {

        var pushNotificationHomeButton : ComposeView
        init {
            pushNotificationHomeButton = itemView.findViewById(R.id.pushNotificationHomeButton)
        }
    }

    /**
     * The time text lives in the view with id durata and is filled from detail.tempo_richiesto.
     */
    class ViewHolderSectionTempo(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_detail_time,
            parent,
            false)) {
        var title: TextView? =null
        init {
            title=itemView.findViewById(R.id.durata) as TextView?
        }

    }

    class ViewHolderSectionTitle(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_detail_section_title,
            parent,
            false)) {
        var title: TextView? =null
        init {
            title=itemView.findViewById(R.id.title) as TextView?
        }

    }

    /**
     * Horizontally scrolling strip for type 30; other_container is emptied and rebuilt on each
     * bind.
     */
    class ViewHolderOther(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_detail_other,
            parent,
            false)) {
        var main_container : LinearLayout? = null
        var other_container : LinearLayout? = null
        var scroller : HorizontalScrollView? = null
        init {
            main_container = itemView.findViewById(R.id.main_container) as LinearLayout?
            other_container = itemView.findViewById(R.id.other_container) as LinearLayout?
            scroller = itemView.findViewById(R.id.scroller) as HorizontalScrollView?
        }

    }

    class ViewHolderLinkTo(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_detail_link_to,
            parent,
            false)) {
        var title: TextView? =null
        var image: ImageView? =null
        init {
            title=itemView.findViewById(R.id.title) as TextView?
            image=itemView.findViewById(R.id.image) as ImageView?
        }

    }

    /**
     * Header above the ingredients, with minus/plus controls and two alternative labels:
     * ingredientiTitle alone, or ingredienti_block, which carries its own ingredienti_title. The
     * casts have no ?, so any missing id throws when the holder is created.
     */
    class ViewHolderIngredientiHeader(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_detail_ingr_header,
            parent,
            false)) {
        var ingredientiTitle: TextView? =null
        var ic_meno_button: AppCompatImageView? =null
        var ic_add_button: AppCompatImageView? =null
        var ingredienti_title: TextView? =null
        var ingredienti_block: LinearLayout? =null
        init {
            ingredientiTitle=itemView.findViewById(R.id.ingredientiTitle) as TextView
            ic_meno_button=itemView.findViewById(R.id.ic_meno_button) as AppCompatImageView
            ic_add_button=itemView.findViewById(R.id.ic_add_button) as AppCompatImageView
            ingredienti_title=itemView.findViewById(R.id.ingredienti_title) as TextView
            ingredienti_block=itemView.findViewById(R.id.ingredienti_block) as LinearLayout
        }

    }

    /**
     * The font_size preference is read once, when the holder is created: 0 (the default) keeps the
     * layout size, 1 sets 16sp and 2 sets 20sp. Holders already built keep their old size until
     * the RecyclerView creates new ones.
     */
    class ViewHolderIngredientiRow(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_detail_ingr_row,
            parent,
            false)) {
        var title: TextView? =null
        var qty: TextView? =null
        init {
            title=itemView.findViewById(R.id.title) as TextView
            qty=itemView.findViewById(R.id.qty) as TextView

            val font_size = PreferenceManager.getDefaultSharedPreferences(title!!.context).getInt("font_size",0)
            if(font_size == 1){
                title!!.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f)
            }
            if(font_size == 2){
                title!!.setTextSize(TypedValue.COMPLEX_UNIT_SP,20f)
            }
        }

    }

    /**
     * Same font_size handling as the ingredient row, for ingredient sub-headings (type 10).
     */
    class ViewHolderIngredientiRowTitle(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_detail_ingr_title,
            parent,
            false)) {
        var title: TextView? =null
        init {
            title=itemView.findViewById(R.id.title) as TextView

            val font_size = PreferenceManager.getDefaultSharedPreferences(title!!.context).getInt("font_size",0)
            if(font_size == 1){
                title!!.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f)
            }
            if(font_size == 2){
                title!!.setTextSize(TypedValue.COMPLEX_UNIT_SP,20f)
            }
        }

    }

    /**
     * Used for both step rows (type 6) and "consigli" rows (type 5). Unlike the other holders it
     * uses safe calls, so missing views do not throw here. font_size 1 or 2 enlarges the text to
     * 16sp or 20sp.
     */
    class ViewHolderPassiRow(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_detail_passi_row,
            parent,
            false)) {
        var title: TextView? =null
        var linear_container_ : LinearLayout? = null

        var stepContainer : RelativeLayout? = null
        var stepNumber : TextView? = null

        init {
            title=itemView.findViewById(R.id.title) as TextView?

            linear_container_=itemView.findViewById(R.id.linear_container_) as LinearLayout?

            stepContainer = itemView.findViewById(R.id.stepContainer) as RelativeLayout?
            stepNumber = itemView.findViewById(R.id.stepNumber) as TextView?


            val font_size = PreferenceManager.getDefaultSharedPreferences(title?.context).getInt("font_size",0)
            if(font_size == 1){
                title?.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f)
            }
            if(font_size == 2){
                title?.setTextSize(TypedValue.COMPLEX_UNIT_SP,20f)
            }
        }


    }

    /**
     * Only image is looked up; bind loads the picture into it asynchronously.
     */
    class ViewHolderImage(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_detail_element_image,
            parent,
            false)) {

        var image_spacer: RelativeLayout?=null
        var image: ImageView?=null
        init{
            image=itemView.findViewById(R.id.image) as ImageView
        }

    }

    /**
     * Title rows use larger sizes than the other rows: font_size 1 gives 20sp and 2 gives 26sp.
     */
    class ViewHolderTitle(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.single_cell_detail_element_title,
            parent,
            false)) {

        var title: TextView? =null

        var linear_container_ : LinearLayout? = null
        init {
            title=itemView.findViewById(R.id.title) as TextView

            linear_container_=itemView.findViewById(R.id.linear_container_) as LinearLayout

            val font_size = PreferenceManager.getDefaultSharedPreferences(title!!.context).getInt("font_size",0)
            if(font_size == 1){
                title!!.setTextSize(TypedValue.COMPLEX_UNIT_SP,20f)
            }
            if(font_size == 2){
                title!!.setTextSize(TypedValue.COMPLEX_UNIT_SP,26f)
            }
        }

    }


    /**
     * Each branch calls getItemViewType(position) again and compares the result with one code. The
     * codes are distinct, so at most one branch runs. Only codes 5001, 5002 and 101 check the
     * holder's class with is; the rest cast with as, so a mismatch between type and holder throws
     * ClassCastException.
     */
    override fun onBindViewHolder(holder_tmp:RecyclerView.ViewHolder, position:Int){
        if(getItemViewType(position) == 5001 && holder_tmp is ViewHolderPushNotification) {
            // setContent runs on every bind and replaces whatever composition the recycled view
            // held before.
            holder_tmp.pushNotificationHomeButton.setContent {
                PushNotificationButton()
            }
        }

        if(getItemViewType(position) == 5002 && holder_tmp is ViewHolderDetailNative){
            NativeAdManager.Shared.showAd(holder_tmp.template)
        }

        if(getItemViewType(position)==101) {
            if (holder_tmp is ViewHolderIntroArea) {
                // For intro rows the entry's value is the text itself.
                holder_tmp.intro.text = detail!!.list[position].value
            }
        }

        // Holders are recycled, so both buttons are hidden and their listeners cleared before
        // anything else. Without this, a reused holder could keep showing a neighbour or click
        // target from an earlier bind.
        if(getItemViewType(position) == 100){
            var holder = holder_tmp as ViewHolderNext;

            holder.leftButton!!.visibility = View.GONE
            holder.rightButton!!.visibility = View.GONE

            holder.rightButton!!.setOnClickListener(null)
            holder.leftButton!!.setOnClickListener(null)

            // Any failure here, such as a null host, is swallowed, and both buttons stay hidden.
            try {
                val currentPos = (main)!!.getCurrentPosition();
                // The neighbours are looked up from the host's current position; a null result
                // means there is no neighbour on that side, and that button stays GONE.
                val prev:DataMessageStructList? = main?.getPrevItem(currentPos)
                val next:DataMessageStructList? = main?.getNextItem(currentPos)

                if (prev != null) {
                    holder.leftButton!!.visibility = View.VISIBLE
                    holder.leftText!!.text = prev.name

                    // prev and next are captured when the row is bound, so a click opens the
                    // neighbour that existed at bind time.
                    holder.leftButton!!.setOnClickListener { openListEntry(prev, it) }
                }

                if (next != null) {
                    holder.rightButton!!.visibility = View.VISIBLE
                    holder.rightText!!.text = next.name

                    holder.rightButton!!.setOnClickListener { openAdjacentItem(next, it) }
                }
            } catch (_: Exception) { }
        }




        if(getItemViewType(position)==1) {
            try {
                val holder = holder_tmp as ViewHolderImage
                // By default value is the image key inside a fixed path. A non-empty
                // formattedValue replaces the whole URL and is used as a prefix directly followed
                // by "720x540.webp", with no separator added.
                var urlFinal = "https://images.example/v1/ricette/s3/app.ricette/" + detail!!.list[position].value + "_big.jpg/get/720x540.webp"
                if (detail!!.list[position].formattedValue.isEmpty() == false){
                    urlFinal = detail!!.list[position].formattedValue + "720x540.webp"
                }

                try {
                    // Coil enqueues the request and loads it asynchronously into the view. Only a
                    // failure to enqueue is caught here; a load error is handled by Coil.
                    holder.image!!.context.imageLoader.enqueue(
                        ImageRequest.Builder(holder.image!!.context)
                            .data(urlFinal)
                            .crossfade(true)
                            .target(holder.image!!)
                            .build()
                    )
                } catch (imageException: Exception) {
                }

                // The click hands the same resolved URL to the host's ZoomImage through zoomImage.
                holder.image!!.setOnClickListener { zoomImage(urlFinal, it) }
            } catch (e: Exception) { }
        }




        if(getItemViewType(position)==50) {
            val holder = holder_tmp as ViewHolderCustom


            // Listeners are set on every bind, replacing any left from an earlier bind of this
            // holder.
            holder.play!!.setOnClickListener { startReading(it) }
            holder.share!!.setOnClickListener { shareRecipe(it) }
            holder.note!!.setOnClickListener { openNoteEditor(it) }
        }



        if(getItemViewType(position)==70){
            var holder = holder_tmp as ViewHolderNote;
            // The test trims every char up to ' ' (spaces and control characters). A blank note
            // shows the fixed placeholder; otherwise the untrimmed value is shown.
            if(detail!!.list[position].value.trim { it <= ' ' }.isEmpty()){
                holder.text!!.text = "Nessuna nota presente"
            }else{
                holder.text!!.text = detail!!.list[position].value
            }
        }



        if(getItemViewType(position)==2) {
            val holder = holder_tmp as ViewHolderTitle
            holder.title!!.text = detail!!.list[position].value

            // The background is cleared first because the holder may be recycled from the
            // highlighted row. CurrentStepSelected is compared with the adapter position, not with
            // a step number.
            holder.linear_container_!!.setBackgroundResource(0)
            if(main!!.CurrentStepSelected == position) {
                holder.linear_container_!!.setBackgroundResource(R.drawable.highlight_element)
            }
        }




        // Exactly one of three header layouts results. With a usable litri, only ingredientiTitle
        // shows. With litri blank or "0" and a nonzero original servings count, only
        // ingredienti_block shows. With neither, the plain "Ingredienti:" title shows. Both views
        // are reset to the first layout at the start because holders are recycled.
        if(getItemViewType(position)==3) {
            val holder = holder_tmp as ViewHolderIngredientiHeader

            holder.ingredientiTitle!!.visibility = View.VISIBLE
            holder.ingredienti_block!!.visibility = View.GONE

            // The check uses the trimmed litri, but toInt parses the untrimmed string. "2" gives
            // "Ingredienti per 2 litri:" and "1" gives "litro". A value like "1.5" or " 2" makes
            // toInt throw; the catch then leaves the text as it already was.
            if(detail!!.litri.trim { it <= ' ' }.isEmpty() === false && detail!!.litri.trim { it <= ' ' } != "0") {
                holder.ingredientiTitle!!.visibility = View.VISIBLE
                try {
                    if(detail!!.litri.toInt()==1){
                        holder.ingredientiTitle!!.text = "Ingredienti per " + detail!!.litri + " litro:"
                    }else {
                        holder.ingredientiTitle!!.text = "Ingredienti per " + detail!!.litri + " litri:"
                    }
                } catch (e:Exception){}
            }

            // The label uses the current num_persone_as_int, not the original count: 1 gives
            // "persona" and 4 gives "persone".
            if(detail!!.num_persone_as_int_original != 0 && (detail!!.litri.trim { it <= ' ' }.isEmpty() || detail!!.litri.trim { it <= ' ' } == "0")) {
                holder.ingredienti_block!!.visibility = View.VISIBLE
                holder.ingredientiTitle!!.visibility = View.GONE

                if(detail!!.num_persone_as_int==1){
                    holder.ingredienti_title!!.text =  "Ingredienti per " + detail!!.num_persone_as_int + " persona"
                }else{
                    holder.ingredienti_title!!.text =  "Ingredienti per " + detail!!.num_persone_as_int + " persone"
                }

                // While the host is reading aloud, the servings controls are hidden and replaced
                // by the plain label.
                if(main!!.readInProgress == true){
                    holder.ingredienti_block!!.visibility = View.GONE
                    holder.ingredientiTitle!!.visibility = View.VISIBLE
                    holder.ingredientiTitle!!.text = "Ingredienti:"
                }
            }
            if(detail!!.num_persone_as_int_original == 0 && (detail!!.litri.trim { it <= ' ' }.isEmpty() || detail!!.litri.trim { it <= ' ' } == "0")) {
                holder.ingredientiTitle!!.visibility = View.VISIBLE
                holder.ingredientiTitle!!.text = "Ingredienti:"
            }

            // Each of these listeners changes num_persone_as_int and triggers a full rebind, which
            // runs this branch again with the new count.
            holder.ic_meno_button!!.setOnClickListener { decreaseServings(it) }
            holder.ic_add_button!!.setOnClickListener { increaseServings(it) }
        }

        if(getItemViewType(position)==4) {
            val holder = holder_tmp as ViewHolderIngredientiRow
            // value holds an integer index into detail.ingredienti. A non-numeric value or an
            // index out of range throws here uncaught.
            val index:Int = detail!!.list[position].value.toInt()

            holder.title!!.text = detail!!.ingredienti[index].desc
            // The description is passed as the second argument, and computeQty searches it for
            // unit words.
            holder.qty!!.text = computeQty(detail!!.ingredienti[index].quantita,detail!!.ingredienti[index].desc)
        }

        if(getItemViewType(position)==10) {
            val holder = holder_tmp as ViewHolderIngredientiRowTitle
            val index:Int = detail!!.list[position].value.toInt()

            val str = detail!!.ingredienti[index].desc
            // The first character is upper-cased with the default locale, so "farina" becomes
            // "Farina". An empty desc makes substring(0, 1) throw.
            val beginString:String = str.substring(0,1)
            val endString:String = str.substring(1)
            val finalString:String = (beginString.uppercase(Locale.getDefault()) + endString)

            holder.title!!.text = finalString
        }


        if(getItemViewType(position)==30) {
            val holder = holder_tmp as ViewHolderOther

            // An empty list_other hides the whole strip. Otherwise every cell is rebuilt from
            // scratch.
            if(detail!!.list_other.size == 0){
                holder.main_container!!.visibility = View.GONE
            } else {
                holder.main_container!!.visibility = View.VISIBLE


                // Without this, each rebind would append another full set of cells.
                holder.other_container!!.removeAllViews()

                for(index in 0 until (detail!!.list_other.size)){
                    // The cell is inflated with no parent, so its size comes only from the
                    // LayoutParams passed to addView below.
                    val view = LayoutInflater.from(main).inflate(R.layout.detail_similar_cell,null)

                    // Cells are 200x180 dp and margins are 15 dp, converted with the host's
                    // density and floored. For example, density 2.75 gives 550x495 px with 41 px
                    // margins (41.25 floored).
                    val layout_params = LinearLayout.LayoutParams(
                        Math.floor((200*(main!!.api!!.density)).toDouble()).toInt(),
                        Math.floor((180*(main?.api!!.density)).toDouble()).toInt()
                    )

                    var marg = Math.floor((15*(main?.api!!.density)).toDouble()).toInt()
                    layout_params.setMargins(marg,marg,marg,marg)

                    holder.other_container!!.addView(view,layout_params)

                    val image =  view.findViewById(R.id.image) as ImageView

                    image.scaleType = ImageView.ScaleType.CENTER_CROP;

                    // As with the main image, a non-empty altImage replaces the built URL and is
                    // used directly as the prefix of "720x540.webp".
                    var urlImage = "https://images.example/v1/ricette/s3/app.ricette/images/" +
                            detail!!.list_other[index].s3_image + "/" +
                            detail!!.list_other[index].foto + "_big.jpg/get/720x540.webp"
                    if (detail!!.list_other[index].altImage.isEmpty() == false){
                        urlImage = detail!!.list_other[index].altImage + "720x540.webp"
                    }


                    try {
                        image.context.imageLoader.enqueue(
                            ImageRequest.Builder(image.context)
                                .data(urlImage)
                                .crossfade(true)
                                .target(image)
                                .build()
                        )
                    } catch (imageException: Exception) {
                    }

                    try{
                        val title = view.findViewById(R.id.title) as TextView
                        title.text = detail!!.list_other[index].title
                    }catch(e: Exception){}

                    // The click captures this loop's index into list_other, not the adapter
                    // position.
                    view.setOnClickListener { openSimilarRecipe(index, it) }
                }
            }
        }

        if(getItemViewType(position)==7) {
            val holder = holder_tmp as ViewHolderLinkTo
            // value is an index into detail.link_to; a parse failure here is not caught.
            val index:Int = detail!!.list[position].value.toInt()




            // Unlike the other image rows, link_to has no alternate URL; the address is always
            // built from s3_image and foto.
            var urlFinal = "https://images.example/v1/ricette/s3/app.ricette/images/" +
                    detail!!.link_to[index].s3_image + "/" +
                    detail!!.link_to[index].foto + "_big.jpg/get/720x540.webp"

            try {
                holder.image!!.context.imageLoader.enqueue(
                    ImageRequest.Builder(holder.image!!.context)
                        .data(urlFinal)
                        .crossfade(true)
                        .target(holder.image!!)
                        .build()
                )
            } catch (imageException: Exception) {
            }

            holder.title!!.text = detail!!.link_to[index].title

            // The holder is passed instead of an index so that openLinkedRecipe can read the row's
            // position when the click happens.
            holder.itemView.setOnClickListener { openLinkedRecipe(holder_tmp, it) }
        }



        if(getItemViewType(position)==6) {
            val holder = holder_tmp as ViewHolderPassiRow
            // value indexes detail.passi; the displayed step number is that index plus one, so
            // value "0" shows "1".
            var index:Int = detail!!.list[position].value.toInt()
            holder.title!!.text = detail!!.passi[index].desc

            // As in title rows, the highlight is cleared and then set again only on the row whose
            // position equals CurrentStepSelected.
            holder.linear_container_!!.setBackgroundResource(0)
            if(main!!.CurrentStepSelected == position) {
                holder.linear_container_!!.setBackgroundResource(R.drawable.highlight_element)
            }

            holder.stepContainer!!.visibility = View.GONE
            // A negative CurrentStepSelected hides the step badge on every row. Otherwise rows at
            // or above the selected position are fully opaque, and rows below it are at half
            // opacity.
            if(main?.CurrentStepSelected!!>=0) {
                holder.stepContainer!!.visibility = View.VISIBLE
                holder.stepNumber!!.text = "${index + 1}"
                holder.stepContainer!!.alpha = 0.5f
                if(main?.CurrentStepSelected!!>=position) {
                    holder.stepContainer!!.alpha = 1.0f
                }
            }
        }


        //SectionTempo
        if(getItemViewType(position)==11) {
            // Concatenating with "" turns tempo_richiesto into a string whatever its type.
            var holder = holder_tmp as ViewHolderSectionTempo;
            var tempo:String? = "" + detail!!.tempo_richiesto
            holder.title!!.text = tempo
        }

        //SectionTitle
        if(getItemViewType(position)==8) {
            var holder = holder_tmp as ViewHolderSectionTitle;
            holder.title!!.text = detail!!.list[position].value
        }

        if(getItemViewType(position)==5) {
            // Code 5 shares ViewHolderPassiRow with code 6, but RecyclerView pools view types
            // separately. A type 5 holder is therefore never recycled from a step row, and its
            // badge and background stay as inflated.
            val holder = holder_tmp as ViewHolderPassiRow
            holder.title!!.text = detail!!.list[position].value
        }




    }



    /**
     * Maps codes to holder classes. Codes 5 and 6 share one class, and code 0 or any unknown code
     * gets the plain ViewHolder that bind never fills.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == 1){
            ViewHolderImage(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 2){
            ViewHolderTitle(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 3){
            ViewHolderIngredientiHeader(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 4){
            ViewHolderIngredientiRow(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 10){
            ViewHolderIngredientiRowTitle(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 11){
            ViewHolderSectionTempo(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 5){
            ViewHolderPassiRow(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 6){
            ViewHolderPassiRow(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 8){
            ViewHolderSectionTitle(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 9){
            ViewHolderSpacer(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 7){
            ViewHolderLinkTo(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 30){
            ViewHolderOther(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 50){
            ViewHolderCustom(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 70){
            ViewHolderNote(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 100){
            ViewHolderNext(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 101){
            ViewHolderIntroArea(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 5002){
            ViewHolderDetailNative(LayoutInflater.from(parent.context), parent)
        }else if(viewType == 5001){
            ViewHolderPushNotification(LayoutInflater.from(parent.context), parent)
        }else {
            ViewHolder(LayoutInflater.from(parent.context), parent)
        }
    }

    /**
     * The type string is trimmed of chars up to ' ', and the checks run in order until the first
     * match, so " title " gives 2. An unknown string, a null detail or a position out of range
     * falls through or into the catch and returns 0.
     */
    override fun getItemViewType(position: Int): Int {
        try {
            if(detail!!.list[position].type.trim { it <= ' ' } == "image"){
                return 1
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "intro_area"){
                return 101
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "next"){
                return 100
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "title"){
                return 2
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "custom_area"){
                return 50
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "ingredienti_header"){
                return 3
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "tempo"){
                return 11
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "ingredienti_row"){
                return 4
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "ingredienti_row_title"){
                return 10
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "consigli"){
                return 5
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "passi_row"){
                return 6
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "link_to"){
                return 7
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "title_section"){
                return 8
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "add_spacer"){
                return 9
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "other"){
                return 30
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "note"){
                return 70
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "push_notification"){
                return 5001
            }

            if(detail!!.list[position].type.trim { it <= ' ' } == "native"){
                return 5002
            }

        }catch (e:Exception){}


        return 0
    }

    override fun getItemCount(): Int {
        try {
            // A null detail throws here, and the catch turns that into an empty list.
            return detail!!.list.size
        }catch (e:Exception){
            return 0
        }
    }

    // Scales an ingredient quantity to the currently selected number of servings
    fun computeQty(qty:String,type:String):String{
        // A quantity of "0", a blank quantity, or one that does not parse as a float returns "",
        // so the quantity column is left empty. Parse failures are caught below.
        val qty = qty.trim { it <= ' ' }
        if(qty!="0" && qty!=""){
            try {
                val qtyValue = qty.toFloat()
                // num_persone is the servings count the quantities were written for, and a value
                // of 0 is treated as 1. A current count of 0 is also raised to 1, and that change
                // is stored back into detail.
                var num_persone_orgin = detail!!.num_persone.toFloat()
                if (num_persone_orgin == 0f) {
                    num_persone_orgin = 1f
                }
                if (detail!!.num_persone_as_int == 0) {
                    detail!!.num_persone_as_int = 1
                }

                val num_persone = detail!!.num_persone_as_int

                // Example: qty "200", num_persone "4" and current count 6 give 200 * 6 / 4 = 300.
                // DecimalFormat uses the default locale, so larger results may gain grouping
                // separators, such as "1,500".
                var computedValue = ((num_persone * qtyValue) / num_persone_orgin)

                var df = DecimalFormat()
                df.maximumFractionDigits = 2
                var formattedValue = df.format(computedValue)

                val type = type.lowercase(Locale.getDefault())
                // Units measured by weight or volume keep decimals, everything else is rounded to a whole number
                if (!(type.contains("gram") || type.contains("ml") || type.contains("millil") ||
                            type.contains("dl") || type.contains("l ") || type.contains("litr") ||
                            type.contains("kg"))
                ) {
                    // Math.round on a Float returns an Int, and results below 1 are raised to 1.
                    // For example, 1 item for 4 scaled to 2 servings is 0.5, which rounds to 1;
                    // scaled to 6 it is 1.5, which rounds to 2.
                    var roundedValue = Math.round(computedValue)
                    if (roundedValue < 1) {
                        roundedValue = 1
                    }

                    var df = DecimalFormat()
                    df.maximumFractionDigits = 2
                    formattedValue = df.format(roundedValue)
                }
                return formattedValue.toString()
            } catch (e:Exception){}
        }

        return ""
    }

    /**
     * Looks in the host's data_as_list for an entry whose trimmed rif equals the target's
     * rif_ricetta; the target itself is not trimmed. A match is opened where it stands. Otherwise
     * a new entry is inserted just after the current position and opened. Any exception, including
     * an insert index out of range, is swallowed.
     */
    private fun openSimilarRecipe(index:Int,view:View){
        try {
            var recipeAlreadyInListPosition:Int = -1
            for (index_loop in 0 until (main?.data_as_list!!.size)) {
                val entryRif = main?.data_as_list!![index_loop].rif.trim { it <= ' ' }
                if (entryRif == detail!!.list_other[index].rif_ricetta) {
                    recipeAlreadyInListPosition = index_loop
                    break
                }
            }


            if(recipeAlreadyInListPosition >= 0) {
                main?.GoTo(main?.data_as_list!![recipeAlreadyInListPosition], true)
            } else {
                val rif = detail!!.list_other[index].rif_ricetta
                val title = detail!!.list_other[index].title
                val data:DataMessageStructList? = DataMessageStructList(
                    rif, title
                )
                val currentPos = main?.getCurrentPosition();
                // The insert index is currentPos + 1, so the new entry sits right after the recipe
                // being viewed in the host's list.
                main?.data_as_list!!.add((currentPos!! +1),(data!!))
                main?.GoTo(data, true)
            }
        } catch(e:Exception) {
        }
    }

    /**
     * Works like openSimilarRecipe, but the target comes from link_to through the row's value and
     * is matched by its rif.
     */
    fun openLinkedRecipe(holder: RecyclerView.ViewHolder, v: View) {
        val context = v.context
        // The row index is read from adapterPosition when the click happens, not from the position
        // at bind time. A row with no position opens nothing.
        if (holder.adapterPosition == RecyclerView.NO_POSITION) return
        val index: String = detail!!.list[holder.adapterPosition].value
        // The index is parsed before the try block, so a non-integer value propagates out of the
        // click handler.
        val index_as_int = index.toInt()

        try {
            var recipeAlreadyInListPosition: Int = -1
            for (index_loop in 0 until (main?.data_as_list!!.size)) {
                val entryRif = main?.data_as_list!![index_loop].rif.trim { it <= ' ' }
                if (entryRif == detail!!.link_to[index_as_int].rif) {
                    recipeAlreadyInListPosition = index_loop
                    break
                }
            }


            if(recipeAlreadyInListPosition >= 0) {
                main?.GoTo(main?.data_as_list!![recipeAlreadyInListPosition], true)
            } else {
                val rif = detail!!.link_to[index_as_int].rif
                val title = detail!!.link_to[index_as_int].title
                val data:DataMessageStructList? = DataMessageStructList(
                    rif, title
                )
                val currentPos = main?.getCurrentPosition();
                main?.data_as_list!!.add((currentPos!! +1),(data!!))
                main?.GoTo(data, true)
            }
        } catch(e:Exception) {

        }
    }

    /**
     * Lowers the current servings count but never below 1. It then rebinds every row through the
     * host's adapter, so the header and all quantities are recomputed by computeQty.
     */
    fun decreaseServings(view: View) {
        detail!!.num_persone_as_int--
        if(detail!!.num_persone_as_int<=0){
            detail!!.num_persone_as_int=1;
        }

        main!!.adapter!!.notifyDataSetChanged()
    }

    /**
     * There is no upper bound; each tap adds one serving and triggers a full rebind.
     */
    fun increaseServings(view: View) {
        detail!!.num_persone_as_int++

        main!!.adapter!!.notifyDataSetChanged()
    }

    /**
     * Hands control to the host's ReadNow; the header checks the host's readInProgress flag on
     * later binds.
     */
    fun startReading(view: View) {
        main!!.ReadNow();
    }

    /**
     * Any exception thrown by the host's ZoomImage is swallowed.
     */
    fun zoomImage(urlFinal:String,view: View) {
        try {
            main!!.ZoomImage(urlFinal)
        } catch(e:Exception) {

        }
    }

    /**
     * Called from the previous-button; like openAdjacentItem, it calls GoTo with false, whereas
     * the recipe-link paths pass true.
     */
    fun openListEntry(data:DataMessageStructList, view: View) {
        main?.GoTo(data, false)
    }

    /**
     * Called from the next-button, with the same GoTo(data, false) call as openListEntry.
     */
    fun openAdjacentItem(data:DataMessageStructList, view: View) {
        main?.GoTo(data, false)
    }

    fun openNoteEditor(view: View) {
        // NotePressed is set on the host before the note activity starts.
        main!!.NotePressed = true;

        val myIntent = Intent(main, NoteActivity::class.java)

        // The recipe's rif, title, s3_image and foto go into data_map under fixed keys. putExtra
        // accepts this object only as a Serializable or Parcelable, so DataMessageStruct has to
        // remain one of those.
        val data = DataMessageStruct()
        data.data_map!!.put("rif",detail!!.rif)
        data.data_map!!.put("title",detail!!.title)
        data.data_map!!.put("image",detail!!.s3_image)
        data.data_map!!.put("picture",detail!!.foto)

        myIntent.putExtra("data_obj", data)

        main?.startActivity(myIntent)

    }

    fun shareRecipe(view: View) {
        // The shared text is the title, a space, then a link that ends with the recipe's rif. It
        // goes out as a plain-text ACTION_SEND with an empty subject, through a system chooser.
        val s = detail!!.title + " https://share.example/ricette/" + detail!!.rif
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, "")
        intent.putExtra(Intent.EXTRA_TEXT, s)

        main!!.startActivity(Intent.createChooser(intent, "Condividi con..."))
    }


}
