/*
 * Loads one recipe detail into a DetailView, then fills in its linked or similar recipes.
 * requestData hides the share and like menu items and shows a loader, fetches the detail through
 * _Repository and hands it to both the view and its adapter. It then fires one request per link_to
 * entry or, when there are none, a single similar-recipes request. The companion functions apply
 * response bodies: fillMatchingLinks fills the link whose rif matches, and loadOtherRecipes
 * replaces list_other. Both write into view.detail and the adapter, so they need detail and
 * adapter already set.
 */
package com.taldario.recipeteller

import android.widget.Toast
import com.taldario.recipeteller.repository._Repository
import com.taldario.structs.OtherStruct
import kotlinx.coroutines.CancellationException
import org.json.JSONArray
import org.json.JSONObject

class DetailViewRequestData(private val detailView: DetailView) {
    /**
     * The menu items stay hidden until the detail loads. An exception is caught below, which
     * leaves them hidden and tells the user.
     */
    suspend fun requestData(){
        // hide menu
        this.detailView.setShowShare(false)
        this.detailView.setShowLike(false)
        this.detailView.setShowUnLike(false)
        this.detailView.refreshMenu()
        this.detailView.showLoadingElement()
        try {
            val result = _Repository.getDetail(this.detailView.rif)
            this.detailView.hideLoadingElement()
            this.detailView.detail = result
            // The view and the adapter hold the same detail object, so later in-place edits to it
            // appear after notifyDataSetChanged.
            this.detailView.adapter!!.detail = this.detailView.detail

            this.detailView.adapter!!.notifyDataSetChanged()

            if(this.detailView.detail!!.link_to.size == 0) {
                _ApiV2.getSimilar(
                    this.detailView.applicationContext,
                    this.detailView.rif,
                    MultiCallbackHandler(
                        this.detailView,
                        0
                    )
                )
            } else {
                // One request goes out per link, keyed by its rif. A rif repeated in link_to is
                // requested more than once, and the done flag in fillMatchingLinks keeps it from
                // being added twice.
                for(n in 0 until this.detailView.detail!!.link_to.size){
                    val str = this.detailView.detail!!.link_to[n].rif
                    _ApiV2.getDetailLinkTo(
                        this.detailView.applicationContext, str,
                        DetailOpener(
                            this.detailView,
                            str,
                            0
                        )
                    )
                }
            }

            this.detailView.GetUserNote()

            // show menu
            this.detailView.setShowShare(true)
            // Exactly one of like or unlike is shown, chosen by isStarred.
            if(this.detailView.isStarred()){
                this.detailView.setShowUnLike(true)
            }else{
                this.detailView.setShowLike(true)
            }
            this.detailView.refreshMenu()
        }catch (e: Exception){
            // A detail that did not load is told to the user; a screen that is left is not told.
            if (e is CancellationException) throw e
            this.detailView.hideLoadingElement()
            Toast.makeText(this.detailView, "È avvenuto un errore", Toast.LENGTH_LONG).show()
        }
    }

    companion object{
        /**
         * Runs only when success is set. Matching compares trimmed rifs, and the done flag
         * makes each link fill once and add one list_other entry, even if the same response
         * arrives twice.
         */
        fun fillMatchingLinks(view: DetailView, rif:String, success: Boolean, body: String){
            if(success){
                try{
                    for(x in 0 until view.detail!!.link_to.size){
                        // Example: a link rif " 12 " matches a response rif "12". trim drops every
                        // character up to and including space, control characters too.
                        if(view.detail!!.link_to[x].rif.trim { it <= ' ' } == rif.trim { it <= ' ' }){
                            if(!view.detail!!.link_to[x].done){
                                view.detail!!.link_to[x].FillData(body)
                                view.detail!!.link_to[x].done = true
                                val obj = JSONObject(body)
                                // The response's data field holds a JSON string, so it is parsed a
                                // second time to build the OtherStruct.
                                view.detail!!.list_other.add(OtherStruct(JSONObject((obj.getString("data")))))
                            }
                        }
                    }
                    // An exception such as invalid JSON ends the loop and skips this refresh, and
                    // nothing is reported.
                    view.adapter!!.notifyDataSetChanged()
                }catch (e: Exception){}
            }
        }

        /**
         * success is not read. list_other is cleared before the body is parsed, so a body without
         * data, or one that fails to parse, leaves the list empty. Each array element is read as a
         * string and parsed again into its own object.
         */
        fun loadOtherRecipes(view: DetailView, success: Boolean?, body: String){
            try{
                view.hideLoadingElement()
                view.detail!!.list_other.clear()
                val obj = JSONObject(body)
                // array
                if(obj.has("data")){
                    val arr = JSONArray(obj.getString("data"))
                    for(n in 0 until arr.length()){
                        val o = JSONObject(arr.getString(n))
                        view.detail!!.list_other.add(OtherStruct(o))
                    }
                }
                view.adapter!!.notifyDataSetChanged()
            }catch (e: Exception){
            }
        }
    }
}
