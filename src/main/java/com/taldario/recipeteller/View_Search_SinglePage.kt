/*
 * Shows one page of search results as a vertical list. newInstance stores the page number and the
 * results, encoded with their ADAPTER, in the fragment's arguments. onViewCreated decodes them and
 * hands both to View_Search_SinglePage_Adapter. Because the data travels in the arguments bundle,
 * it is there again when the fragment is recreated. mActivity and mContext are set in onAttach and
 * cleared in onDetach.
 */
package com.taldario.recipeteller

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taldario.recipeteller.repository_structs.SearchResults

class View_Search_SinglePage : Fragment(){

    var mActivity: Activity? = null
    var mContext: Context? = null
    var mNum = 0

    var list:RecyclerView?=null
    var adapter: View_Search_SinglePage_Adapter?=null

    lateinit var data:SearchResults

    companion object {
        fun newInstance(num: Int,data:SearchResults?): View_Search_SinglePage {
            val f = View_Search_SinglePage()
            val args = Bundle()
            args.putInt("num", num)
            if (data!=null)
                // With null data no "data" key is written, so onViewCreated returns early and the
                // list gets no adapter.
                args.putByteArray("data",SearchResults.ADAPTER.encode(data))
            f.arguments = args
            return f
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // mActivity stays null when the host context is not an Activity.
        if (context is Activity) mActivity = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_single_page, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
        mContext = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list = view.findViewById(R.id.list)

        try {

            mNum = arguments?.getInt("num") ?: 0
            // Missing bytes hit the elvis return, and a decode failure goes to the catch. Either
            // way data stays uninitialized and no adapter is attached.
            data = arguments?.getByteArray("data")?.let { SearchResults.ADAPTER.decode(it) } ?: return

        }catch (e:Exception){
            return
        }
        adapter = View_Search_SinglePage_Adapter(requireActivity(), mNum, data)
        // LinearLayoutManager defaults to a vertical list.
        list?.layoutManager = LinearLayoutManager(mContext)
        list?.setHasFixedSize(true)
        list?.adapter = adapter

    }

}
