/*
 * An activity that takes a typed or spoken query, runs it through _Repository.search inside a
 * main-thread coroutine, and shows the result as tabs over a ViewPager2 whose titles come from the
 * result's categories. onCreate looks up the views and wires the listeners and the
 * TabLayoutMediator. search() builds a fresh adapter, detaches the mediator, fills adapter.data,
 * puts the adapter on the pager and reattaches the mediator. It then switches between the pager, a
 * shimmer placeholder and an info panel. The speech launcher is registered during construction,
 * and its result feeds the same search() path as the keyboard and the search button.
 */
package com.taldario.recipeteller

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.TextInputEditText
import com.taldario.common.AdManager_InsideActivity
import com.taldario.common.NativeAdManager
import com.taldario.recipeteller.repository._Repository

import java.util.Locale

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class View_Search : AppCompatActivity() {

    var back : AppCompatImageView? = null
    var toolbar : Toolbar? = null
    var view_pager : ViewPager2? = null
    var tab_layout : TabLayout? = null
    var adapter : View_Search_PageAdapter? = null
    var tabLayoutMediator : TabLayoutMediator? = null
    var mAdManager_InsideActivity: AdManager_InsideActivity? = null
    var search : TextInputEditText? = null
    var ic_cerca_text : ImageButton? = null
    var ic_cerca_voice : ImageButton? = null
    /**
     * View that takes focus in hideSoftKeyboard; its window token is used to close the keyboard.
     */
    var container : RelativeLayout? = null

    /**
     * Info panel shown before any query and after a search with no results or a failed search;
     * tapping it opens the keyboard.
     */
    var infoViewContainer : LinearLayoutCompat? = null
    var infoViewContainerImage : ImageView? = null
    var infoViewContainerLabel : TextView? = null

    var shimmer_view_container : ShimmerFrameLayout? = null

    /**
     * Main dispatcher, so the coroutines in search() may touch views directly; the Job is
     * cancelled in onDestroy.
     */
    val scope = CoroutineScope(Job() + Dispatchers.Main + CoroutineName("Fragment_Category_List_SinglePage"))
    var launchSpeechActivity: ActivityResultLauncher<Intent>
    /**
     * Registered while the object is constructed, because AndroidX only accepts
     * registerForActivityResult before the activity reaches STARTED.
     */
    init {
        launchSpeechActivity = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            try {
                if (result.resultCode == RESULT_OK) {
                    val data = result.data
                    val matches = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    // Only the first match is used, matching EXTRA_MAX_RESULTS of 1; setText also
                    // fires the text watcher, so the icons switch before search() runs.
                    if (matches != null && matches.size > 0) {
                        search!!.setText(matches[0])
                        search()
                    }
                }
            }
            catch (e: java.lang.Exception){
            }
        }
    }

    /**
     * Visibility and animation change together, so a hidden shimmer never keeps animating.
     */
    fun showLoading(show : Boolean){
        if (show){
            shimmer_view_container!!.visibility = View.VISIBLE
            shimmer_view_container!!.startShimmer()
        }else{
            shimmer_view_container!!.visibility = View.GONE
            shimmer_view_container!!.stopShimmer()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_search)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        back = findViewById(R.id.back)
        back?.setOnClickListener {
            finish()
        }
        view_pager = findViewById(R.id.view_pager)
        tab_layout = findViewById(R.id.tab_layout)
        search = findViewById(R.id.search)
        ic_cerca_text = findViewById(R.id.ic_cerca_text)
        ic_cerca_voice = findViewById(R.id.ic_cerca_voice)
        container = findViewById(R.id.main_container)
        // This first adapter has no data, so the mediator's lambda reaches the catch and gives
        // each tab an empty title.
        adapter = View_Search_PageAdapter(this)
        view_pager?.adapter = adapter

        // Titles are read by position from data.categories; a null at any step or an index past
        // the list's end leaves the title as "".
        tabLayoutMediator  = TabLayoutMediator(tab_layout!!,view_pager!!, true) { tab, position ->
            try {
                tab.text = adapter!!.data!!.categories!![position].title
            }
            catch (e: Exception){
                tab.text = ""
            }
        }
        tabLayoutMediator?.attach()

        infoViewContainer = findViewById(R.id.infoViewContainer)
        infoViewContainerImage = findViewById(R.id.infoViewContainerImage)
        infoViewContainerLabel = findViewById(R.id.infoViewContainerLabel)

        shimmer_view_container = findViewById(R.id.shimmer_view_container)

        // Label shown before any query has been run.
        infoViewContainerLabel?.text = getString(R.string.search_all)

        // Every editor action runs search() and consumes the event, whatever the action id.
        search?.setOnEditorActionListener { textView, i, keyEvent ->
            search()
            return@setOnEditorActionListener true
        }

        ic_cerca_voice?.setOnClickListener {
            promptSpeechInput()
        }
        ic_cerca_text?.setOnClickListener {
            search()
        }

        infoViewContainer?.setOnClickListener {
            showSoftKeyboard()
        }
        // Starting state for an empty field: the microphone is shown and the text-search button is
        // hidden.
        toogleIconButton(showSearch = false, showAudio = true)

        search?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    // Typing "a" shows only the search button; deleting back to empty brings the
                    // microphone back.
                    if (s.isNotEmpty()){
                        toogleIconButton(showSearch = true, showAudio = false)
                    }
                    else{
                        toogleIconButton(showSearch = false, showAudio = true)
                    }
                }
                catch (e: Exception){
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        mAdManager_InsideActivity = AdManager_InsideActivity(
            this,
            this,
            findViewById(R.id.container),
            "search"
        )

    }


    /**
     * Asks for free-form recognition in the default locale's language tag with a prompt and at
     * most one result; the answer arrives in the launcher set up in init. Any exception while
     * building or launching the intent is ignored.
     */
    fun promptSpeechInput() {
        try {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt))
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            launchSpeechActivity.launch(intent)
        } catch (e: java.lang.Exception) {
        }
    }

    fun showSoftKeyboard() {
        // Focus comes first because the input method attaches to the focused view.
        search!!.requestFocus()
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(search, 0)
    }

    /**
     * Moving focus to container and clearing it from the field means a later showSoftKeyboard must
     * request focus again.
     */
    fun hideSoftKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(container!!.getWindowToken(), 0)
        container!!.requestFocus()
        try {
            search?.clearFocus()
        }
        catch (e: Exception){
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recaricamento dell'annuncio con nuove configurazioni del dispositivo
        try {
            mAdManager_InsideActivity?.adManager?.reloadAd()
        }
        catch (e: Exception){
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        shimmer_view_container!!.stopShimmer()
        shimmer_view_container!!.visibility = View.GONE
        super.onPause()
    }

    /**
     * Cancelling the scope stops a search coroutine still running, so it cannot touch views after
     * destruction.
     */
    override fun onDestroy() {
        scope.cancel()
        NativeAdManager.Shared.onDestroy()
        super.onDestroy()
    }


    /**
     * With show true, the panel appears only when the result list is empty (search_no_results). A
     * null adapter, data or list throws and gives search_not_available instead. If results exist,
     * the panel keeps its current state.
     */
    fun updateInfoContainer(show : Boolean){
        if (show){
            try {
                if (adapter!!.data!!.data!!.size == 0){
                    infoViewContainer!!.visibility = View.VISIBLE
                    infoViewContainerLabel!!.text = getString(R.string.search_no_results)
                }
            }
            catch (e: Exception){
                infoViewContainer!!.visibility = View.VISIBLE
                infoViewContainerLabel!!.text = getString(R.string.search_not_available)
            }
        }
        else{
            infoViewContainer!!.visibility = View.GONE
        }
    }

    /**
     * The field is replaced at once, even when the query is blank, but the pager keeps showing its
     * old adapter until the assignment below.
     */
    fun search(){
        // Inizializzo l'adapter
        adapter = View_Search_PageAdapter(this)
        scope.launch {
            try {
                // Trimming drops every char up to space, so "  pasta " becomes "pasta"; a query of
                // only blanks returns with no change on screen.
                val search_string = search!!.text.toString().trim { it <= ' ' }
                if (search_string == ""){
                    return@launch
                }
                // Tabs and pager are hidden, the shimmer is shown and the keyboard is closed
                // before the repository call.
                tab_layout!!.visibility = View.GONE
                view_pager!!.visibility = View.GONE
                showLoading(true)
                updateInfoContainer(show = false)
                hideSoftKeyboard()
                try {
                    // Detach the tab mediator before replacing the adapter
                    tabLayoutMediator!!.detach()
                    // Imposto il risultato sull'adapter
                    adapter!!.data = _Repository.search(search_string)
                    showLoading(false)
                    // Set the adapter on the view pager
                    view_pager!!.adapter = adapter
                    // Riattivo il tablayoutmediator
                    tabLayoutMediator!!.attach()
                    // Visibility is decided by data.data, while tab titles come from
                    // data.categories.
                    if (adapter!!.data!!.data!!.size > 0){
                        tab_layout!!.visibility = View.VISIBLE
                        view_pager!!.visibility = View.VISIBLE
                    }
                    else{
                        tab_layout!!.visibility = View.GONE
                        view_pager!!.visibility = View.GONE
                        updateInfoContainer(show = true)
                    }
                }
                catch (e: java.lang.Exception){
                    tab_layout!!.visibility = View.GONE
                    view_pager!!.visibility = View.GONE
                    updateInfoContainer(show = true)
                }

            } catch (e: Exception) {
            }
        }
    }

    /**
     * The two flags are independent, so both buttons can be shown or hidden at once.
     */
    fun toogleIconButton(showSearch : Boolean, showAudio : Boolean){
        if (showSearch){
            ic_cerca_text!!.visibility = View.VISIBLE
        }
        else{
            ic_cerca_text!!.visibility = View.GONE
        }

        if (showAudio){
            ic_cerca_voice!!.visibility = View.VISIBLE
        }
        else{
            ic_cerca_voice!!.visibility = View.GONE
        }
    }


}
