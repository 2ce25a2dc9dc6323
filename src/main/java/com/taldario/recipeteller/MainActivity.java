/*
 * Hosts the app's main screen: a drawer, a toolbar and a content area where load_main_fragment
 * swaps in a fragment chosen by the string key held in `open`. onCreate takes that key from saved
 * state and then from the launching intent's data_obj. It either loads the fragment at once, when
 * a "back" entry is present, which shows an up arrow and locks the drawer, or defers to
 * applyMainContent, which also builds the drawer menu. Drawer taps, EventBus messages and deep
 * links all end in load_main_fragment or in starting DetailView. The four show* flags, re-applied
 * through refreshMenu, decide which action bar icons are visible.
 */
package com.taldario.recipeteller;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;
import com.taldario.common.ApiCommon;
import com.taldario.common.CommonData;
import com.taldario.common.GDPRChecker;
import com.taldario.common.IAP_Manager;
import com.taldario.common.RatingDialog;
import com.taldario.structs.DataMessageStruct;
import com.taldario.structs.DataMessageStructList;
import com.taldario.structs.EventStruct;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the drawer's item listener; initilaize_menu registers this activity with the
 * NavigationView, so onNavigationItemSelected only fires after the drawer menu is built.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{
    public DrawerLayout drawer  = null;
    public NavigationView navigationView  = null;
    /**
     * Key of the screen to show. It starts as "home", is overwritten by saved state, then by the
     * intent's "type" entry, then by every load_main_fragment call, and is saved again in
     * onSaveInstanceState.
     */
    String open = "home";
    /**
     * Fragment tag picked by the last load_main_fragment call, or empty when the key matched no
     * screen; onNavigationItemSelected uses it to remove the screen being left.
     */
    String tag = "";
    Toolbar toolbar = null;
    /**
     * Last fragment committed into the content area; onActivityResult forwards results to it.
     */
    public Fragment current_fragment = null;
    /**
     * Toggle created for one drawer selection; it unregisters itself and resets this field to null
     * when the drawer finishes closing.
     */
    public ActionBarDrawerToggle toggle_action  = null;
    /**
     * Extras passed to every fragment under "data_obj"; the "ricette" screen writes a show_top
     * entry into it, which then stays for later screens.
     */
    public DataMessageStruct data_obj = null;
    /**
     * List passed to fragments under "data_as_list"; null unless the intent carried one or the
     * "ricette" screen replaced it with the category list.
     */
    public ArrayList<DataMessageStructList> data_as_list  = null;

    MainActivity_ViewModel mViewModelMain;
    private View gdprLoadingContainer;

    /**
     * Read each time onCreateOptionsMenu builds the action bar; after changing any of these flags,
     * call refreshMenu so the change shows.
     */
    public Boolean showHelp = false;
    public Boolean showShare = false;
    public Boolean showLike = false;
    public Boolean showUnLike = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashScreen.installSplashScreen(this);

        // When the application object is not a SubApp, only a fallback layout is shown and none of
        // the setup below runs, so drawer, navigationView and mViewModelMain stay null.
        if(!(getApplication() instanceof SubApp)){
            setContentView(R.layout.activity_main_subapp);
            return;
        }

        setContentView(R.layout.activity_main);

        gdprLoadingContainer = findViewById(R.id.gdprLoadingContainer);

        // The overlay follows the shared GDPR loading state; observing with this activity as owner
        // stops updates once it is destroyed.
        GDPRChecker.Shared.getLoading().observe(this, isLoading -> {
            applyLoadingVisibility(isLoading);
        });


        // A billing manager is created only while the premium state is still unknown (null); as a
        // lifecycle observer it receives this activity's lifecycle events.
        if(CommonData.getInstance().isPremium.getValue() == null){
            IAP_Manager billingManager = new IAP_Manager(this);
            getLifecycle().addObserver(billingManager);
        }

        mViewModelMain = new ViewModelProvider(this).get(MainActivity_ViewModel.class);
        // Title changes published by the view model are applied to the toolbar; load_main_fragment
        // clears the view model on every screen change.
        mViewModelMain.getMainTitle().observe(this, title -> {
            applyActivityTitle(title);
        });

        /* --- This is for VectorDrawable Icons
           -----------------------------------------------------*/
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Runs before the intent is read, so a "type" entry in the intent still overrides the key
        // restored here.
        this.read_previus_data(savedInstanceState);

        /* --- Setup Drawer Layout and Navigation View
           -----------------------------------------------------*/

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);




        /* ---  Setup Title Bar
          -----------------------------------------------------*/
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /* --- Get Intent
           -----------------------------------------------------*/
        data_obj = this.getIntent().getParcelableExtra("data_obj");
        // Either extra may be missing; data_obj gets an empty struct below, while a null
        // data_as_list is simply not passed on to fragments.
        data_as_list = this.getIntent().getParcelableArrayListExtra("data_as_list");

        if(data_obj == null){
            data_obj = new DataMessageStruct();
        }

        /* --- Se questo viene dichiarato, abilita la freccia indietro.
           -----------------------------------------------------*/
        Boolean goBack = false;
        // Any non-null "back" entry, whatever its value, makes this a child screen: it gets an up
        // arrow, a locked drawer, and its fragment loads directly without the drawer menu being
        // built.
        if(data_obj.data_map.get("back") != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            goBack = true;
        }

        /* --- Get Type to View
           -----------------------------------------------------*/
        if(data_obj.data_map.get("type") != null ){
            open = data_obj.data_map.get("type");
        }

        /* --- Se va indietro, blocca il drawer
           -----------------------------------------------------*/
        if(goBack){
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        /* --- Carica il Contenuto e lo fa una volta che il layout
           ----------------------------------------------------- */
        if(goBack == false){
            // Posting to the content view delays applyMainContent until after onCreate returns and
            // the view is attached; that call both loads the fragment and sets up the drawer menu
            // and toggle.
            findViewById(R.id.the_content).post(() -> applyMainContent());
        } else {
            this.load_main_fragment(open);
        }

        // Invio daily stats
        ApiCommon.Shared.storeDailyStats(this);

        /* --- FOR DEEP LINK
           --------------------------------------------------------------------------------------- */
        handleIntent(getIntent());
    }

    /**
     * Only VIEW intents whose data host, trimmed, is one of two fixed hosts are handled. The last
     * path segment becomes "rif" and the only list entry for DetailView, so a link ending in /abc
     * opens DetailView with rif "abc". Any exception, such as a null host, is swallowed and the
     * current screen stays as it is.
     */
    private void handleIntent(Intent intent) {

        String action = intent.getAction();
        Uri uri = intent.getData();

        try {
            if (Intent.ACTION_VIEW.equals(action) && uri != null) {
                if (uri.getHost().trim().equals("recipes.example") ||
                        uri.getHost().trim().equals("m.recipes.example")) {

                    // La parte finale dell'URL https:<host>/<xxx (questa è la parte finale)>
                    String lastSegment = uri.getLastPathSegment();

                    // ----- Dati da passare
                    ArrayList<DataMessageStructList> data_as_list = new ArrayList<>();
                    data_as_list.add(
                            new DataMessageStructList(lastSegment, "")
                    );

                    Intent intentDetail = new Intent(this, DetailView.class);
                    intentDetail.putExtra("rif", lastSegment);
                    intentDetail.putParcelableArrayListExtra("data_as_list", data_as_list);
                    intentDetail.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intentDetail);
                    // Together with FLAG_ACTIVITY_NO_ANIMATION, zero enter and exit animations
                    // make the detail screen appear without a transition.
                    overridePendingTransition(0, 0);

                }
            }
        } catch (Exception ex){

        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Handles links delivered to an already running instance; getIntent() is not updated here,
        // so onCreate's extras stay as they were.
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    public void refreshMenu(){
        // Makes the system call onCreateOptionsMenu again, which re-applies the show* flags.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Add items to the action bar
        getMenuInflater().inflate(R.menu.mainmenu, menu);

        // Everything invisible by default, because Main Activity manage this stuff
        for (int i = 0; i < menu.size(); i++) {
            // Every item starts hidden and its icon is tinted white. mutate() gives this icon its
            // own state so the tint does not reach other users of the same drawable.
            Drawable drawable = menu.getItem(i).getIcon();
            menu.getItem(i).setVisible(false);
            if(drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Show only this icons
        if(showHelp){
            // Only the flagged items are made visible: showLike shows starred_no and showUnLike
            // shows starred.
            menu.findItem(R.id.help).setVisible(true);
        }
        if(showShare){
            menu.findItem(R.id.share).setVisible(true);
        }
        if(showLike){
            menu.findItem(R.id.starred_no).setVisible(true);
        }
        if(showUnLike){
            menu.findItem(R.id.starred).setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow only appears when "back" was set, and it finishes this activity, returning
        // to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* --- Prima di Chiudere salva i dati
       ---------------------------------------------------------------------------------------------*/
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        // Only the screen key is saved; read_previus_data restores it on recreation, while
        // data_obj and data_as_list are read again from the intent.
        savedInstanceState.putString("open", open);
        super.onSaveInstanceState(savedInstanceState);
    }

    /* --- Quando si riprende l'app
       ---------------------------------------------------------------------------------------------*/
    @Override
    public void onStart(){
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the activity is
        // stopped do not reach onMessageEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

  /* -------------------------------------------------------------------------------------------
                      Lettura last activity per ricominciare in modo corretto
    ---------------------------------------------------------------------------------------------*/
    public void read_previus_data(Bundle savedInstanceState){
        if (savedInstanceState != null) {
            String savedOpen = savedInstanceState.getString("open","");
            // An empty or whitespace-only saved value is ignored, keeping the current key.
            if(!savedOpen.trim().equals("")){
                open = savedOpen;
            }
        }
    }

    /* -------------------------------------------------------------------------------------------

    \brief Registra e ricevi i dati da altre Activities
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventStruct event) {
        // Only events whose rif is "load_main_fragment" are acted on, with param as the screen
        // key. MAIN thread mode keeps the fragment transaction on the UI thread, and any
        // exception, such as a null rif, is swallowed.
        try {
            if (event.rif.trim().equals("load_main_fragment")) {
                this.load_main_fragment(event.param);
            }
        } catch (Exception ex){

        }
    }

    /* -------------------------------------------------------------------------------------------
                                           FUNZIONI
    ---------------------------------------------------------------------------------------------*/
    void applyLoadingVisibility(Boolean show) {
        if (show) {
            // GONE also removes the overlay from layout, so it takes no space while hidden.
            gdprLoadingContainer.setVisibility(View.VISIBLE);
        } else {
            gdprLoadingContainer.setVisibility(View.GONE);
        }
    }

    void applyActivityTitle(String title){
        // A null title is ignored, so an unset view model value leaves the toolbar title
        // unchanged.
        if (title != null) {
            try {
                setTitle(title);
            } catch (Exception e) {
            }
        }
    }

    void sendFeedbackAndPopup(String feedback){
        // Callback for the rating form: the entered text is sent first, then the thank-you dialog
        // is shown.
        _ApiV2.sendFeedback(MainActivity.this, feedback);
        PopupAlert();
    }

    /* -------------------------------------------------------------------------------------------
                                       INIZIALIZZA IL CONTENT
    ---------------------------------------------------------------------------------------------*/
    void applyMainContent(){
        // The fragment is loaded first. The drawer menu is then cleared and re-inflated so its
        // items are not duplicated, and the header is added before the toggle and listener are set
        // up. If any step throws, the rest are skipped silently.
        try {
            load_main_fragment(open);
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.menu);
            navigationView.inflateHeaderView(R.layout.nav_header_main);
            initilaize_menu();
        } catch (Exception ex){

        }
    }

    static void cancelDialog(DialogInterface dialog, int which) {
        // Static so it can be passed as a method reference for the dialog's button listener.
        dialog.cancel();
    }

    /* -------------------------------------------------------------------------------------------
                                   Popup Alert
    */
    public void PopupAlert() {
        // Thank-you dialog that the user can dismiss with Ok or with back, since it is cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Grazie!");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Ok",
                MainActivity::cancelDialog);
        builder.create().show();
    }
    /* -------------------------------------------------------------------------------------------

        /brief show AlertDialog for Rating Application
    */
    public void RateMe(){
        try {
            // The dialog is only built when the application is a SubApp, because ShowRatingDialog
            // takes it as its argument; submitted form text is routed to sendFeedbackAndPopup.
            if (getApplication() instanceof SubApp) {
                RatingDialog ratingDialog = new RatingDialog.Builder(this)
                        .threshold(3)
                        .title(getString(R.string.rate_esperienza_text))
                        .positiveButtonText(getString(R.string.rate_not_now))
                        .negativeButtonText(getString(R.string.rate_never))
                        .formTitle(getString(R.string.rate_feedback))
                        .formHint(getString(R.string.rate_improve))
                        .formSubmitText(getString(R.string.rate_submit))
                        .formCancelText(getString(R.string.rate_cancel))
                        .onRatingBarFormSumbit(this::sendFeedbackAndPopup)
                        .build();

                ratingDialog.ShowRatingDialog(((SubApp)getApplication()));
            }
        } catch (Exception ex){}
    }

    /* -------------------------------------------------------------------------------------------
                                        INITIALIZE THE MENU
    ---------------------------------------------------------------------------------------------*/

    public ColorStateList create_Menu_States(int selected_color, int default_color){
        // ColorStateList uses the first state set that matches. Unchecked items get default_color,
        // checked items get selected_color, and the empty set catches anything else. For example,
        // create_Menu_States(red, gray) colours only the checked drawer item red.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] {  android.R.attr.state_checked }, // selected
                new int[] {}                                 // default
        };
        int[] colors = new int[]{
                default_color,
                selected_color,
                default_color
        };
        return new ColorStateList(states, colors);
    }

    public Fragment getFrag(String tag){

        // Scans the fragments currently in the manager and returns the first whose trimmed tag
        // equals tag exactly. Fragments without a tag are skipped, and null is returned when none
        // match.
        List<Fragment> active_fragments = getSupportFragmentManager().getFragments();

        for (int i = 0; i < active_fragments.size(); i++){
            try {
                if (active_fragments.get(i).getTag() != null) {
                    if (active_fragments.get(i).getTag().trim().equals(tag)) {
                        return active_fragments.get(i);
                    }
                }
            } catch (Exception ex){
            }
        }
        return null;
    }

    public void showLoadingElement(){
        // Shown by onNavigationItemSelected before the drawer closes and hidden again in the
        // toggle's onDrawerClosed.
        RelativeLayout loadingPanel = findViewById(R.id.loading_panel);
        loadingPanel.setVisibility(View.VISIBLE);
    }

    public void hideLoadingElement(){
        RelativeLayout loadingPanel = findViewById(R.id.loading_panel);
        loadingPanel.setVisibility(View.GONE);
    }

    public void initilaize_menu(){
        // The toggle links the toolbar's drawer icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Unlocks the drawer, marks Home as checked whichever screen was loaded, and routes item
        // taps to this activity.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().findItem(R.id.home).setChecked(true);



    }

    /* -------------------------------------------------------------------------------------------

        \brief carica il fragment iniziale
    */

    public void load_main_fragment(String open){

        // The view model is cleared before anything else. The key is stored even when it matches
        // no screen, so an unknown key still replaces `open` but leaves the displayed fragment
        // unchanged. Each key is compared after trimming, in its own if block, and sets a tag, a
        // fragment class and usually a title.
        mViewModelMain.Clear();
        this.open = open;

        Fragment fragment = null;
        Class myFragment = null;
        Bundle arguments = new Bundle();
        Menu menu = navigationView.getMenu();

        tag = "";
        try {

            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            // --------- LISTA DELLA SPESA
            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            if (open.trim().equals("ListaDellaSpesaView")) {
                tag = "ListaDellaSpesaView";
                myFragment = ListaDellaSpesaView.class;
                // This key and "home" both show the app name as the title.
                this.setTitle(getString(R.string.app_name));
            }

            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            // --------- HOME
            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -

            if (open.trim().equals("home")) {
                tag = "Fragment_Home_New";
                myFragment = Fragment_Home_New.class;
                this.setTitle(getString(R.string.app_name));
            }

            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            // --------- Your Recipe
            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            if (open.trim().equals("your_recipe")) {
                tag = "Fragment_YourRecipe";
                myFragment = Fragment_YourRecipe.class;
                // This screen's title is left empty.
                this.setTitle("");
            }


            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            // ------------- ULTIME RICETTE
            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            if (open.trim().equals("ultime")) {
                tag = "Fragment_Ultime";
                myFragment = Fragment_Ultime.class;
                this.setTitle(getString(R.string.last));
            }

            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            // ------------- PREMIUM
            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            if (open.trim().equals("premium")) {
                tag = "Fragment_Premium";
                myFragment = FragmentPremiumv2.class;
                this.setTitle("Premium");
                try {
                    menu.findItem(R.id.premium).setChecked(true);
                } catch (Exception ex) {

                }
            }


            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            // ------------- IMPOSTAZIONI
            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            if (open.trim().equals("impostazioni")) {
                tag = "Fragment_Impostazioni";
                myFragment = Fragment_Impostazioni.class;
                this.setTitle("Impostazioni");
            }

            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            // ------------- PREFERITI
            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            if (open.trim().equals("preferiti")) {
                tag = "Fragment_Preferiti";
                myFragment = Fragment_Preferiti.class;
                this.setTitle("Preferiti");
            }

            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            // ------------- SEND RECIPES
            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            if (open.trim().equals("send_recipe")) {
                tag = "Fragment_SendYourRecipe";
                myFragment = Fragment_SendYourRecipe.class;
                this.setTitle("Invia la tua Ricetta");
            }


            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            // ------------- LE RICETTE
            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            if (open.trim().equals("ricette")) {
                // Builds a fixed list of eight categories, each with a key and a label, which
                // replaces any list from the intent. show_top is set both in the arguments and in
                // data_obj, so the flag stays in data_obj for screens opened later. No title is
                // set here.
                tag = "Fragment_Category_List";
                data_as_list = new ArrayList<DataMessageStructList>();
                data_as_list.add(new DataMessageStructList("antipasti", "Antipasti"));
                data_as_list.add(new DataMessageStructList("primi", "Primi"));
                data_as_list.add(new DataMessageStructList("secondi", "Secondi"));
                data_as_list.add(new DataMessageStructList("dolci", "Dolci"));
                data_as_list.add(new DataMessageStructList("pane e pizze", "Pane, pizze e torte salate"));
                data_as_list.add(new DataMessageStructList("contorni", "Contorni"));
                data_as_list.add(new DataMessageStructList("vegan", "Vegan"));
                data_as_list.add(new DataMessageStructList("salse", "Salse"));
                arguments.putString("show_top", "true");

                data_obj.data_map.put("show_top","true");

                myFragment = Fragment_Category_List.class;
            }
            if (open.trim().equals("Fragment_Category_List")) {
                tag = "Fragment_Category_List";
                myFragment = Fragment_Category_List.class;
                try {
                    // The category shown comes from data_obj's "rif" entry and is passed as "cat".
                    arguments.putString("cat", data_obj.data_map.get("rif"));
                } catch (Exception ex){

                }
            }


            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            // ------------- RICERCA AVANZATA
            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            if(open.trim().equals("Fragment_Search")){
                tag = "Fragment_Search";
                // No title is set, so the previous one stays.
                myFragment = Fragment_Search.class;
            }

            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            // ------------- WEBVIEW
            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            if (open.trim().equals("web_view")) {
            }

            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            // ------------- OUR APP
            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            if (open.trim().equals("our_app")) {
                tag = "Fragment_OurApp";
                myFragment = FragmentOurApp.class;
                // Title comes from a string resource, unlike the fixed titles of the other
                // screens.
                this.setTitle(getString(R.string.our_app));
            }

            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            // ------------- Contattaci
            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            if (open.trim().equals("contattaci")) {
                tag = "Fragment_Contattaci";
                myFragment = Fragment_Contattaci.class;
                this.setTitle("Contattaci");
            }

            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            // ------------- INFO
            // -------------------------------------------------------------------------------- -
            // -------------------------------------------------------------------------------- -
            if (open.trim().equals("info")) {
                tag = "Fragment_Aboutus";
                myFragment = FragmentAboutUs.class;
                this.setTitle("Info");
            }

        } catch (Exception ex){
            // An exception while matching leaves the current screen in place.
            return;
        }


        if(tag.trim().equals("")){
            // An empty tag means the key matched no screen, so nothing is replaced.
            return;
        }

        // Se esiste già il fragment, lo rimuovo
        Fragment is_already_there = this.getFrag(tag);
        // An earlier fragment with the same tag is removed in its own transaction. Commits run in
        // order, so the removal happens before the replace below.
        if(is_already_there != null){
            getSupportFragmentManager().beginTransaction().remove(is_already_there).commit();
        }

        // -------------------------------------------------------------------------------- -
        // Viene passato l'intent al fragment
        if(data_obj != null){
            // Both extras are added to the arguments for every screen, but the Home fragment never
            // receives them.
            arguments.putParcelable("data_obj", data_obj);  // mi serve questo
        }
        if(data_as_list != null){
            arguments.putParcelableArrayList("data_as_list", data_as_list);
        }
        // -------------------------------------------------------------------------------- -



        try {
            // newInstance needs a public no-argument constructor; if it fails, the method returns
            // and the screen stays unchanged.
            fragment = (Fragment) myFragment.newInstance();

            if(!tag.equals("Fragment_Home_New")){
                fragment.setArguments(arguments);
            }

        } catch (Exception ex){
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever sits in the content area. The tag lets getFrag and
        // findFragmentByTag find the fragment later, and reordering lets the manager streamline
        // the operations in this transaction.
        fragmentTransaction.replace(R.id.the_content, fragment, tag);
        fragmentTransaction.setReorderingAllowed(true);
        fragmentTransaction.commit();

        // Set right after commit, which runs asynchronously, so this fragment may not be attached
        // yet.
        current_fragment = fragment;
    }

    /* -------------------------------------------------------------------------------------------

        /brief menu listener click

     * @param item item of the menu clicked
    */

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Becomes false for items that open another activity, a dialog or a chooser rather than a
        // screen; for those the current fragment stays.
        Boolean start_loading_animation = true;

        int id = item.getItemId();



        // Cerca Ricette
        if (id == R.id.cerca) {
            // Search runs in its own activity instead of as a fragment in the content area.
            Intent intentNew = new Intent(MainActivity.this, View_Search.class);
            startActivity(intentNew);
            start_loading_animation = false;
        }


        // ---------------------- this is to rate the app
        if (id == R.id.votaci){
            RateMe();
            start_loading_animation = false;
        }

        // ---------------------- this is to consiglia l'app
        if (id == R.id.consiglia){

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Scarica l'app Ricette Parlanti https://goo.gl/elAVMM");
            sendIntent.setType("text/plain");
            // Shows the system chooser with a fixed share text.
            startActivity(Intent.createChooser(sendIntent, "Condividi"));
            start_loading_animation = false;

        }

        if (id == R.id.contattaci){
            start_loading_animation = false;
            try{
                // SENDTO with a mailto URI limits the choice to email apps; if no app can handle
                // it, the exception is swallowed.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:support@recipes.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Il Ricettario");
                startActivity(emailIntent);
            } catch (Exception ex){

            }
        }


        // ------------------------------------------------------------------
        // --- Carica il menu ovviamente escluso i pulsanti che
        // --- hanno start loading animation a false
        // --- che sono sopra quindi non devono far aprire il fragment
        // ------------------------------------------------------------------
        if(start_loading_animation) {


            // For screen items the loading panel is shown and the fragment under the current tag
            // is removed right away; the new screen loads only once the drawer has closed.
            showLoadingElement();

            // Se ho già la view relativa, la rimuovo
            try {

                Fragment current_fragment = getSupportFragmentManager().findFragmentByTag(tag);

                if (current_fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(current_fragment).commit();
                }

            } catch (Exception ex) {

            }
        }

        // A new toggle is attached for each selection. Its onDrawerClosed maps the tapped item to
        // a screen key. The id is captured from the enclosing method, and items without a match
        // load nothing.
        toggle_action = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                try {
                    // Removing itself keeps this toggle from firing on later drawer closes.
                    drawer.removeDrawerListener(toggle_action);
                } catch (Exception ex){

                }
                toggle_action  = null;

                /*
                ------------------------------------------------------------------------------------------
                                                CARICA IL FRAGMENT
                ---------------------------------------------------------------------------------------------*/
                if(id == R.id.home){
                    // Each drawer item maps to one key of load_main_fragment; loading waits until
                    // the drawer is closed so the closing animation is not disturbed.
                    load_main_fragment("home");
                }
                if(id == R.id.ultime){
                    load_main_fragment("ultime");
                }
                if(id == R.id.preferiti){
                    load_main_fragment("preferiti");
                }
                if(id == R.id.ricette){
                    load_main_fragment("ricette");
                }
                if(id == R.id.your_recipe) {
                    load_main_fragment("your_recipe");
                }
                if(id == R.id.premium){
                    load_main_fragment("premium");
                }
                if(id == R.id.our_app){
                    load_main_fragment("our_app");
                }
                if(id == R.id.info){
                    load_main_fragment("info");
                }
                if(id == R.id.impostazioni){
                    load_main_fragment("impostazioni");
                }
                // Runs after every close, including for items that never showed the panel.
                hideLoadingElement();

            }
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }


        };

        // ----------------------------------
        // ----------- CHIUDI IL DRAWER -----
        // ----------------------------------
        try {
            // The listener is added before the close starts, so its onDrawerClosed receives this
            // close.
            drawer.addDrawerListener(toggle_action);
            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception ex){
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only otherwise leaves the activity.
        if(drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if(current_fragment != null) {
                // Results go only to the most recently loaded fragment, so fragments that start
                // activities through this activity receive their results.
                current_fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex){}
    }

}
