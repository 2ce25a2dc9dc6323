/*
 * Shows one recipe's detail rows in a RecyclerView and runs a hands-free reading mode in which
 * front-camera frames act as a "next step" gesture. onCreate wires the views, reads the recipe
 * reference and neighbour list from the Intent and launches the data request; get_data later
 * merges related-recipe responses into detail. When reading starts, InitializeCamera opens the
 * front camera, and each preview frame goes to a DetectionThread that runs the motion detector and
 * posts "next" on EventBus. onMessageEvent receives it on the main thread, debounces it and
 * advances lettura. The camera, surface, detector and processing flag sit in the companion, so
 * every instance shares them; the lifecycle callbacks and the stop handlers release the camera.
 */
package com.taldario.recipeteller

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.hardware.Camera
import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import com.taldario.common.AdManager_InsideActivity
import com.taldario.common.Interstitial
import com.taldario.common.NativeAdManager
import com.taldario.recipeteller.appstart.NetworkManager
import com.taldario.recipeteller.motion.IMotionDetection
import com.taldario.recipeteller.motion.RgbMotionDetection
import com.taldario.recipeteller.motion.data.GlobalData
import com.taldario.recipeteller.motion.data.Preferences
import com.taldario.recipeteller.motion.image.ImageProcessing
import com.taldario.structs.DataMessageStructList
import com.taldario.structs.OtherStruct
import com.taldario.structs.RecipeDetailStruct
import com.taldario.utilities.DataRequest
import com.taldario.utilities.DbManagev2
import com.taldario.utilities.dataRequestProtocol

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.FormBody
import okhttp3.Request

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Besides being the screen, the activity implements dataRequestProtocol, so responses from
 * DataRequest calls arrive through get_data.
 */
class DetailView : AppCompatActivity() , dataRequestProtocol {

    /**
     * Reading-mode controller, created near the end of onCreate. Most methods dereference it with
     * !!, so they must not run before onCreate has finished.
     */
    private var lettura: DetailViewLettura? = null;
    /**
     * These members live in the companion, so they are shared by every DetailView instance rather
     * than held per activity. onDestroy clears the surface references, and the pause, stop and
     * destroy paths release the camera.
     */
    companion object {
        private var preview: SurfaceView? = null;
        private var previewHolder: SurfaceHolder? = null;
        private var camera: Camera? = null;
        private var detector: IMotionDetection? = null;
        private var inPreview = false;
        /**
         * Gate that lets at most one DetectionThread run detection at a time. A thread that fails
         * to flip it from false to true exits at once, so frames that arrive while a detection is
         * still running are dropped.
         */
        private val processing: AtomicBoolean = AtomicBoolean(false);

        // Picks the smallest supported preview size
        private fun getBestPreviewSize (
            width: Int,
            height: Int,
            p: Camera.Parameters): Camera.Size? {
            var result: Camera.Size? = null

            // Keeps the size with the strictly smallest area, and on a tie the earlier size stays.
            // For example, 640x480 (307200), 320x240 (76800) and 176x144 (25344) give 176x144. An
            // empty list returns null, and the callers then leave the preview size unchanged.
            for (size in p.supportedPreviewSizes) {
                if (result != null) {
                    val resultArea = result.width * result.height;
                    val newArea = size.width * size.height;
                    if (newArea >= resultArea)
                    {
                        continue;
                    }
                }
                result = size;
            }
            return result;
        }
        /**
         * InitializeCamera refuses to start unless this hardware feature is reported.
         */
        fun checkCameraFront(context: Context): Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        }

        fun getCamera(): Camera? {
            return camera;
        }

        fun setCamera(camera: Camera?) {
            Companion.camera = camera;
        }
        fun getInPreview(): Boolean {
            return inPreview;
        }

        fun setInPreview(inPreview: Boolean) {
            Companion.inPreview = inPreview;
        }

    }
    /**
     * Request code for the camera permission dialog. onRequestPermissionsResult matches against
     * this field, so changing it through the setter also changes which result is recognised.
     */
    private var MY_PERMISSIONS_REQUEST_CAMERA: Int = 2000;

    @JvmField
    var adapter: DetailViewAdapter? = null; //the adapter
    private var p_image: ImageView? = null;
    private var popup_image: RelativeLayout? = null;
    private var listview: RecyclerView? = null; //the listview
    private var manager: LinearLayoutManager? = null;
    /**
     * True once InitializeCamera has accepted a start. It blocks a second start, and it tells
     * onPause and onResume whether to release and reopen the camera. Only UnlockLetturaModality
     * sets it back to false.
     */
    private var ReadOn = false;
    /**
     * CurrentStepSelected is -1 when nothing is selected. rif identifies the recipe on screen; it
     * is compared after trimming and sent with requests.
     */
    private var showHelp = true; @JvmField var CurrentStepSelected = -1;
    private var showShare = false; @JvmField var rif = "";
    private var showLike = false; private var main: DetailView? = null;
    private var showUnLike = false;
    private var toolbar: Toolbar? = null;
    private var db: DbManagev2? = null;
    /**
     * onResume dereferences NotePressed with !! inside a try, so a null value means no note
     * refresh; only true triggers GetUserNote.
     */
    private var height_s: Int = 0; @JvmField var NotePressed : Boolean? = null;
    private var width_s: Int = 0; @JvmField var Helpchild : View? = null;

    /**
     * Runs for every preview frame. A frame is skipped when GlobalData says the phone itself is
     * moving, so shaking the device does not count as a gesture. Otherwise a new thread is started
     * per frame, and the processing flag drops all but one of them.
     */
    private val previewCallback = Camera.PreviewCallback { data, cam ->
        if (data == null) return@PreviewCallback;
        val size = cam.parameters.previewSize ?: return@PreviewCallback;

        if (!GlobalData.isPhoneInMotion()) {
            val processingThread = DetectionThread(
                main, data, size.width, size.height);
            processingThread.start();
        }
    }
    @JvmField
    var readInProgress = false;
    // -----------------------------------------------------------------------------------
    // ANIMATIONS
    // -----------------------------------------------------------------------------------
    fun ZoomImage(imageUrl: String?) {
        try {
            if (main != null) {
                popup_image!!.visibility = View.GONE;

                val loader = Coil.imageLoader(p_image!!.context);
                val request = ImageRequest.Builder(p_image!!.context)
                    .data(imageUrl)
                    .target(ZoomImageTarget(this,
                        this.popup_image!!)
                    )
                    .build()

                loader.enqueue(request);
            }
        }
        catch (e: Exception)
        {}
    }
    /**
     * Plays a circular reveal in reverse, from a radius equal to the view's width down to 0, over
     * 200 ms. For a popup spanning 0..1080 horizontally the centre x is 540 and the radius shrinks
     * from 1080. What happens when the animation ends is left to ZoomImageHideListener.
     */
    fun ZoomImageHide()
    {
        val myView = popup_image!!;

        val cx: Int = (myView.left + myView.right) / 2;
        val cy: Int = (myView.top + myView.bottom) / 2;
        val initialRadius: Int = myView.width
        val anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, initialRadius.toFloat(), 0f)

        anim.duration = 200
        anim.addListener(ZoomImageHideListener(myView,
        this))
        anim.start()
    }
    // -----------------------------------------------------------------------------------
    // LOADING MANAGER
    // -----------------------------------------------------------------------------------
    fun showLoadingElement()
    {
        // Both loading helpers only toggle the visibility of the loading_panel overlay, so they
        // must be called on the main thread after setContentView.
        val layout = findViewById<RelativeLayout>(R.id.loading_panel);
        layout.visibility = View.VISIBLE;
    }
    fun hideLoadingElement()
    {
        val layout = findViewById<RelativeLayout>(R.id.loading_panel);
        layout.visibility = View.GONE;
    }

    /**
     * Finds the index of the current recipe in the neighbour list by comparing trimmed rif values.
     * For example, with rifs [" a1", "b2 "] and rif "b2" the result is 1. It returns 0 when there
     * is no match, when the list is null (the NullPointerException is caught) or on any other
     * error, so 0 is also the "not found" answer.
     */
    fun getCurrentPosition()
    : Int {
        try {
            for (a in 0 until (data_as_list!!.size))
            {
                val s = data_as_list!![a].rif.trim { it <= ' ' };

                if (s == rif.trim { it <= ' ' })
                {
                    return a;
                }
            }
        }
        catch (e: java.lang.Exception)
        {
        }
        return 0;
    }
    // -----------------------------------------------------------------------------------
    // STARTERS
    // -----------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters here: the layout must be set before any findViewById call, and main is
        // assigned before the listeners and callbacks that use it. The launch inside RequestData
        // goes through Dispatchers.Main, which posts the work, so the request body begins only
        // after onCreate returns and lettura exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_view);

        val adlayout = findViewById<RelativeLayout>(R.id.main_container_All);
        // The ad manager gets the root container and a screen label; onConfigurationChanged later
        // asks it to reload.
        mAdManager_InsideActivity = AdManager_InsideActivity(
            this,
            this,
            adlayout,
            "DetailView"
        );

        // Links
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        this.title = "";
        api = _Api(this);
        db = DbManagev2(this);

        popup_image = findViewById(R.id.popup_image);
        p_image = findViewById(R.id.p_image);

        listview = this.findViewById(R.id.listview);
        adapter = DetailViewAdapter(this);
        listview!!.setHasFixedSize(true);
        listview!!.adapter = adapter;
        manager = LinearLayoutManager(this);
        listview!!.layoutManager = manager;

        main = this;
        
        // Adding switcher
        val textSwitcher = findViewById<View>(R.id.current_step_text) as TextSwitcher
        textSwitcher.setFactory(mFactory)
        val fadeIn: Animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
        val fadeOut: Animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)
        textSwitcher.inAnimation = fadeIn;
        textSwitcher.outAnimation = fadeOut;
        
        try {
            var extras: Bundle? = intent.extras;
            // May be null when the Intent has no such extra. getNextItem, getPrevItem and
            // getCurrentPosition all tolerate that.
            data_as_list = intent.getParcelableArrayListExtra<DataMessageStructList>("data_as_list");
            // Calling toString on a null String? gives the text "null", so a missing extra leaves
            // rif as that four-letter word, never as null.
            rif = extras?.getString("rif").toString();

            // On recreation the saved rif replaces the Intent value whenever the Intent value is
            // non-blank. The saved value defaults to empty when the key is absent.
            if (savedInstanceState != null) {
                val savedRif = savedInstanceState.getString("rif", "");
                if (rif.trim { it <= ' ' } != "") {
                    rif = savedRif;
                }
            }
            RequestData()
        } catch (ignored: Exception) {
        }

        // The surface callback is registered now, so a camera that is opened later gets attached
        // as soon as the surface exists.
        preview = findViewById<View>(R.id.preview) as SurfaceView
        previewHolder = preview!!.getHolder()
        previewHolder?.addCallback(surfaceCallback)

        lettura = DetailViewLettura(this);

        initialize_views();
        LoadIntConsense();
    }
    /**
     * The factory builds each TextView for the step TextSwitcher: white, 15sp, centred
     * horizontally and at most two lines. As a property initializer it runs when the activity is
     * constructed, so it is ready before onCreate uses it.
     */
    private val mFactory = ViewSwitcher.ViewFactory {
        val t = TextView(applicationContext);
        t.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP;
        t.setTextColor(Color.WHITE);
        t.textSize = 15F;
        t.maxLines = 2;
        t
    }

    // -----------------------------------------------------------------------------------
    // INTERNAL FUNCTIONS
    // -----------------------------------------------------------------------------------
    fun RequestData()
    {
        // The work runs on the activity's own scope, which onDestroy cancels, so a request still
        // in progress stops with the activity.
        scope.launch { DetailViewRequestData(this@DetailView).requestData() };
    }
    /**
     * Stamping LastChange makes onMessageEvent ignore motion events for the next 2 seconds, so a
     * manual selection is not overridden at once by a gesture.
     */
    fun SelectCurrent()
    {
        // Save new update time
        lettura!!.LastChange = System.currentTimeMillis();
        this.ClearAllSelected();
    }
    /**
     * With no active step (-1) it offers the first-time help and selects row 1. Otherwise it
     * selects the first "passi_row" row whose value parses to current_step. For example, rows
     * [title, ingredients, passi_row "1", passi_row "2"] with step 2 select index 3. A non-numeric
     * row value makes toInt throw out of this method. If nothing matches, the previous selection
     * stays.
     */
    fun ClearAllSelected() {
        if (lettura!!.current_step == -1) {
            LoadHelpFirstTime(false);
            CurrentStepSelected = 1;
            main!!.manager!!.scrollToPosition(CurrentStepSelected);
        }
        else
        {
            for (a in 0 until (main!!.detail!!.list.size))
            {

                val type: String = main!!.detail!!.list[a].type.trim { it <= ' ' };
                if (type == "passi_row")
                {
                    if (main!!.detail!!.list[a].value
                            .toInt() == lettura!!.current_step)
                    {
                        CurrentStepSelected = a;
                        manager!!.scrollToPosition(CurrentStepSelected);
                        break;
                    }
                }
            }
        }
        main!!.adapter!!.notifyDataSetChanged();
    }
    fun checkPermissionForCamera(): Boolean {
        // Returns true only when the permission is already granted. Otherwise it starts the
        // asynchronous system request and returns false at once; the answer later reaches
        // onRequestPermissionsResult, which retries InitializeCamera.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true;
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.CAMERA
                ), MY_PERMISSIONS_REQUEST_CAMERA
            )
            return false;
        }
    }
    /**
     * Starts only when there is a front camera, reading mode is not already on and the permission
     * is granted. ReadOn is set before the camera opens, so later calls return early even if
     * opening throws. All exceptions are swallowed.
     */
    fun InitializeCamera() {
        try {
            if (checkCameraFront(this) &&
                !ReadOn &&
                checkPermissionForCamera()
            ) {
                detector = RgbMotionDetection()
                ReadOn = true
                if (previewHolder != null) {
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);

                    // Start Surface
                    previewHolder!!.addCallback(surfaceCallback);

                    try {
                        camera?.setPreviewDisplay(previewHolder);
                        camera?.setPreviewCallback(previewCallback);
                    } catch (t: Throwable) {  // The Throwable parameter isn't used.
                    }

                    val parameters = camera?.parameters;
                    // width_s and height_s come from the last surfaceChanged call and stay 0
                    // before it. The camera parameters are read with !!, so a failed open ends up
                    // in the outer catch.
                    val size = getBestPreviewSize(width_s, height_s, parameters!!);
                    if (size != null) {
                        parameters.setPreviewSize(size.width, size.height)
                    }

                    camera?.parameters = parameters
                    camera?.startPreview()
                    inPreview = true
                }
            }
        } catch (ignored: java.lang.Exception) {}
    }

    /**
     * surfaceCreated attaches a camera that was opened before the surface existed; if the camera
     * is null the exception is swallowed. surfaceChanged records the surface size and, when a
     * camera is open, re-applies the smallest preview size and restarts the preview.
     */
    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceDestroyed(holder: SurfaceHolder) {
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            try {
                camera!!.setPreviewDisplay(previewHolder);
                camera!!.setPreviewCallback(previewCallback);
            }
            catch (t: Throwable) {  // The Throwable parameter isn't used.
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            width_s = width;
            height_s = height;

            if (camera != null)
            {
                val parameters = camera!!.parameters;
                val size = getBestPreviewSize(width, height, parameters);
                if (size != null) {
                    parameters.setPreviewSize(size.width, size.height)
                }

                camera!!.parameters = parameters;
                camera!!.startPreview();
                inPreview = true;
            }
        }
    }

    // -----------------------------------------------------------------------------------
    // ACTIONS
    // -----------------------------------------------------------------------------------
    fun ReadNow() {
        val readLayout = findViewById<RelativeLayout>(R.id.layout_audio_bar);
        val readLayoutUnderAll = findViewById<LinearLayout>(R.id.layout_under_all);

        if (detail != null && adapter != null) {
            readInProgress = true;
            readLayout.visibility = View.VISIBLE;
            readLayout.keepScreenOn = true;
            readLayoutUnderAll.visibility = View.VISIBLE;

            try {
                detail!!.num_persone_as_int = (detail!!.num_persone.toInt());
            } catch (ignored: Exception) { }

            adapter!!.notifyDataSetChanged();
            lettura!!.initialize();
        }
    }
    /**
     * Tears down reading mode: it stops audio, hides the step text and bars, and lets the screen
     * sleep. ClearAllSelected runs while current_step still holds the last step, so the list
     * scrolls to it. Unlike onStopClick, it leaves readInProgress and CurrentStepSelected as they
     * are.
     */
    fun InterfaceStop()
    {
        val readLayout = findViewById<RelativeLayout>(R.id.layout_audio_bar);
        val readLayoutUnderAll = findViewById<LinearLayout>(R.id.layout_under_all);

        val currentStepTextLayout = findViewById<RelativeLayout>(R.id.current_step_container);
        val currentStepTextSwitcher = findViewById<TextSwitcher>(R.id.current_step_text);
        try {
            mediaPlayer!!.stop();
        }
        catch (e: Exception)
        {}
        currentStepTextLayout.visibility = View.GONE;
        currentStepTextSwitcher.setText("");
        readLayout.keepScreenOn = false;
        if (readLayout.visibility == View.VISIBLE)
        {
            readLayout.visibility = View.GONE;
            readLayoutUnderAll.visibility = View.GONE;
        }
        ClearAllSelected();
        try {
            if (camera != null) {
                // The frame callback is cleared before stopPreview and release, so previewCallback
                // is never invoked with a released camera. The same order is repeated in
                // onStopClick, GoTo, onPause and onDestroy.
                camera!!.setPreviewCallback(null);
                if (inPreview) {
                    camera!!.stopPreview()
                }
                inPreview = false;
                camera!!.release();
                camera = null;
            }
        }
        catch (e: Exception)
        {}
        lettura!!.current_step = -1;
        UnlockLetturaModality();
        lettura!!.current_step = -1;
        adapter!!.notifyDataSetChanged()
    }

    // Lock Phone Orientation during reading
    fun LockLetturaModality()
    {
        // The sensor variants still allow the 180-degree flip within the current orientation, but
        // they stop a switch between portrait and landscape.
        requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        };
    }
    // Unlock Phone autorotation after reading
    fun UnlockLetturaModality()
    {
        // Clearing ReadOn is what allows InitializeCamera to start again later. The media stop is
        // wrapped because MediaPlayer.stop throws IllegalStateException in some player states.
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        ReadOn = false;

        try {
            mediaPlayer!!.stop();
        }
        catch (e: Exception) {
        }
    }
    // Click handlers of the reading bar
    fun onPlayClick(v: View)
    {
        // Bound to the "ripeti" button in initialize_views; it replays the current step after a
        // short zoom feedback animation.
        val animation = AnimationUtils.loadAnimation(v.context, R.anim.zoom_anim);
        v.startAnimation(animation);
        lettura!!.PlayCurrent();
    }
    /**
     * This is the exit button's full reset: stop audio, hide the bars, release the camera, unlock
     * rotation, and clear current_step, the row selection and readInProgress. The adapter then
     * redraws without any highlight.
     */
    fun onStopClick(v: View)
    {
        try {
            mediaPlayer!!.stop();
        }
        catch (e: Exception)
        {}
        val readLayout = findViewById<RelativeLayout>(R.id.layout_audio_bar);
        val readLayoutUnderAll = findViewById<LinearLayout>(R.id.layout_under_all);

        val currentStepTextLayout = findViewById<RelativeLayout>(R.id.current_step_container);
        val currentStepTextSwitcher = findViewById<TextSwitcher>(R.id.current_step_text);

        readLayout.visibility = View.VISIBLE;

        currentStepTextLayout.visibility = View.GONE;
        currentStepTextSwitcher.setText("");
        readLayout.keepScreenOn = false;
        readLayout.visibility = View.GONE;
        readLayoutUnderAll.visibility = View.GONE;

        try {
            if (camera != null) {
                camera!!.setPreviewCallback(null);
                if (inPreview) {
                    camera!!.stopPreview();                }
                inPreview = false;
                camera!!.release();
                camera = null;
            }
        }
        catch (e: Exception)
        {}
        UnlockLetturaModality();
        lettura!!.current_step = -1;
        CurrentStepSelected = -1;
        readInProgress = false;
        adapter!!.notifyDataSetChanged();
    }
    fun onNextStepClick(v: View)
    {
        val animation = AnimationUtils.loadAnimation(v.context, R.anim.zoom_anim);
        v.startAnimation(animation);
        lettura!!.NextStep();
    }
    fun onPrevStepClick(v: View)
    {
        val animation = AnimationUtils.loadAnimation(v.context, R.anim.zoom_anim);
        v.startAnimation(animation);
        lettura!!.PrevStep();
    }

    /**
     * Helpchild doubles as a guard, so only one overlay can be on screen. Unless forced, the
     * overlay appears once, controlled by the "FirstTimeDetail" flag in this activity's private
     * preferences, and the flag is written after the overlay is added. The overlay is removed by a
     * tap (onHelpFirstTimeClick) or by the next accepted motion event.
     */
    fun LoadHelpFirstTime(force_open: Boolean)
    {
        // Don't load again if is already in loading
        if (Helpchild != null) return;

        val settings = getPreferences(MODE_PRIVATE);

        // Don't load if is already shown
        if (!force_open) {
            if (settings.getBoolean("FirstTimeDetail", false)) return;
        }

        try {
            if (main != null) {
                val helpView =
                    layoutInflater.inflate(R.layout.layout_help, null);
                val main_container = main!!.findViewById<RelativeLayout>(R.id.main_container);
                Helpchild = helpView;
                // Both sizes are MATCH_PARENT, so the overlay covers the whole container
                // and its click listener catches every tap.
                main_container.addView(helpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Helpchild!!.isClickable = true;
                Helpchild!!.setOnClickListener { v -> onHelpFirstTimeClick(v) };

                // Save as already saw
                val editor = settings.edit();
                editor.putBoolean("FirstTimeDetail", true);
                editor.apply();
            }
        } catch (e: Exception)
        {
        }
    }
    /**
     * Same overlay as LoadHelpFirstTime, but it also stops audio and closes through onHelpClick.
     * The menu calls it with force_open true, which skips the preference check but still does
     * nothing while an overlay is showing.
     */
    fun LoadHelp(force_open: Boolean)
    {
        // Don't load again if is already in loading
        if (Helpchild != null) return;

        val settings = getPreferences(MODE_PRIVATE);

        // Don't load if is already shown
        if (!force_open) {
            if (settings.getBoolean("FirstTimeDetail", false)) return;
        }

        // Stop music in all case
        try {
            mediaPlayer!!.stop();
        } catch (e: Exception) { }
        try {
            if (main != null)
            {
                val helpView = layoutInflater.inflate(R.layout.layout_help, null);
                val main_container = main!!.findViewById<RelativeLayout>(R.id.main_container);
                Helpchild = helpView;
                main_container.addView(helpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Helpchild!!.isClickable = true;
                Helpchild!!.setOnClickListener { v -> onHelpClick(v) };

                // Save as already saw
                val editor = settings.edit();
                editor.putBoolean("FirstTimeDetail", true);
                editor.apply();
            }
        }
        catch (e: Exception)
        {
        }
    }
    fun LoadIntConsense()
    {}
    // -----------------------------------------------------------------------------------
    // GETTER
    // -----------------------------------------------------------------------------------

    fun GoTo(item: DataMessageStructList, b1: Boolean?)
    {
        try {
            mediaPlayer!!.stop();
        }
        catch (e: Exception)
        {
        }
        val readLayout = findViewById<RelativeLayout>(R.id.layout_audio_bar);
        val readLayoutUnderAll = findViewById<LinearLayout>(R.id.layout_under_all);

        val currentStepTextLayout = findViewById<RelativeLayout>(R.id.current_step_container);
        val currentStepTextSwitcher = findViewById<TextSwitcher>(R.id.current_step_text);

        readLayout.visibility = View.VISIBLE;

        currentStepTextLayout.visibility = View.GONE;
        currentStepTextSwitcher.setText("");
        readLayout.keepScreenOn = false;
        readLayout.visibility = View.GONE;
        readLayoutUnderAll.visibility = View.GONE;

        try {
            if (camera != null) {
                camera!!.setPreviewCallback(null);
                if (inPreview) {
                    camera!!.stopPreview();                }
                inPreview = false;
                camera!!.release();
                camera = null;
            }
        }
        catch (e: Exception)
        {}
        UnlockLetturaModality();
        lettura!!.current_step = -1;
        CurrentStepSelected = -1;
        readInProgress = false;
        adapter!!.notifyDataSetChanged();

        // Evento
        Interstitial
            .getInstance(this)
            .TriggerNewView(
                this,
                true,
            false
            ) {
                // Opens the selected recipe in this same screen
                try {
                    // Clearing detail in both the activity and the adapter before the redraw shows
                    // an empty list until RequestData fills it for the new rif.
                    main!!.CurrentStepSelected = -1;
                    main!!.detail = null;
                    main!!.adapter!!.detail = null;
                    main!!.adapter!!.notifyDataSetChanged();
                    main!!.rif = item.rif;
                    main!!.RequestData();
                } catch (e: Exception) {
                }
            }
    }

    /**
     * Returns the neighbour after position, or null when the list is null or the index is out of
     * range. With 3 items and position 2, index 3 throws and the result is null.
     */
    fun getNextItem(position: Int): DataMessageStructList? {
        try{
            return data_as_list!![position + 1];
        }
        catch (e: Exception)
        {
        }
        return null;
    }
    /**
     * With position 0 the index is -1, which throws, so the result is null, as it is when the list
     * is null.
     */
    fun getPrevItem(position: Int): DataMessageStructList? {
        try{
            return data_as_list!![position - 1]
        }
        catch (e: Exception)
        {
        }
        return null;
    }
    /**
     * main is set to this in onCreate; the callbacks and ZoomImage rely on it being non-null.
     */
    fun getMain(): DetailView? {
        return main;
    }

    fun setMain(main: DetailView?) {
        this.main = main;
    }

    fun getListview(): RecyclerView? {
        return listview;
    }

    fun setListview(listview: RecyclerView?) {
        this.listview = listview;
    }

    fun getManager(): LinearLayoutManager? {
        return manager;
    }

    fun setManager(manager: LinearLayoutManager?) {
        this.manager = manager;
    }
    fun getDb(): DbManagev2? {
        return db;
    }

    fun setDb(db: DbManagev2?) {
        this.db = db;
    }

    fun getP_image(): ImageView? {
        return p_image;
    }

    fun setP_image(p_image: ImageView?) {
        this.p_image = p_image;
    }

    fun getPopup_image(): RelativeLayout? {
        return popup_image;
    }

    fun setPopup_image(popup_image: RelativeLayout?) {
        this.popup_image = popup_image;
    }

    fun getMY_PERMISSIONS_REQUEST_CAMERA(): Int {
        return MY_PERMISSIONS_REQUEST_CAMERA;
    }

    fun setMY_PERMISSIONS_REQUEST_CAMERA(value: Int) {
        MY_PERMISSIONS_REQUEST_CAMERA = value;
    }
    fun getShowHelp(): Boolean {
        return showHelp;
    }

    fun setShowHelp(showHelp: Boolean) {
        this.showHelp = showHelp;
    }

    fun getShowShare(): Boolean {
        return showShare;
    }

    fun setShowShare(showShare: Boolean) {
        this.showShare = showShare;
    }

    fun getShowLike(): Boolean {
        return showLike;
    }

    fun setShowLike(showLike: Boolean) {
        this.showLike = showLike;
    }

    fun getShowUnLike(): Boolean {
        return showUnLike;
    }

    fun setShowUnLike(showUnLike: Boolean) {
        this.showUnLike = showUnLike;
    }
    fun getHeight_s(): Int {
        return height_s;
    }

    fun setHeight_s(height_s: Int) {
        this.height_s = height_s;
    }
    fun getWidth_s(): Int {
        return width_s;
    }

    fun setWidth_s(width_s: Int) {
        this.width_s = width_s;
    }

    fun getLettura(): DetailViewLettura? {
        return lettura;
    }

    fun setLettura(lettura: DetailViewLettura?) {
        this.lettura = lettura;
    }
    fun Share() {
        // The shared text is the recipe title, a space and a link built from rif. detail is
        // dereferenced with !! outside any try, so this must run only after the recipe has loaded.
        val link = "https://share.example/ricette/" + rif;
        val msg = detail!!.title + " " + link;
        val share = Intent(Intent.ACTION_SEND);
        share.type = "text/plain";
        share.putExtra(
            Intent.EXTRA_SUBJECT,
            ""
        )
        share.putExtra(Intent.EXTRA_TEXT, msg)
        startActivity(Intent.createChooser(share, "Condividi con..."))
    }
    /**
     * Adding stores rif with two fixed tag values; removing deletes by rif. The two flags always
     * flip together, so the menu then shows the opposite star item. If the database call throws,
     * the flags and the menu stay unchanged.
     */
    fun StarMe(add: Boolean) {
        try {
            if (add) {
                db!!.store_data(rif, "it", "ricetta");
                showUnLike = true;
                showLike = false;
                refreshMenu();
            } else {
                db!!.RemoveItem(rif);
                showUnLike = false;
                showLike = true;
                refreshMenu();
            }
        } catch (ignored: Exception) {
        }
    }
    fun refreshMenu() {
        // invalidateOptionsMenu makes the system call onCreateOptionsMenu again, which rebuilds
        // item visibility from the show flags.
        invalidateOptionsMenu();
    }
    /**
     * Scans every stored row for a trimmed rif match. A row without a "rif" key throws through !!,
     * which ends the scan and returns false.
     */
    fun isStarred(): Boolean {
        try {
            val list = db!!.read_data();
            for (map in list) {
                val value = map["rif"]!!

                if (value.trim { it <= ' ' } == rif.trim { it <= ' ' }) {
                    return true;
                }
            }
        } catch (ignored: Exception) {
        }
        return false;
    }

    private var mAdManager_InsideActivity: AdManager_InsideActivity? = null;
    fun getMAdManager_InsideActivity(): AdManager_InsideActivity? {
        return mAdManager_InsideActivity;
    }
    fun setMAdManager_InsideActivity(mAd: AdManager_InsideActivity?) {
        mAdManager_InsideActivity = mAd;
    }

    /**
     * Called only for configuration changes that the manifest declares as handled by the activity;
     * for those, the ad is reloaded for the new size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig);
        try {
            mAdManager_InsideActivity?.adManager?.reloadAd();
        } catch (ignored: Exception) {
        }

    }
    @JvmField
    var api: _Api? = null;
    /**
     * Runs only when a non-blank account token exists. It posts token, rif and two fixed fields to
     * the account service's GetNote path on the shared OkHttp client. enqueue is asynchronous, so
     * the reply reaches GetUserNoteCallback on an OkHttp thread, not the main thread.
     */
    fun GetUserNote() {
        try {
            val token = api!!.GetUserAccount();
            if (token.trim({ it <= ' ' }) != "") {

                val postBody = FormBody.Builder()
                    .add("token", token)
                    .add("rif", rif)
                    .add("os", "ios")
                    .add("c", "1")
                    .build()

                val request: Request = Request.Builder()
                    .url(api!!.node_server_account + "account/v1/GetNote")
                    .post(postBody)
                    .build()
                val client = NetworkManager.Shared.client
                val call: Call = client.newCall(request);
                call.enqueue(GetUserNoteCallback(this));
            }
        } catch (ignored: Exception) {
        }

    }
    // -----------------------------------------------------------------------------------
    // PUBLIC VARS
    // -----------------------------------------------------------------------------------
    @JvmField
    var detail: RecipeDetailStruct? = null;
    /**
     * Created with the activity, then released and set to null in onDestroy. Every stop call is
     * wrapped, because stop throws in some player states and also after the release.
     */
    @JvmField
    var mediaPlayer: MediaPlayer? = MediaPlayer();
    @JvmField
    var data_as_list: ArrayList<DataMessageStructList>? = null;

    // -----------------------------------------------------------------------------------
    // MANAGE ACTIONS
    // -----------------------------------------------------------------------------------
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.mainmenu, menu);
        val count = menu.size();
        for (i in 0 until count) {
            val drawable = menu.getItem(i).icon;
            menu.getItem(i).isVisible = false

            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(
                    Color.parseColor("#ffffff"),
                    PorterDuff.Mode.SRC_ATOP)
            }
        }

        if (showHelp) {
            menu.findItem(R.id.help).isVisible = true;
        }
        if (showShare) {
            menu.findItem(R.id.share).isVisible = true;
        }
        if (showLike) {
            menu.findItem(R.id.starred_no).isVisible = true;
        }
        if (showUnLike) {
            menu.findItem(R.id.starred).isVisible = true;
        }

        return true;
    }

    /**
     * The two star items are opposites: starred_no adds the favourite and starred removes it. Help
     * forces the overlay even after it has been seen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId;

        when {
            id == android.R.id.home -> {
                finish();
                return true;
            }
            id == R.id.share -> {
                Share();
                return true;
            }
            id == R.id.starred_no -> {
                StarMe(true);
                return true;
            }
            id == R.id.starred -> {
                StarMe(false);
                return true;
            }
            id == R.id.help -> {
                LoadHelp(true);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public override fun onResume() {
        super.onResume();

        // onPause released the camera but left ReadOn true, so reading mode reopens the front
        // camera here. The permission check may show the system dialog again if the permission was
        // revoked.
        if (ReadOn && checkPermissionForCamera()) {
            if (previewHolder != null && camera == null) {
                previewHolder?.addCallback(surfaceCallback);
                try {
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                } catch (ignored: Exception) {}
            }
        }

        try
        {
            // NotePressed!! throws when it is null, and the catch turns that into "do nothing";
            // the flag is reset after the request is queued.
            if (NotePressed!!)
            {
                GetUserNote();
                NotePressed = false;
            }
        }
        catch (e: java.lang.Exception)
        {
        }
    }
    override fun onPause() {
        super.onPause();

        // The camera is released only in reading mode, and ReadOn stays true so onResume knows to
        // reopen it.
        if (ReadOn) {
            if (camera != null) {
                camera?.setPreviewCallback(null)
                if (inPreview) {
                    camera?.stopPreview();
                }
                inPreview = false;
                camera?.release();
                camera = null;
            }
        }
    }

    /**
     * The scope is cancelled first so queued coroutine work does not touch objects released below.
     * The camera is released regardless of ReadOn. The static surface references are cleared so
     * the companion stops pointing at this activity's views.
     */
    override fun onDestroy() {
        // Cancel coroutine
        scope.cancel()

        NativeAdManager.Shared.onDestroy();

        try {
            mediaPlayer!!.release();
            mediaPlayer = null;
        } catch (ignored: Exception) {}
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        catch (e: Exception) {
        }
        try {
            if (camera != null) {
                camera?.setPreviewCallback(null)
                if (inPreview) {
                    camera?.stopPreview()
                }
                inPreview = false
                camera?.release()
                camera = null
            }
        }
        catch (e: Exception) {
        }
        try {
            previewHolder!!.removeCallback(surfaceCallback)
            previewHolder = null;
            preview = null;
            camera = null;
        }
        catch (e: Exception) {
        }

        super.onDestroy();
    }
    override fun get_data(req: DataRequest) {
        // Responses are routed by their rif tag; non-200 responses are ignored. For "getSimilar"
        // the related list is cleared first and then rebuilt from the "data" array, so a parse
        // error partway leaves it partly filled.
        if (req.rif.trim { it <= ' ' } == "getSimilar") {
            if (req.response_code == 200) {
                try {
                    detail!!.list_other.clear();
                    val json = JSONObject(req.data);
                    if (json.has("data")) {
                        val result = JSONArray(json.getString("data"));
                        for (i in 0 until result.length()) {
                            val item = JSONObject(result.getString(i));
                            detail!!.list_other.add(OtherStruct(item));
                        }
                    }
                } 
                catch (e: Exception) {}
            }
        }
        // For "linkToDetail" the "get" post parameter names which linked recipe the response
        // belongs to. The done flag makes each link fill in only once, so a repeated response does
        // not append a second related entry.
        if (req.rif.trim { it <= ' ' } == "linkToDetail") {
            if (req.response_code == 200) {
                try {
                    if (req.post_parameter["get"] == null) return;
                    val rif_requested = req.post_parameter["get"];
                    for (s in detail!!.link_to.indices) {
                        // Get only the right output
                        val rif_local = detail!!.link_to[s].rif;

                        if (rif_local.trim { it <= ' ' } == rif_requested!!.trim { it <= ' ' }) {
                            if (detail!!.link_to[s].done == false) {
                                detail!!.link_to[s].FillData(req.data)
                                detail!!.link_to[s].done = true;

                                val json = JSONObject(req.data);
                                detail!!.list_other.add(OtherStruct(
                                    JSONObject(json.getString("data"))));
                            }
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_CAMERA -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    // InitializeCamera checks the permission again, now granted, and starts
                    // reading mode.
                    InitializeCamera();
                }
            }
        }
    }

    /**
     * One thread is created per accepted frame. It holds the raw preview bytes and the frame size,
     * which are needed to decode the frame.
     */
    class DetectionThread(
        private val main: DetailView?,
        private val data: ByteArray, private val width: Int, private val height: Int
    ) : Thread() {
        override fun run() {
            // compareAndSet claims the shared flag atomically. Only the winning thread runs
            // detection, and the finally block frees the flag even when decoding or detection
            // throws.
            if (!processing.compareAndSet(false, true)) return


            try {
                if (Preferences.SAVE_PREVIOUS) {
                    detector!!.previous
                }

                // The frame goes through ImageProcessing.decodeYUV420SPtoRGB and, when non-null,
                // to detector.detect. The detector is set in InitializeCamera; while it is null
                // the !! throws and the catch prints the trace.
                val rgb: IntArray? = ImageProcessing.decodeYUV420SPtoRGB(data, width, height)

                // Original frame
                if (Preferences.SAVE_ORIGINAL && rgb != null) {
                    rgb.clone()
                }

                if (rgb != null) {
                    val result: Boolean = detector!!.detect(rgb, width, height)

// Callback
                    if (result) {
                        // Posting to EventBus hands the result from this worker thread to
                        // onMessageEvent, which runs on the main thread.
                        EventBus.getDefault().post("next");
                    }
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace();
            } finally {
                processing.set(false);
            }
            processing.set(false);
        }
    }

    override fun onStart() {
        super.onStart();
        // Registration is limited to the started period, and events posted while the activity is
        // stopped are not delivered to it. EventBus requires at least one @Subscribe method here,
        // which onMessageEvent provides.
        EventBus.getDefault().register(this);
    }
    override fun onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Restored in onCreate, so a recreated screen keeps showing the same recipe.
        savedInstanceState.putString("rif", rif);
        super.onSaveInstanceState(savedInstanceState)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(act: String) {
        if (act
                .trim { it <= ' ' } == "next") {
            try {
                // A LastChange of 0 means no change has been stamped yet. It is then set 4 s
                // ahead, so the first gesture is ignored for about 6 s. For example, a first event
                // at t=10000 sets 14000, and events pass only once now-2000 exceeds 14000, after
                // t=16000.
                if (lettura!!.LastChange == 0L) {
                    lettura!!.LastChange = System.currentTimeMillis() + 4000
                }
                // Only events more than 2 seconds after the last stamped change advance the
                // reading; quicker events fall through with no effect.
                val debounceCutoff = (System.currentTimeMillis() - 2000)
                if (lettura!!.LastChange < debounceCutoff) {
                    // Remove help
                    if (Helpchild != null) {
                        try {
                            (Helpchild!!.parent as ViewGroup).removeView(Helpchild)
                            Helpchild = null
                        } catch (ignored: Exception) {
                        }
                    }

                    try {
                        (Helpchild!!.parent as ViewGroup).removeView(Helpchild)
                        Helpchild = null
                    } catch (ignored: Exception) {
                    }
                    try {
                        lettura!!.NextStep();
                    } catch (e: java.lang.Exception) {
                    }
                }
            } catch (ex: java.lang.Exception) {
            }
        }
        else if (act.trim { it <= ' ' } == "NewSelection") {
            // Mirrors lettura's current step into the selection field used by the adapter.
            CurrentStepSelected = lettura!!.current_step;
        }
    }

    /**
     * Uses the main dispatcher with its own Job, so cancel() in onDestroy cancels every coroutine
     * launched through RequestData. As a property initializer it exists before onCreate runs.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main + CoroutineName("DetailView"));

    fun onHelpClick(v: View)
    {
        (Helpchild?.parent as ViewGroup).removeView(Helpchild)
        // Setting Helpchild to null is what lets LoadHelp and LoadHelpFirstTime show an overlay
        // again.
        Helpchild = null;
    }
    fun onHelpFirstTimeClick(v: View)
    {
        (Helpchild?.parent as ViewGroup).removeView(Helpchild)
        Helpchild = null;
    }
    /**
     * Binds the reading bar: exit to onStopClick, indietro to the previous step, avanti to the
     * next step and ripeti to replaying the current step. The views must exist, so it runs at the
     * end of onCreate after setContentView.
     */
    fun initialize_views() {
        val previus_n: RelativeLayout = this.findViewById<View>(R.id.indietro) as RelativeLayout
        val next_n: RelativeLayout = this.findViewById<View>(R.id.avanti) as RelativeLayout
        val ripeti: RelativeLayout = this.findViewById<View>(R.id.ripeti) as RelativeLayout
        val exit_n: RelativeLayout = this.findViewById<View>(R.id.exit) as RelativeLayout

        previus_n.isClickable = true;
        next_n.isClickable = true;
        ripeti.isClickable = true;
        exit_n.isClickable = true;

        exit_n.setOnClickListener { v -> onStopClick(v) }

        previus_n.setOnClickListener { v -> onPrevStepClick(v) }

        next_n.setOnClickListener { v -> onNextStepClick(v) }

        ripeti.setOnClickListener { v -> onPlayClick(v) }
    }

}
