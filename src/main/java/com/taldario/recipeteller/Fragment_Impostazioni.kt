/*
 * Shows a settings screen as a RecyclerView of rows whose type string picks a layout and a click
 * action, and links a Google account to the account server. ContentAdapter reads and writes option
 * choices in the default SharedPreferences and posts EventBus events for actions the fragment must
 * perform. A tap on the account row posts "DoAccountLogin", which the fragment receives only while
 * started. The fragment then runs Google sign-in, registers the account id over OkHttp and stores
 * the returned token and account type. After that it rebinds the list, so the account row shows
 * the stored type.
 */
package com.taldario.recipeteller

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.taldario.common.AppApiCommon
import com.taldario.recipeteller.appstart.NetworkManager
import com.taldario.structs.EventStruct
import com.taldario.structs.ImpostazioniStruct

import java.io.IOException
import java.util.Locale

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Registered with EventBus from onStart to onStop; the _Social_Login_Api_Protocol loading
 * callbacks only forward to showLoadingElement and hideLoadingElement.
 */
class Fragment_Impostazioni : _MainTemplate(), _Social_Login_Api_Protocol {

    companion object {
        /**
         * Request code passed to startActivityForResult and matched in onActivityResult, so the
         * Google sign-in result is told apart from other activity results.
         */
        private const val RC_SIGN_IN = 9001
    }

    /**
     * Rebuilt on every GoogleSignInReq call, so it always belongs to the latest sign-in attempt.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null
    var choice = 0
    var listview: RecyclerView? = null
    var mLayoutManager: LinearLayoutManager? = null
    var adapter: ContentAdapter? = null
    /**
     * Passed to ContentAdapter by reference, so rows appended in initialize show up once the
     * adapter is notified.
     */
    var list = ArrayList<ImpostazioniStruct>()
    /**
     * Reached only from onMessageEvent when the account row posts "DoAccountLogin".
     */
    private fun DoAccountLogin(){
        GoogleSignInReq()
    }
    /**
     * Runnable posted to the main looper, so the registration result is handled on the UI thread,
     * where preferences are written and the adapter is notified.
     */
    private class UserRegistrationTask(
        private val dataObj: JSONObject,
        private val context: Context?,
        private val type: String,
        private val fragment: Fragment_Impostazioni
    ) :
        Runnable {
        override fun run() {
            fragment.handleRegUserResponse(dataObj, context, type, fragment)
        }
    }

    /**
     * Registers a signed-in account by sending userId and type as a form POST. The call runs
     * asynchronously through the shared OkHttp client, which Firebase Performance monitoring
     * wraps. mContext is captured once, so both callbacks use the same context.
     */
    private fun RegUser(type: String, userId: String) {
        val context = mContext
        val formBody = FormBody.Builder()
            .add("userId", userId)
            .add("type", type)
            .add("os", "ios")
            .add("c", "1")
            .build()

        val request: Request = Request.Builder()
            .url(api.node_server_account + "account/v1/RegUser")
            .post(formBody)
            .build()
        val client = NetworkManager.Shared.client
        // These callbacks run on an OkHttp background thread, so every UI effect is posted to the
        // main looper.
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                // A registration that failed is told to the user.
                Handler(Looper.getMainLooper()).post { Toast.makeText(context, "È avvenuto un errore", Toast.LENGTH_LONG).show() }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // if success
                    if (response.isSuccessful) {
                        // The body is read once as a string and parsed; invalid JSON throws and
                        // reaches onFailure through the catch below.
                        val dataObj = JSONObject(response.body!!.string())
                        val handler = Handler(Looper.getMainLooper())
                        handler.post(UserRegistrationTask(dataObj, context, type, this@Fragment_Impostazioni))
                    } else {
                        // A non-2xx status takes the same failure path, so an HTTP 500 shows the
                        // error toast just like a network error.
                        onFailure(call, IOException("HTTP " + response.code))
                    }
                    response.close()
                } catch (e: Exception) {
                    // Any exception here, including a null body or bad JSON, is wrapped as an
                    // IOException so onFailure logs it and shows the toast.
                    onFailure(call, IOException(e))
                }
            }
        })
    }

    /**
     * Saves the server's token under "user_account" and the account type, e.g. "google", under
     * "user_account_type". It then rebinds the list so the account row's subtitle reads the new
     * type. A response without "token" changes nothing, and any exception is ignored.
     */
    private fun handleRegUserResponse(
        dataObj: JSONObject,
        context: Context?,
        type: String,
        fragment: Fragment_Impostazioni
    ) {
        try {
            if (dataObj.has("token")) {
                val token = dataObj.getString("token")
                // salvo i dati di accesso in ottica preferenza
                val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                editor.putString("user_account", token)
                editor.putString("user_account_type", type)
                editor.apply()

                // ricarico i dati
                fragment.adapter!!.notifyDataSetChanged()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Called from onActivityResult. getResult throws ApiException when sign-in does not complete,
     * and then no registration is made. An account with a null id is also skipped.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            account.id?.let { RegUser("google", it) }
        } catch (e: ApiException) {
            // L'accesso non è riuscito
        }
    }

    /**
     * Signs the client out first, then checks for a last signed-in account. With none, it launches
     * the Google sign-in activity, whose result returns through onActivityResult; otherwise it
     * registers the found account at once. Both paths end in RegUser with type "google".
     */
    fun GoogleSignInReq() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso)
        mGoogleSignInClient!!.signOut()
        val account = GoogleSignIn.getLastSignedInAccount(mContext)

        if (account == null) {
            val signInIntent = mGoogleSignInClient!!.signInIntent
            startActivityForResult(signInIntent, RC_SIGN_IN)
        } else {
            account.id?.let { RegUser("google", it) }
        }
    }
    /**
     * Must run after view is inflated, because it looks up the RecyclerView inside it; it also
     * creates the adapter that initialize relies on.
     */
    fun LoadView(){
        listview = view.findViewById<View>(R.id.listview) as RecyclerView
        adapter = ContentAdapter(mContext, list)
        listview?.setHasFixedSize(true)
        listview?.setAdapter(adapter)
        mLayoutManager = LinearLayoutManager(mContext)
        listview?.setLayoutManager(mLayoutManager)
    }
    /**
     * Builds the rows in display order; each "separator" entry becomes a type-2 row with no
     * content.
     */
    override fun initialize() {
        list.add(ImpostazioniStruct("separator"))
        list.add(ImpostazioniStruct("Versione Premium", "premium", "open", R.drawable.ic_star))
        list.add(ImpostazioniStruct("separator"))
        list.add(ImpostazioniStruct("separator"))
        list.add(ImpostazioniStruct("Collega Account", "account", "account", R.drawable.ic_account_circle_black_24dp))
        list.add(ImpostazioniStruct("separator"))
        // Option rows carry their choices as an array and the stored preference is an index into
        // it, so "Grandi" is saved as 2 and reading 2 back shows "Grandi".
        list.add(ImpostazioniStruct("Dimensioni font nelle ricette", "font_size", "font_size", R.drawable.ic_format_size_black_24dp, arrayOf("Default", "Piccole", "Grandi")))
        list.add(ImpostazioniStruct("Lettura ricette", "do_recipe_mod", "do_recipe_mod", R.drawable.ic_record_voice_over_black_24dp, arrayOf("Default", "Disattiva voce")))
        list.add(ImpostazioniStruct("Notifiche push", "push_notification", "push_notification", arrayOf("Abilitate", "Disattivate"), R.drawable.ic_notifications_black_24dp))
        list.add(ImpostazioniStruct("separator"))
        list.add(ImpostazioniStruct("Contattaci", "contact", "contact", R.drawable.ic_mail_black_24dp))
        list.add(ImpostazioniStruct("Consiglia", "share", "share", R.drawable.ic_send_black_24dp))
        list.add(ImpostazioniStruct("separator"))
        list.add(ImpostazioniStruct("Privacy Policy", "privacy_policy", "privacy_policy", R.drawable.ic_insert_comment_black_24dp ))
        list.add(ImpostazioniStruct("Termini di servizio", "terms_of_service", "terms_of_service", R.drawable.termscondition ))
        // The adapter already holds this list but was created before the rows were added, so it
        // must be told to rebind.
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Hides the loading element and rebinds every row, so each one rereads its preference.
     */
    override fun loading_done() {
        hideLoadingElement()
        adapter!!.notifyDataSetChanged()
    }
    /**
     * Only the RC_SIGN_IN result is handled here; the account task is passed to
     * handleSignInResult, which decides whether to register.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }
    /**
     * Order matters: on_create_view runs first, the layout is inflated into view, then LoadView
     * attaches the adapter and initialize fills the list. Swapping the last two would dereference
     * a null adapter.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        on_create_view()
        view = inflater.inflate(R.layout.fragment_impostazioni, container, false)
        LoadView()
        initialize()
        return view
    }
    /**
     * Delivered on the main thread and only while the fragment is between onStart and onStop.
     * Events with any other rif are ignored, and exceptions are swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventStruct) {
        try {
            if (event.rif.trim { it <= ' ' } == "DoAccountLogin") {
                DoAccountLogin()
            }
        }
        catch (ex: Exception){
        }
    }

    /**
     * Paired with the unregister in onStop, so the fragment never handles "DoAccountLogin" while
     * stopped.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The social-login loading callbacks map straight onto the template's loading element.
     */
    override fun social_loading_hide() {
        hideLoadingElement()
    }
    override fun social_loading_show() {
        showLoadingElement()
    }
    /**
     * Spacer and separator holders only inflate their layouts; onBindViewHolder binds nothing for
     * types 1 and 2.
     */
    class ViewHolderSpacer(inflater: LayoutInflater, parent: ViewGroup?, adapter: ContentAdapter?) : RecyclerView.ViewHolder(
        inflater.inflate(R.layout.problemi_singola_cella_spacer, parent, false)) {
    }
    class ViewHolderSeparator(inflater: LayoutInflater, parent: ViewGroup?, adapter: ContentAdapter?) : RecyclerView.ViewHolder(
        inflater.inflate(R.layout.problemi_singola_cella_separator, parent, false)) {
    }
    /**
     * Icon and title only; used for action rows (type 3) and the account-removal row (type 20).
     */
    class ViewHolderSingle(inflater: LayoutInflater, parent: ViewGroup?, adapter: ContentAdapter?) : RecyclerView.ViewHolder(
        inflater.inflate(R.layout.settings_cell_single, parent, false)) {
        var icon: AppCompatImageView? = null
        var title: TextView? = null
        var line_separator: RelativeLayout? = null
        init {
            icon = itemView.findViewById<View>(R.id.icon) as AppCompatImageView
            title = itemView.findViewById<View>(R.id.title) as TextView
            line_separator = itemView.findViewById<View>(R.id.line_separator) as RelativeLayout
        }
    }
    /**
     * Adds a subtitle that shows either the chosen option or the linked account type; used for
     * type 10 and the default type 0.
     */
    class ViewHolderNormal(inflater: LayoutInflater, parent: ViewGroup?, adapter: ContentAdapter?) : RecyclerView.ViewHolder(
        inflater.inflate(R.layout.settings_cell_normal, parent, false)) {
        var icon: AppCompatImageView? = null
        var title: TextView? = null
        var sub_title: TextView? = null
        var line_separator: RelativeLayout? = null
        init {
            icon = itemView.findViewById<View>(R.id.icon) as AppCompatImageView
            title = itemView.findViewById<View>(R.id.title) as TextView
            sub_title = itemView.findViewById<View>(R.id.sub_title) as TextView
            line_separator = itemView.findViewById<View>(R.id.line_separator) as RelativeLayout
        }
    }

    /**
     * Maps each row's type string to a view type, builds the matching holder and binds per-type
     * click actions. It reads and writes the default SharedPreferences directly and posts EventBus
     * events for actions that need the fragment.
     */
    class ContentAdapter(var context: Context?, var list: ArrayList<ImpostazioniStruct>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Compares the whitespace-trimmed type: "spacer" is 1, "separator" 2, action types such as
         * "open", "contact" or "share" 3, "remove_account" 20 and "account" 10. Anything else,
         * e.g. "font_size", falls to 0, an option row.
         */
        override fun getItemViewType(position: Int): Int {
            val item = list[position]
            if (item.type.trim({ it <= ' ' }) == "spacer") return 1 else if (item.type.trim({ it <= ' ' }) == "separator") return 2 else if (item.type.trim({ it <= ' ' }) == "open") return 3 else if (item.type.trim({ it <= ' ' }) == "contact") return 3 else if (item.type.trim({ it <= ' ' }) == "share") return 3 else if (item.type.trim({ it <= ' ' }) == "terms_of_service") return 3 else if (item.type.trim({ it <= ' ' }) == "privacy_policy") return 3 else if (item.type.trim({ it <= ' ' }) == "terms_of_service") return 3 else if (item.type.trim({ it <= ' ' }) == "remove_module") return 3 else if (item.type.trim({ it <= ' ' }) == "remove_account") return 20 else if (item.type.trim({ it <= ' ' }) == "account") return 10
            return 0
        }

        /**
         * Asks for confirmation before removal: only OK starts removeUserData, and Annulla does
         * nothing. Failures while building or showing the dialog are ignored.
         */
        private fun showRemoveAccountDialog(v: View) {
            // dialog che chiede conferma per la rimozione
            // se conferma allora fare la request al server
            try {
                // Create an AlertDialog Builder
                val builder = AlertDialog.Builder(v.context)

                // Set the dialog properties
                builder.setTitle("Rimuovi account e dati")
                builder.setMessage("Vuoi rimuovere il tuo account e i dati associati?")
                builder.setPositiveButton("OK") { dialogInterface, i -> removeUserData(v, dialogInterface, i)  }
                    .setNegativeButton(
                        "Annulla"
                    ) { dialogInterface, i -> cancelRemoval(dialogInterface, i) }

                val dlg: AlertDialog = builder.create()
                dlg.show()
            }
            catch (_: Exception){}
        }

        /**
         * Starts removeUserDataRequest in a new coroutine scope on the main dispatcher, using the
         * tapped view's context.
         */
        private fun removeUserData(v: View, dialogInterface: DialogInterface, i: Int) {
            val coroutineScope = CoroutineScope(Job() + Dispatchers.Main + CoroutineName("settings") )
            coroutineScope.launch {
                // request
                AppApiCommon.Shared.removeUserDataRequest(v.context)
            }
        }

        private fun cancelRemoval(dialogInterface: DialogInterface, i: Int) {
        }

        /**
         * Shows item.option as a list and saves the tapped index under item.rif, e.g. picking
         * "Piccole" for font_size stores 1. notifyDataSetChanged then rebinds, so the subtitle
         * reads the new index. The adapter's context must be non-null.
         */
        fun OptionChooser(item: ImpostazioniStruct) {
            // Initialize a new instance of AlertDialog.Builder
            val builder = AlertDialog.Builder(context!!)

            // Set the alert dialog title
            builder.setTitle(item.title)

            // initialize the AlertDialog using builder object
            builder.setItems(item.option) { _, which ->
                // save it in the property file
                val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                editor.putInt(item.rif, which)
                editor.apply()
                notifyDataSetChanged()
            }

            // finally, create the alert dialog and show it
            val dialog = builder.create()
            dialog.show()
        }

        /**
         * View types 20 and 3 share the single-line layout, while 10, 0 and any unknown type share
         * the layout with a subtitle.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 1) {
                ViewHolderSpacer(LayoutInflater.from(
                    parent.context
                ), parent, this)
            } else if (viewType == 2) {
                ViewHolderSeparator(LayoutInflater.from(
                    parent.context
                ), parent, this)
            } else if (viewType == 20) {
                ViewHolderSingle(LayoutInflater.from(
                    parent.context
                ), parent, this)
            } else if (viewType == 3) {
                ViewHolderSingle(LayoutInflater.from(
                    parent.context
                ), parent, this)
            }
            else if (viewType == 10) {
                ViewHolderNormal(LayoutInflater.from(
                    parent.context
                ), parent, this)
            }
            else {
                ViewHolderNormal(LayoutInflater.from(
                    parent.context
                ), parent, this)
            }
        }
        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Binds by view type through separate checks; types 1 and 2 fall through without binding.
         * Each click listener looks the item up again from the holder's current position rather
         * than keeping the bound one.
         */
        override fun onBindViewHolder(holder_: RecyclerView.ViewHolder, position: Int) {

            val item = list[position]
            // The remove-account row only opens the confirmation dialog.
            if (getItemViewType(position) == 20) {
                val holder = holder_ as ViewHolderSingle
                holder.icon!!.setImageResource(item.res_image)
                holder.title!!.text = item.title
                holder.itemView.setOnClickListener { v ->
                    // DO DIALOG THAT ASK FOR ACCOUNT REMOVE
                    showRemoveAccountDialog(v)
                }
            }
            if (getItemViewType(position) == 3) {
                val holder = holder_ as ViewHolderSingle
                holder.icon!!.setImageResource(item.res_image)
                holder.title!!.text = item.title
                holder.itemView.setOnClickListener {
                    try {
                        // the item is read again at click time
                        val item = list[holder_.bindingAdapterPosition]

                        if (item.rif.trim { it <= ' ' } == "push_notification")
                            OptionChooser(item)
                        if (item.rif.trim { it <= ' ' } == "font_size" )
                            OptionChooser(item)
                        if (item.rif.trim { it <= ' ' } == "image_quality" )
                            OptionChooser(item)
                        if (item.rif.trim { it <= ' ' } == "account" ){
                            // The fragment receives this event and starts Google sign-in.
                            EventBus.getDefault().post(EventStruct("DoAccountLogin"))
                        }
                        if (item.rif.trim { it <= ' ' } == "premium" ){
                            // Posts "load_main_fragment" with "premium" as its second value; this
                            // adapter does not handle it.
                            EventBus.getDefault().post(EventStruct("load_main_fragment", "premium"))
                        }
                        if (item.rif.trim { it <= ' ' } == "contact" ){

                            // Opens a mail app through a mailto URI with ACTION_VIEW; if no app
                            // can handle it, startActivity throws and the outer catch drops the
                            // click.
                            val emailto =  Uri.parse("mailto:info@mail.example")
                            holder.itemView.context.startActivity(Intent(Intent.ACTION_VIEW, emailto))
                        }
                        if (item.rif.trim { it <= ' ' } == "share" ){
                            // A plain-text share intent, wrapped in a chooser so the user picks
                            // the target app.
                            val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
                            sharingIntent.type = "text/plain"
                            sharingIntent.putExtra(
                                android.content.Intent.EXTRA_TEXT,
                                "Scarica l'app Ricette Parlanti https://link.example/app"
                            )
                            holder.itemView.context.startActivity(
                                Intent.createChooser(
                                    sharingIntent,
                                    "Condividi"
                                )
                            )
                        }

                        // TERMINI DI SERVIZIO
                        if (item.rif.trim { it <= ' ' } == "terms_of_service" ){
                            holder.itemView.context.startActivity( Intent(holder.itemView.context, TermsOfService::class.java))
                        }
                        // PRIVACY POLICY
                        if (item.rif.trim { it <= ' ' } == "privacy_policy" ){
                            try
                            {
                                // The policy URL is read from Firebase Remote Config at tap time;
                                // if it cannot be opened, the exception is swallowed.
                                val i = Intent(Intent.ACTION_VIEW, Uri.parse(FirebaseRemoteConfig.getInstance().getString("privacy_policy")))
                                holder.itemView.context.startActivity(i)
                            }
                            catch(_: java.lang.Exception) {
                            }
                        }
                    }
                    catch (_: Exception) {}
                }
            }
            if (getItemViewType(position) == 10) {
                val holder = holder_ as ViewHolderNormal
                holder.icon!!.setImageResource(item.res_image)
                holder.title!!.text = item.title
                // Shows the linked account type with its first letter capitalised, e.g. "google"
                // becomes "Google"; when nothing is stored, the default text is shown as it is.
                val type_account = PreferenceManager.getDefaultSharedPreferences(context).getString("user_account_type", "Nessun account collegato")
                holder.sub_title!!.text = type_account!!.substring(0, 1).uppercase(Locale.getDefault()) + type_account.substring(1)

                holder.itemView.setOnClickListener {
                    // A click that arrives after the row has left the adapter has NO_POSITION and
                    // is ignored.
                    if (holder_.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    val item = list[holder_.adapterPosition]
                    if (item.rif.trim { it <= ' ' } == "push_notification")
                        OptionChooser(item)
                    if (item.rif.trim { it <= ' ' } == "font_size" )
                        OptionChooser(item)
                    if (item.rif.trim { it <= ' ' } == "image_quality" )
                        OptionChooser(item)
                    if (item.rif.trim { it <= ' ' } == "do_recipe_mod" )
                        OptionChooser(item)

                    if (item.rif.trim { it <= ' ' } == "account" ){
                        EventBus.getDefault().post(EventStruct("DoAccountLogin"))
                    }
                }
            }
            if (getItemViewType(position) == 0) {
                val holder = holder_ as ViewHolderNormal
                holder.icon!!.setImageResource(item.res_image)
                holder.title!!.text = item.title
                // Reads the saved choice index for this row's rif, defaulting to 0, the first
                // option; an index outside the array throws and is caught, and the subtitle is
                // then not set.
                val option = PreferenceManager.getDefaultSharedPreferences(context).getInt(item.rif, 0)
                try{
                    holder.sub_title!!.text = item.option[option]
                }
                catch (_: Exception){}

                holder.itemView.setOnClickListener {
                    if (holder_.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    val item = list[holder_.adapterPosition]
                    if (item.rif.trim { it <= ' ' } == "push_notification")
                        OptionChooser(item)
                    if (item.rif.trim { it <= ' ' } == "font_size" )
                        OptionChooser(item)
                    if (item.rif.trim { it <= ' ' } == "image_quality" )
                        OptionChooser(item)
                    if (item.rif.trim { it <= ' ' } == "do_recipe_mod" )
                        OptionChooser(item)

                    if (item.rif.trim { it <= ' ' } == "account" ){
                        EventBus.getDefault().post(EventStruct("DoAccountLogin"))
                    }
                }
            }
        }
    }
}
