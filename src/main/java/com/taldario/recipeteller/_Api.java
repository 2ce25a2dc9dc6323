/*
 * Helper bound to one Activity, shared across screens. The constructor captures the screen density
 * and the screen size in pixels and in dp. The other methods read and write the account token in
 * default shared preferences, test for a large screen, and produce MD5 hex strings. NoteActivity
 * builds its request URLs from node_server_account and keeps its token through GetUserAccount and
 * SetUserAccount. The token key user_account is also written directly by NoteActivity after
 * registration, so both places must keep the same key.
 */
package com.taldario.recipeteller;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// Classe che salva alcuni dati che utilizziamo in varie pagine o varie funzioni
public class _Api
{
    //region Variabili
    public Activity main = null;

    private String p_token = "u09c3FhHZivdmdc77M633jTDyrAhAWKJMBJvgV4XlIntwBdxw5i2O4R8n3fn03hKZUL88ZQNiJ3xwdkOaNsX8grmcuchanqjDP6axDaMu+/7n07emEhbgAtVJd2dNMCm2TvIEhEXBQLU4zAz8X5u5GzYl7aZjUEfiespLhfL1y/qeyrCJA/4MJfiaVayKHyMtxR1/Z1MyhwaFQH2XLi2MflRdjNeLg03LygzDTdGCW9lWhsjvR3crZx26OQqQ9LkSmDq2o+Cy4Z8CjghNK+85OQdLTl0lyOREbEa3peDuLwjcXT6wTTp4OBIAXpf9erL340QXR1MSHbLME+Urgd/1Q==";

    public String audio_server = "https://s3-eu-west-1.amazonaws.com/app.ricette/audio/";
    public String node_server_account = "https://cdn-ricette.recipes.example/";
    public String image_server = "";

    public float density = 0;
    public float dpWidth = 0;
    public float dpHeight = 0;
    public float realWidth = 0;
    public float realHeight = 0;
    //endregion

    public _Api(Activity m )
    {
        // The activity must already have a window, since the constructor reads its window manager
        // and resources.
        this.main = m;

        //region Inizializza dimensioni
        WindowManager wm = main.getWindowManager();
        Display display = wm.getDefaultDisplay();
        //
        DisplayMetrics metrics = new DisplayMetrics();
        // The dp sizes divide pixels by density, e.g. 1080 px wide at density 3.0 gives 360 dp.
        display.getMetrics(metrics);
        //
        this.density = main.getResources().getDisplayMetrics().density;
        this.dpWidth =  metrics.widthPixels / this.density;
        this.dpHeight =  metrics.heightPixels / this.density;
        this.realWidth = metrics.widthPixels;
        this.realHeight = metrics.heightPixels;

        //endregion
    }

    public String GetUserAccount()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(main);
        // Returns an empty string when no token was stored, which callers treat as signed out.
        return sharedPref.getString("user_account", "");
    }
    public void SetUserAccount( String account )
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(main);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_account", account);
        // apply writes to disk in the background, but the new value is visible to later reads at
        // once.
        editor.apply();
    }

    // Verifica se siamo in presenza di un tablet
    // region TABLET
    public Boolean isTablet()
    {
        // Masks the size bits of screenLayout, so both large and xlarge screens count as tablets.
        return (main.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    //endregion

    // region MD5
    public String md5(String s)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so hashes of non-ASCII text depend on
            // it.
            byte[] messageDigest = digest.digest(s.getBytes());
            // Signum 1 keeps the number non-negative so the hex has no minus sign. Padding
            // restores the leading zeros BigInteger drops, e.g. a digest starting with byte 0x0f
            // gives 31 hex digits, padded to 32.
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);
            return String.format("%32s", md5).replace(' ', '0');
        } catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
        // An empty string is returned only when MD5 is unavailable.
        return "";
    }
    //endregion

}
