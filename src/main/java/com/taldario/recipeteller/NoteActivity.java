/*
 * Shows and edits a per-recipe note kept on a remote account server. On creation the recipe key,
 * title and header image come from the launching intent's parcel. If a stored account token
 * exists, the note is fetched with GetNote; otherwise a placeholder text is shown. Tapping the
 * note or the button either starts Google sign-in or opens the editor at once. Sign-in trades the
 * Google id for a token through RegUser, then fetches the note with EditAfterGet set so the editor
 * opens when it arrives. Saving goes through StoreAndExit, and back and up go through exitreq.
 * Replies arrive on OkHttp threads, so every view change is posted to the main looper.
 */
package com.taldario.recipeteller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.taldario.common.AdManager_InsideActivity;
import com.taldario.recipeteller.appstart.NetworkManager;
import com.taldario.structs.DataMessageStruct;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class NoteActivity extends AppCompatActivity
{
    //region Variables
    AdManager_InsideActivity mAdManager_InsideActivity;
    /**
     * Request code that ties the sign-in screen's result back to onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;
    //
    private String rif = "";
    /**
     * Account token from preferences or from RegUser; an empty value means signed out, which makes
     * HandleFabClick start sign-in instead of editing.
     */
    private String userData = "";

    private _Api api = null;
    //
    private FloatingActionButton fab = null;
    private ImageView image = null;
    private TextView mainText = null;
    private AppBarLayout app_bar = null;
    private LinearLayout StaticView = null;
    private LinearLayout EditView = null;
    private EditText noteEditText = null;
    private RelativeLayout ButtonNoteSend = null;
    private TextView title = null;
    /**
     * Set when the editor is opened, not when text changes, so exitreq asks to save after any
     * visit to the editor.
     */
    private Boolean unsavedChanges = false;
    /**
     * One-shot flag read by the GetNote reply: RegUser sets it after a sign-in so the editor opens
     * once the note is loaded, and the reply clears it.
     */
    public Boolean EditAfterGet = false;
    //endregion

    @Override
    public void onBackPressed() {
        // Back goes through the same save prompt as the toolbar up arrow.
        exitreq();
    }

    //region onCreate
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        // region ads
        mAdManager_InsideActivity = new AdManager_InsideActivity(this, this, findViewById(R.id.container), "note");
        // endregion ads

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and is routed to
        // exitreq.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //region Inizializza gli oggetti
        setTitle("");
        //
        image = findViewById(R.id.image);
        mainText = findViewById(R.id.mainText);
        app_bar = findViewById(R.id.app_bar);
        StaticView = findViewById(R.id.StaticView);
        EditView = findViewById(R.id.EditView);
        noteEditText = findViewById(R.id.noteEditText);
        ButtonNoteSend = findViewById(R.id.ButtonNoteSend);
        title = findViewById(R.id.title);
        //
        api = new _Api(this);
        //
        fab = findViewById(R.id.fab);
        //endregion

        GetUserData();
        // The floating button and the read-only note share one handler, so both start sign-in or
        // open the editor depending on userData.
        fab.setOnClickListener(view -> HandleFabClick());
        ButtonNoteSend.setOnClickListener(view -> StoreAndExit());
        StaticView.setOnClickListener(view -> HandleFabClick());
    }
    //endregion

    //region onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    //endregion

    //region onConfigurationChanged
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        try
        {
            // Reloads the ad after a configuration change such as rotation; any exception here is
            // swallowed.
            if( mAdManager_InsideActivity != null)
            {
                //region Ridisegna la pubblicità se presente
                mAdManager_InsideActivity.adManager.reloadAd();
                //endregion
            }
        }catch(Exception ignored) {}
    }
    //endregion

    //region onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            exitreq();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    // region utility
    public void showLoadingElement(){
        // The loading panel is shown before each request and hidden in both the success and
        // failure paths of GetNote and in the failure path of StoreAndExit.
        RelativeLayout layout = findViewById(R.id.loading_panel);
        layout.setVisibility(View.VISIBLE);
    }

    public void hideLoadingElement(){
        RelativeLayout layout = findViewById(R.id.loading_panel);
        layout.setVisibility(View.GONE);
    }
    // endregion utility

    private void GetDataNow()
    {
    }

    private void GetUserData()
    {
        // getParcelableExtra returns null when the extra is absent; the resulting exception is
        // caught below, so rif, title and image keep their defaults.
        DataMessageStruct dataEvent = getIntent().getParcelableExtra("data_obj");
        try
        {
            if(dataEvent.data_map.get("rif") != null)
            {
                rif = dataEvent.data_map.get("rif");
            }
            if(dataEvent.data_map.get("title") != null)
            {
                title.setText(dataEvent.data_map.get("title"));
            }
            // Both keys are needed because the URL nests the picture name under the image folder,
            // e.g. image a1 and picture b2 give .../images/a1/b2_big.jpg/get/720x540.webp.
            if(dataEvent.data_map.get("image") != null && dataEvent.data_map.get("picture") != null)
            {
                String url =
                        "https://cloudimage.recipes.example/v1/ricette/s3/app.ricette/images/"+dataEvent.data_map.get("image")
                                +"/"+dataEvent.data_map.get("picture")+"_big.jpg/get/720x540.webp";
                // Coil loads the picture asynchronously and crossfades it into the header image,
                // which is the request's target.
                ImageLoader loader = Coil.imageLoader(image.getContext());
                ImageRequest request = new ImageRequest.Builder(image.getContext())
                        .data(url)
                        .crossfade(true)
                        .target(image)
                        .build();
                loader.enqueue(request);
            }
        }catch(Exception ignore){}

        // The token is read after the intent so that rif is already set when GetNote posts it.
        userData = api.GetUserAccount();
        StaticView.setVisibility(View.VISIBLE);
        if( !userData.trim().equals(""))
        {
            GetNote(userData);
        }
        else
        {
            mainText.setText("Non hai ancora aggiunto nessuna nota");
        }
    }

    // region GetNote
    private void GetNote(String token)
    {
        // Fetches the note for rif with the given token and fills both the read view and the
        // editor.
        showLoadingElement();

        // Form fields: the account token, the recipe key, and fixed os and c values.
        RequestBody postBody = new FormBody.Builder()
                .add("token", token)
                .add("rif", rif)
                .add("os", "ios")
                .add("c", "1")
                .build();
        Request request = new Request.Builder().url(api.node_server_account + "account/v1/GetNote").post(postBody).build();
        okhttp3.Call call = NetworkManager.client.newCall(request);

        // The call runs asynchronously while being recorded for Firebase Performance; both
        // callbacks run off the main thread, hence the main-looper posts.
        FirebasePerfOkHttpClient.enqueue(call, new Callback()
        {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull final IOException e)
            {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(() ->
                {
                    try
                    {
                        hideLoadingElement();
                        mainText.setText("È avvenuto un errore");
                    }catch (Exception ignore){}
                });
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull final Response response)
            {
                try
                {
                    if (response.isSuccessful())
                    {
                        // The body is read on the worker thread, since string() performs I/O; only
                        // the parsed object goes to the main thread.
                        final JSONObject obj = new JSONObject(response.body().string());
                        new Handler(Looper.getMainLooper()).post(() ->
                        {
                            try
                            {
                                hideLoadingElement();
                                if(obj.has("data"))
                                {
                                    try
                                    {
                                        // The note is double-encoded: the outer data field holds a
                                        // JSON string whose own data field is the text, matching
                                        // how StoreAndExit wraps the note before sending.
                                        JSONObject objData = new JSONObject(obj.getString("data"));
                                        if(objData.has("data"))
                                        {
                                            mainText.setText(objData.getString("data"));
                                            // Seeding the editor from the shown text makes editing
                                            // start from the stored note.
                                            noteEditText.setText(mainText.getText());
                                        }
                                    }catch(Exception ignore){}
                                }
                                // A response code of 400 clears the stored and in-memory token, so
                                // the next tap on the note starts sign-in again.
                                if(obj.has("response_code") && obj.getInt("response_code") == 400)
                                {
                                    api.SetUserAccount("");
                                    userData = "";
                                }

                                // The placeholder is set after noteEditText was copied, so it
                                // appears only in the read view and not in the editor.
                                if( mainText.getText().toString().trim().equals("") )
                                {
                                    mainText.setText("Non hai ancora aggiunto nessuna nota");
                                }

                                // Same steps as the editing branch of HandleFabClick; the flag is
                                // cleared first so a later GetNote does not reopen the editor.
                                if(EditAfterGet)
                                {
                                    EditAfterGet = false;

                                    app_bar.setExpanded(false, false);
                                    StaticView.setVisibility(View.GONE);
                                    EditView.setVisibility(View.VISIBLE);
                                    fab.hide();
                                    noteEditText.requestFocus();
                                    unsavedChanges = true;
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(noteEditText, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }catch(Exception ignore){}
                        });
                    }
                    else
                    {
                        // Non-2xx replies are closed and routed to onFailure so the user sees the
                        // same error text; parsing exceptions take the same path through the catch
                        // below.
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }catch(Exception e){ onFailure(call, new IOException(e)); }
            }
        });
    }
    //endregion

    // region Gestione accesso
    void HandleFabClick()
    {
        // With no token, sign-in runs, and the editor is opened later from the GetNote reply
        // through EditAfterGet.
        if(userData.trim().equals(""))
        {
            // Login
            DoAccountLogin();
        }
        else
        {
            // Collapsing the app bar without animation and hiding the button gives the screen to
            // the editor.
            app_bar.setExpanded(false, false);
            StaticView.setVisibility(View.GONE);
            EditView.setVisibility(View.VISIBLE);
            fab.hide();
            noteEditText.requestFocus();

            // Marked before any typing, so leaving the editor goes through the save prompt even
            // when nothing was changed.
            unsavedChanges = true;
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(noteEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    private void DoAccountLogin()
    {
        GoogleSignInReq();
    }
    // endregion Gestione accesso

    // region GoogleSignInReq
    public void GoogleSignInReq()
    {
        // Fa la configurazione
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mGoogleSignInClient.signOut();

        // Controlla se l'utente accesso con google
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // With no cached account the sign-in screen is launched and its answer arrives in
        // onActivityResult; otherwise the cached Google id is registered directly.
        if (account == null)
        {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
        else
        {
            RegUser("google", account.getId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in request code is handled; the account task is read at once in
        // handleSignInResult.
        if (requestCode == RC_SIGN_IN)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in was cancelled or failed; that case is
            // dropped with no message and no registration.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            RegUser("google", account.getId());
        } catch (ApiException e) {
            // Signed in failed
        }
    }
    //endregion

    // region RegUser
    private void RegUser(String type, String id)
    {
        // The server exchanges the Google account id and its type for an account token.
        RequestBody postBody = new FormBody.Builder()
                .add("userId", id)
                .add("type", type)
                .add("os", "ios")
                .add("c", "1")
                .build();
        Request request = new Request.Builder().url(api.node_server_account + "account/v1/RegUser").post(postBody).build();
        // The activity is captured for the toast and the preferences used in the callbacks.
        Context context = this;
        okhttp3.Call call = NetworkManager.client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new Callback()
        {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull final IOException e) {
                e.printStackTrace();
                // A registration that failed is told to the user.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "È avvenuto un errore", Toast.LENGTH_LONG).show()); }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull final Response response) {
                try {
                    if (response.isSuccessful()) {
                        final JSONObject obj = new JSONObject(response.body().string());
                        new Handler(Looper.getMainLooper()).post(() ->
                        {
                            try
                            {
                                // A reply without a token changes nothing on screen.
                                if (obj.has("token"))
                                {
                                    String token = obj.getString("token");
                                    // The token is written under the same key that
                                    // _Api.GetUserAccount reads, together with the account type,
                                    // so a later launch finds it and skips sign-in.
                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("user_account", token);
                                    editor.putString("user_account_type", type);
                                    editor.apply();

                                    userData = token;
                                    // EditAfterGet makes the following GetNote reply open the
                                    // editor.
                                    EditAfterGet = true;
                                    GetNote(token);
                                }
                            }
                            catch (Exception ignore) { }
                        });
                    } else {
                        // Non-2xx replies are turned into the same error toast as network
                        // failures.
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                } catch (Exception ignore) { }
            }
        });
    }
    //endregion

    // Salva le note nel database e chiude
    // region StoreAndExit
    public void StoreAndExit()
    {
        // Sends the editor text for rif and closes the screen only after a successful reply.
        showLoadingElement();

        try
        {
            JSONObject obj = new JSONObject();
            // The text is wrapped as an object with a data field, which GetNote unwraps; e.g. the
            // text hi is sent as {"data":"hi"}.
            obj.put("data", noteEditText.getText().toString());

            RequestBody postBody = new FormBody.Builder()
                    .add("token", userData)
                    .add("note", obj.toString())
                    .add("rif", rif)
                    .add("os", "ios")
                    .add("c", "1")
                    .build();
            Request request = new Request.Builder().url(api.node_server_account + "account/v1/SetNote").post(postBody).build();
            okhttp3.Call call = NetworkManager.client.newCall(request);

            FirebasePerfOkHttpClient.enqueue(call, new Callback()
            {
                @Override
                public void onFailure(@NonNull okhttp3.Call call, @NonNull final IOException e)
                {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(() ->
                    {
                        hideLoadingElement();
                        Toast.makeText(NoteActivity.this, "La nota non è stata salvata", Toast.LENGTH_LONG).show();
                    });
                }

                @Override
                public void onResponse(@NonNull okhttp3.Call call, @NonNull final Response response)
                {
                    try
                    {
                        if (response.isSuccessful())
                        {
                            // The screen closes only after a 2xx reply; on failure the loading
                            // panel is hidden, a toast is shown, and the editor stays open.
                            finish();
                        }
                        else
                        {
                            onFailure(call, new IOException("HTTP " + response.code()));
                        }
                        // The response is closed after either branch.
                        response.close();
                    }catch(Exception ignored){}
                }
            });
        }catch(Exception ignored){}
    }
    //endregion

    public void exitreq( )
    {
        // If the editor was never opened, the screen closes at once. Otherwise a dialog appears:
        // No closes without saving, and Ok saves and closes only if the save succeeds.
        if(!unsavedChanges)
        {
            finish();
        }
        else
        {
            new androidx.appcompat.app.AlertDialog.Builder(NoteActivity.this)
                    .setTitle("Salva")
                    .setMessage("Vuoi salvare le ultime modifiche?")
                    .setNegativeButton("No", (dialog, which) -> finish())
                    .setPositiveButton("Ok", (dialog, which) -> StoreAndExit())
                    .create()
                    .show();
        }
    }

}
