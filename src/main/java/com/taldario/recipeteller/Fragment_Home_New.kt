/*
 * Builds and runs the recipe home screen: a RecyclerView fed by a fixed header, a search row, an
 * extraCat row that starts hidden, a breakfast section and one row per main category. After the
 * list is built, ReloadData fetches home news and the extraCat configuration in parallel. It then
 * refills the shared news list, resets the header gallery and shows or hides the extraCat row.
 * When the view is created the fragment also sets up ads and the rating dialog, then starts the
 * notification-permission flow; each branch of that flow leads to the GDPR check, which runs at
 * most once per instance. All coroutines run on a main-thread scope that is cancelled in
 * onDestroy.
 */
package com.taldario.recipeteller

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.taldario.common.AdManager_InsideActivity
import com.taldario.common.ApiCommon
import com.taldario.common.AppCommon
import com.taldario.common.CommonData
import com.taldario.common.GDPRChecker
import com.taldario.common.RatingDialog
import com.taldario.recipeteller.appstart.NetworkManager
import com.taldario.recipeteller.repository_structs.GalleryNews
import com.taldario.structs.ExtraCat
import com.taldario.structs.HomeStruct
import com.taldario.structs.mainCategories
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json

class Fragment_Home_New : Fragment(R.layout.fragment_home_new2) {

    /**
     * Built on a plain Job rather than a SupervisorJob, so an uncaught exception in any launched
     * coroutine cancels the whole scope and every sibling. The scope lives until onDestroy, not
     * just for the view's lifetime.
     */
    val scope = CoroutineScope(Job() + Dispatchers.Main + CoroutineName("Fragment_Home_New"))

    /**
     * Guards against registering the isPremium observer more than once, even though several
     * permission branches and onResume can each call GDPRCheckerAsker.
     */
    private var GDPRCheckerAsker = false
    /**
     * Guards the GDPR check itself, so it runs once even if isPremium emits many non-null values.
     */
    private var GDPRCheckerAskerDone = false
    /**
     * Read only by the scroll listener: when it is true, the next scroll rebuilds the gallery
     * adapter on the attached header and clears the flag.
     */
    var forceGalleryRedraw = false

    var mAdManager_InsideActivity: AdManager_InsideActivity? = null

    private var mAdapter: Fragment_Home_New_ListAdapter? = null
    private var listview: RecyclerView? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    /**
     * Set just before the rationale screen is started, so that onResume can continue the consent
     * check once the user comes back.
     */
    private var showRationalePopup: Boolean = false


    // Answer Callback Notification
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            scope.launch {
                // The grant result is stored in a coroutine, while GDPRCheckerAsker below is
                // called at once without waiting for it.
                PushNotificationApi.Shared.storeStatus(requireContext(), isGranted)
                PushNotificationApi.Shared.currentGrantStatus(requireContext())
            }

            GDPRCheckerAsker()
        }

    /**
     * Passed by reference to the adapter, so the rows are changed in place and the adapter sees
     * each change without being replaced.
     */
    var list: MutableList<HomeStruct> = mutableListOf()
    /**
     * Shared with the adapter in the same way; ReloadData clears and refills this instance instead
     * of assigning a new list.
     */
    var lastnews : ArrayList<GalleryNews> = ArrayList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listview = view.findViewById(R.id.listview)
        initialize_app()

        scope.launch {
            // Launched on Dispatchers.Main, so the ad manager and rating dialog are set up on a
            // later main-loop turn, after onViewCreated has returned.
            mAdManager_InsideActivity = AdManager_InsideActivity(requireActivity(), viewLifecycleOwner, view, "home")
            RateMe()
        }

        askNotificationPermission()
    }

    override fun onResume() {
        super.onResume()
        // Back from the rationale screen: continue with the consent check
        if (showRationalePopup) {
            showRationalePopup = false
            GDPRCheckerAsker()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            // Each configuration change reloads the ad; any exception from the reload is
            // swallowed.
            mAdManager_InsideActivity?.let {
                it.adManager?.reloadAd()
            }
        } catch (_: Exception) {
        }
    }

    fun initialize_app() {
        // The header must stay at position 0; the scroll listener and ReloadData look for the
        // gallery in the first child. A view created again starts from an empty list.
        list.clear()
        list.add(HomeStruct("header"))
        list.add(HomeStruct("cerca", "Cerca", "cerca_icon.png", "cerca"))
        list.add(HomeStruct("extraCat", "extraCat", "", "extraCat", false))

        // An empty remote value falls back to the built-in Italian title.
        val breakfastTitle = FirebaseRemoteConfig.getInstance().getString("sectionBreakfastTitle")
        list.add(
            HomeStruct(
                "breakfast",
                if (breakfastTitle == "") "Colazioni e merende" else breakfastTitle,
                "breakfast.png",
                "section",
                true
            )
        )

        for (category in mainCategories.data) {
            list.add(HomeStruct(category.rif, category.title, category.image, "row"))
        }

        mAdapter = Fragment_Home_New_ListAdapter(requireActivity(), requireContext(), list, lastnews)
        // The adapter is not attached yet, so visibility is only written into the list without
        // notifying. This call also copies the adapter's current extraCat into _AppData.
        extraCatRefreshed(false)

        listview?.setHasFixedSize(true)
        mLayoutManager = LinearLayoutManager(requireContext())
        listview?.layoutManager = mLayoutManager
        listview?.adapter = mAdapter

        // The not-null assertion throws if the layout has no view with the id listview.
        listview!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Child 0 is the first attached row, which is the header only while the header is
                // on screen. Once another row is first, the three lookups return null and the
                // block is skipped.
                mLayoutManager?.getChildAt(0)?.let { header ->
                    val pager = header.findViewById<ViewPager>(R.id.pager)
                    val headerTitle = header.findViewById<TextView>(R.id.header_title)
                    val indicatorView = mLayoutManager?.getChildAt(0)!!.findViewById<LinearLayout>(R.id.indicatorView)
                    if (pager != null && headerTitle != null && indicatorView != null) {
                        if (forceGalleryRedraw) {
                            forceGalleryRedraw = false
                            mAdapter?.ResetGAdapter(pager, headerTitle, indicatorView)
                        }
                        // Parallax effect on the header gallery
                        val offset = (listview!!.computeVerticalScrollOffset() * 0.3).toInt()
                        // Example: a scroll offset of 400 gives 120, so the pager moves by 120 px.
                        // From an offset of 667 on, the result is 200 or more, and the pager stays
                        // at its last value below 200.
                        if (offset < 200) {
                            pager.translationY = offset.toFloat()
                        }
                    }
                }
            }
        })

        ReloadData()
    }

    fun ReloadData() {
        scope.launch {
            // Both requests run at the same time; getExtraCatData moves itself to Dispatchers.IO,
            // and awaitAll waits for both before any views are touched.
            val deferreds = listOf(
                async { ApiCommon.Shared.getHomeNews(requireContext()) },
                async { getExtraCatData() }
            )
            val results = deferreds.awaitAll()

            lastnews.clear()
            (results[0] as? List<*>)?.let { news ->
                for (item in news) {
                    if (item is GalleryNews) {
                        lastnews.add(item)
                    }
                }
            }

            var galleryReset = false
            // If the header is attached, its gallery is rebuilt directly. Otherwise the gallery
            // adapter is only notified below.
            mLayoutManager?.getChildAt(0)?.let { header ->
                val pager = header.findViewById<ViewPager>(R.id.pager)
                val headerTitle = header.findViewById<TextView>(R.id.header_title)
                val indicatorView = header.findViewById<LinearLayout>(R.id.indicatorView)
                if (pager != null && headerTitle != null && indicatorView != null) {
                    mAdapter?.ResetGAdapter(pager, headerTitle, indicatorView)
                    galleryReset = true
                }
            }

            (results[1] as? ExtraCat)?.let { extraCat ->
                mAdapter?.extraCat = extraCat
                extraCatRefreshed()
            }

            if (!galleryReset) {
                mAdapter?.gAdapter?.notifyDataSetChanged()
            }
        }
    }

    suspend fun getExtraCatData(): ExtraCat? = withContext(Dispatchers.IO) {
        // The request and the caching of the result must finish within 1500 ms; network and parse
        // errors inside become null.
        suspend fun process(): ExtraCat? = withTimeout(1500L) {
            try {
                val extraCat = NetworkManager.Shared.ktorClient
                    .get("https://cdn-recipes.example/v2/s3-data/app.configuration/ricette/common/config.js")
                    .body<ExtraCat>()
                // The fetched config is saved as JSON under the key "extraCat" before it is
                // returned.
                AppCommon.Utility.storePreferences(
                    requireContext(),
                    "extraCat",
                    Json.encodeToString(ExtraCat.serializer(), extraCat)
                )
                extraCat
            } catch (e: Exception) {
                null
            }
        }

        // withTimeout raises a TimeoutCancellationException when the limit passes; this outer
        // catch turns that exception into null as well.
        try {
            process()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Finds the first row whose trimmed rif is "extraCat" and sets its visibility from the
     * adapter's extraCat flag, which is false when no extraCat is loaded. It notifies only when
     * the value changes and refresh is true. Example: the row is hidden and the data says true, so
     * row 2 becomes visible and notifyItemChanged(2) fires.
     */
    private fun extraCatRefreshed(refresh: Boolean = true) {
        _AppData.instance?.extraCat = mAdapter?.extraCat

        var extraCatVisible = false
        for (i in 0 until list.size) {
            if (list[i].rif.trim() == "extraCat") {
                mAdapter?.extraCat?.let {
                    extraCatVisible = it.extraCat
                }
                if (list[i].isVisible != extraCatVisible) {
                    list[i].isVisible = extraCatVisible
                    if (refresh) {
                        mAdapter?.notifyItemChanged(i)
                    }
                }
                return
            }
        }
    }

    private fun GDPRCheckerAsker() {
        if (!GDPRCheckerAsker) {
            GDPRCheckerAsker = true
            // Observes through viewLifecycleOwner, so the first call must come while the view
            // exists. Null emissions are ignored until the premium status is known.
            CommonData.getInstance().isPremium.observe(viewLifecycleOwner) {
                if (it != null && !GDPRCheckerAskerDone) {
                    GDPRCheckerAskerDone = true
                    GDPRChecker.Shared.gdprCheck(requireActivity(), requireContext())
                }
            }
        }
    }


    private fun askNotificationPermission() {

        // Before Android 13 there is no runtime notification permission, so only the consent check
        // runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // permission already granted
            if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                scope.launch {
                    PushNotificationApi.Shared.storeType(requireContext(), "granted")
                    PushNotificationApi.Shared.currentGrantStatus(requireContext())
                }
                GDPRCheckerAsker()

            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                scope.launch {
                    PushNotificationApi.Shared.storeStatus(requireContext(), false)
                    PushNotificationApi.Shared.storeType(requireContext(), "rationale")
                    PushNotificationApi.Shared.currentGrantStatus(requireContext())

                    // Only the first emission of each cached flow is used, so the values are read
                    // once per call.
                    val config = PushNotificationApi.Shared.getConfigCache(requireContext()).first()
                    if (!config.showRationalePopup) {
                        GDPRCheckerAsker()
                        return@launch
                    }

                    val sessionStep = PushNotificationApi.Shared.getSessionStep(requireContext()).first()
                    var session = PushNotificationApi.Shared.getSession(requireContext()).first()

                    // Example with the skip list [0, 3]. On step 0, a read count of 0 shows the
                    // screen, and a count of 1 exceeds 0, so the count restarts, the step moves to
                    // 1 and the screen shows again. On step 1, counts 1 to 3 go straight to the
                    // GDPR check and a count of 4 restarts the cycle. Past the end of the list,
                    // getOrNull gives null and only the GDPR check runs.
                    config.showRationalePopupAgainAfterSkipDays.getOrNull(sessionStep)?.let { skipDays ->
                        // Enough sessions skipped: start over and move to the next step
                        if (session > skipDays) {
                            session = 0
                            PushNotificationApi.Shared.clearSession(requireContext())
                            PushNotificationApi.Shared.incrementSessionStep(requireContext())
                        }

                        // When the screen is shown, the GDPR check is put off until onResume sees
                        // showRationalePopup.
                        if (session == 0) {
                            showRationalePopup = true
                            val intent = Intent(context, PushNotificationInfo::class.java)
                            val bundle = Bundle()
                            bundle.putString("from", "rationale")
                            intent.putExtras(bundle)
                            startActivity(intent)
                        } else {
                            GDPRCheckerAsker()
                        }

                        // The count goes up on every pass that finds a step, including the pass
                        // that shows the screen.
                        PushNotificationApi.Shared.incrementSession(requireContext())
                    } ?: GDPRCheckerAsker()
                }

            } else {
                scope.launch {
                    PushNotificationApi.Shared.storeStatus(requireContext(), false)
                    PushNotificationApi.Shared.storeType(requireContext(), "to_ask")
                    PushNotificationApi.Shared.currentGrantStatus(requireContext())
                }
                // The launcher callback stores the answer and then calls GDPRCheckerAsker.
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            GDPRCheckerAsker()
        }

        // Reports the grant status once more after whichever branch ran, including on versions
        // before Android 13.
        scope.launch {
            PushNotificationApi.Shared.currentGrantStatus(requireContext())
        }
    }

    private fun RateMe() {
        try {
            // Any exception from building or showing the dialog is swallowed, and so is a failed
            // cast of the application to SubApp. Feedback submission sends the text and shows an
            // alert, with its own errors swallowed too.
            RatingDialog.Builder(requireContext())
                .session(3)
                .threshold(3f)
                .title(getString(R.string.rate_esperienza_text))
                .positiveButtonText(getString(R.string.rate_not_now))
                .negativeButtonText(getString(R.string.rate_never))
                .formTitle(getString(R.string.rate_feedback))
                .formHint(getString(R.string.rate_improve))
                .formSubmitText(getString(R.string.rate_submit))
                .formCancelText(getString(R.string.rate_cancel))
                .onRatingBarFormSumbit { feedback ->
                    try {
                        _ApiV2.sendFeedback(requireContext(), feedback)
                        _ApiV2.PopupAlert(requireContext())
                    } catch (_: Exception) {
                    }
                }
                .build().ShowRatingDialog(requireActivity().application as SubApp)
        } catch (_: Exception) {
        }
    }

    override fun onDestroy() {
        // Cancelling here stops any pending reload, ad setup or permission bookkeeping; after this
        // the scope starts no new work.
        scope.cancel()
        super.onDestroy()
    }

}
