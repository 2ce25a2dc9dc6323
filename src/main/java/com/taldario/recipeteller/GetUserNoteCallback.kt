/*
 * Handles the OkHttp response to a user-note request and writes the note into the detail list on
 * the main thread. onResponse runs on OkHttp's worker thread. It parses the body there and posts a
 * JsonResultTask to the main looper. Responses with an unsuccessful status and parse errors are
 * dropped. applyUserNote takes the parsed object, updates the existing note row or inserts one
 * after the first push_notification row, and refreshes the adapter.
 */
package com.taldario.recipeteller

import android.os.Handler
import android.os.Looper
import com.taldario.structs.DetailListStruct
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class GetUserNoteCallback(private val detailView: DetailView) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            if(response.isSuccessful){
                val dataObj = JSONObject(response.body!!.string())
                val h: Handler = Handler(Looper.getMainLooper())
                h.post(JsonResultTask(dataObj,detailView,3))
            }
            response.close()
        }catch (e: Exception){

        }
    }

    companion object{
        fun applyUserNote(dataObj: JSONObject, detailView: DetailView){
            try{
                if(dataObj.has("data")){
                    // The note sits two levels deep: the outer data holds a JSON string whose own
                    // data field is the note text.
                    val obj = JSONObject(dataObj.getString("data"))
                    if(obj.has("data")){
                        val str = obj.getString("data")
                        // A blank note adds no row, but clears an existing one.
                        if(str.trim { it <= ' ' }!="" || detailView.detail!!.list.any { it.type.trim { c -> c <= ' ' }=="note" }){
                            var found = false
                            for(n in 0 until detailView.detail!!.list.size){
                                if(detailView.detail!!.list[n].type.trim { it <= ' ' }=="note"){
                                    found = true
                                    detailView.detail!!.list[n].value = str
                                    break
                                }
                            }
                            if(!found){
                                // Finds the first push_notification row and inserts the note right
                                // after it, e.g. a row at index 3 puts the note at 4. Because 0
                                // also means not found, a row at index 0, or none at all, adds no
                                // note.
                                var push_idx:Int = 0
                                var idx:Int = 0
                                for(x in detailView.detail!!.list){
                                    if(x.type == "push_notification" && push_idx == 0){
                                        push_idx = idx
                                    }
                                    idx++
                                }
                                if(push_idx > 0){
                                    detailView.detail!!.list.add(push_idx + 1, DetailListStruct("note",str))
                                }
                            }
                            detailView.adapter!!.notifyDataSetChanged()
                        }
                    }
                }
            }catch (e:Exception){
            }
        }
    }
}
