/*
 * Drives the step-by-step reading mode of a recipe shown in DetailView. It keeps audio for the
 * ingredient header and for each step as files in the app's private storage, and plays the file
 * for the current step. DownloadData reuses those files when info_audio.dat names the same recipe
 * and every file is present; otherwise it clears them and starts a download whose results arrive
 * in onDownloadResult or get_data. Those handlers write the files, mark the recipe loaded and
 * record its reference, after which NextStep and PrevStep move current_step and call PlayCurrent.
 * In silent mode no audio is fetched or played; only the step text changes.
 */
package com.taldario.recipeteller;

import android.content.Context;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import com.taldario.utilities.DataRequest;
import com.taldario.utilities.dataRequestProtocol;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives DataRequest replies through get_data; all file and view access goes through the
 * DetailView passed in.
 */
public class DetailViewLettura implements  dataRequestProtocol{

    private static final String TAG = "DetailViewLettura";
    static void playbackDone(MediaPlayer player){

    }

    public DetailView main;
    /**
     * Set from the do_recipe_mod preference; when true, audio is neither downloaded nor played.
     */
    public Boolean silentMode = false;
    public long LastChange = 0;
    /**
     * Number of body chunks to request: one for every six steps, rounded up.
     */
    public double bodyChunkCount = 0;
    /**
     * Gates NextStep and PrevStep; it turns true once the header and all body files exist, or at
     * once in silent mode.
     */
    public Boolean hasLoded = false;
    /**
     * -1 stands for the ingredient header, and 0 or more indexes main.detail.passi.
     */
    public int current_step = -1;
    public RelativeLayout loading = null;

    /**
     * Hides the loading view at start; the catch covers a layout without R.id.loading, where
     * findViewById returns null.
     */
    public DetailViewLettura(DetailView caller)
    {
        main = caller;
        loading = main.findViewById(R.id.loading);
        try {
            loading.setVisibility(View.GONE);
        } catch (Exception ex) {}
        if (PreferenceManager.getDefaultSharedPreferences(main).getInt("do_recipe_mod",0) == 1)
        {
            silentMode = true;
        }
    }

    /**
     * Reads the stream to its end and closes it. readLine drops line breaks, so the lines are
     * joined with no separator, which JSON parsing tolerates.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Removes the cached recipe marker, the header audio and the body files. Body files are
     * deleted from body_0 upward, and the loop stops at the first missing index, so with body_2
     * absent a body_3 would stay.
     */
    public void ClearData()
    {
        /**Clear Data**/
        File ff = new File(main.getFilesDir() +"/"+"info_audio.dat");
        if (ff.exists())
        {
            try{
                ff.delete();
            }
            catch (Exception ex){ }
        }
        ff = new File(main.getFilesDir() +"/"+"header");
        if (ff.exists())
        {
            try{
                ff.delete();
            }
            catch (Exception ex){ }
        }
        try{
            int pp = 0;
            while (true) {
                ff = new File(main.getFilesDir() + "/" + "body_" + String.valueOf(pp));
                if (ff.exists()) {
                    try {
                        ff.delete();
                    } catch (Exception ex) {
                    }
                    pp++;
                } else {
                    break;
                }
            }
        }catch (Exception exx)
        {

        }
        //Clear Data End
    }


    /**
     * Takes one of three paths: silent mode jumps to step 0 without files, a matching cache plays
     * at once, and otherwise old files are cleared and a download starts with the loading view
     * shown.
     */
    public void DownloadData()
    {
        /**Download Section**/
        if (silentMode)
        {
            hasLoded = true;
            current_step = 0;
            PlayCurrent();
            return;
        }

        hasLoded = false;
        // The cache counts only when the stored reference matches this recipe and the header plus
        // one body file per step all exist.
        if (GetCurrentStored().trim().equals(main.detail.rif.trim()) && HasHeader() && HasPiece())
        {
            hasLoded = true;
            PlayCurrent();
            return;
        }
        else
        {
            ClearData();
        }

        main.showLoadingElement();
        try {
            loading.setVisibility(View.VISIBLE);
        } catch (Exception ex) {}

        // For example, 13 steps give ceil(13 / 6.0) = 3; the cast to double keeps the division
        // from truncating before ceil.
        bodyChunkCount = Math.ceil((double)main.detail.passi.size() / 6);




        //New Audio Download Version
        _ApiV2.download_audio(main, main.detail.s3_image, bodyChunkCount, (success, result) -> onDownloadResult(success, result));

        //Data Request Android Header
        DataRequest request = new DataRequest();
        request.url = main.api.audio_server + main.detail.s3_image + "/_title_android.dat";
        request.type = "AUDIO";
        // The rif value "header" is what get_data checks to tell a header reply from a body reply.
        request.rif = "header";
        request.post_parameter.put("rif","header");
        request.post_parameter.put("ricetta_rif", main.detail.rif);
        request.post_parameter.put("passi_number", String.valueOf(main.detail.passi.size()));
        request.post_parameter.put("invalidate_cache", "true");
    }

    /**
     * Handles results of the download started in DownloadData: "error" only hides the loading
     * element, and "header" also plays the current step. For any result, once the header and every
     * body file exist, it marks the recipe loaded and writes info_audio.dat with this recipe's
     * reference, which DownloadData later compares to skip downloading.
     */
    void onDownloadResult(Boolean success, String dati) {

        if (dati.trim().equals("error"))
        {
            main.hideLoadingElement();
        }

        if (dati.trim().equals("header"))
        {
            main.hideLoadingElement();
            PlayCurrent();
        }

        if(HasHeader() && HasPiece())
        {
            hasLoded = true;
            try {
                loading.setVisibility(View.GONE);
            } catch (Exception ex) {}
        }


        if(HasHeader() && HasPiece())
        {
            try {
                JSONObject obj = new JSONObject();
                obj.put("rif", main.detail.rif);
                try {
                    // MODE_PRIVATE replaces any earlier marker, so only the last fully loaded
                    // recipe is remembered.
                    FileOutputStream outputStream = this.main.openFileOutput("info_audio.dat", Context.MODE_PRIVATE);
                    outputStream.write(obj.toString().getBytes());
                    outputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            catch (Exception ex2)
            {

            }
            hasLoded = true;
            try {
                loading.setVisibility(View.GONE);
            } catch (Exception ex) {}
        }

    }

    /**
     * Returns the recipe reference saved in info_audio.dat, or an empty string when the file is
     * missing, unreadable, not JSON, or has no rif key.
     */
    public String GetCurrentStored()
    {
        try {
            File ff = new File(main.getFilesDir() +"/"+"info_audio.dat");
            if (ff.exists())
            {
                String s = convertStreamToString(new FileInputStream(ff));
                JSONObject obj = new JSONObject(s);
                if (obj.has("rif"))
                {
                    return obj.getString("rif");
                }
            }
        } catch (Exception ex)
        {

        }


        return "";
    }

    public Boolean HasHeader()
    {
        File ff = new File(main.getFilesDir()  +"/"+"header");
        if (ff.exists() )
        {
            return true;
        }
        return false;
    }

    /**
     * Expects one body file per step, body_0 through body_(n-1), and returns false for a recipe
     * with no steps, so an empty recipe never counts as cached. For 3 steps it checks body_0,
     * body_1 and body_2, and a single missing file gives false.
     */
    public Boolean HasPiece()
    {
        int pp = 0;
        Boolean ok = true;
        if (main.detail.passi.size() == 0)
        {
            return false;
        }

        while(pp < main.detail.passi.size())
        {
            if (!(new File(main.getFilesDir() +"/"+"body_"+pp).exists()))
            {
                ok=false;
            }
            pp++;
        }

        return ok;
    }



    public void WriteBase64ToFile(String data, String fileName)
    {
        // Malformed input throws here, before the file is opened. Write
        // errors are only logged, and an existing file is overwritten.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        try {
            try (FileOutputStream outputStream = main.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                outputStream.write(bytes);
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Updates the step text and then, outside silent mode, plays the audio file for current_step.
     * Step -1 shows a fixed ingredients caption and plays the header file, and any other step
     * shows its description and plays body_<step>. A missing file leaves the text updated and
     * plays nothing.
     */
    public void PlayCurrent()
    {
        main.SelectCurrent();

        ((RelativeLayout) main.findViewById(R.id.current_step_container)).setVisibility(View.VISIBLE);
        final TextSwitcher stepText = main.findViewById(R.id.current_step_text);
        if (current_step == -1)
        {
            stepText.setText("Lettura ingredienti");
        }
        else
        {
            // An out-of-range step leaves the previous text in place.
            try{
                stepText.setText(main.detail.passi.get(current_step).desc);
            }catch (Exception ex2)
            {

            }
        }

        if (silentMode) { return; }
        String fileName = "body_"+current_step;
        if (current_step == -1) { fileName = "header"; }
        File ff = new File(main.getFilesDir() +"/"+fileName);
        if (ff.exists() )
        {
            try {
                // Each step gets a fresh player, and the existing one is released first, so
                // main.mediaPlayer must hold a player on entry.
                main.mediaPlayer.release();
                main.mediaPlayer = null;
                main.mediaPlayer = new MediaPlayer();
                main.mediaPlayer.stop();
                main.mediaPlayer.setOnPreparedListener(new PlayerPreparedListener());
                main.mediaPlayer.setOnCompletionListener(new PlayerCompletionListener());
                main.mediaPlayer.setDataSource(ff.getAbsolutePath());
                // Preparation runs asynchronously, and the listeners set above receive the
                // prepared and completion events.
                main.mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public void NextStep()
    {


        // Ignored until loading has finished, and also while main.Helpchild is set.
        if (!hasLoded)
        {
            return;
        }
        if (main.Helpchild != null) { return; }
        current_step = current_step + 1;
        // Clamps at the last step: with 5 steps, a move from 4 stays at 4. With no steps the bound
        // is -1, so current_step stays on the header.
        if (current_step >= main.detail.passi.size()-1) {current_step = main.detail.passi.size()-1;}
        PlayCurrent();
    }

    public void PrevStep()
    {
        if (!hasLoded)
        {
            return;
        }
        current_step = current_step - 1;
        // Never goes below -1, the header position, so pressing at the header replays the
        // ingredient audio.
        if (current_step < -1) {current_step = -1;}
        PlayCurrent();
    }

    /**
     * Locks the detail view into reading mode and sets up the camera before downloading; if either
     * call throws, DownloadData still runs from the catch.
     */
    public void initialize()
    {
        try {
            this.main.LockLetturaModality();
            this.main.InitializeCamera();
            this.DownloadData();
        }catch (Exception ex)
        {
            this.DownloadData();
        }
    }

    /**
     * Handles DataRequest replies by their rif. A header reply carries JSON with a base64 data
     * field, saved as the header file, and a body reply carries a JSON array whose entries name
     * their body file suffix. Replies with a code other than 200 only hide the loading element.
     */
    @Override
    public void get_data(DataRequest data) {
        main.hideLoadingElement();
        if (data.rif.trim().equals("header") && data.response_code == 200)
        {
            try{
                JSONObject obj = new JSONObject(data.data);
                if (obj.has("data"))
                {
                    String src = obj.getString("data");
                    WriteBase64ToFile(src, "header");
                    PlayCurrent();
                }
                int pp = 0;
                // Builds one body request per chunk, numbered from 0 up to bodyChunkCount.
                while (pp < bodyChunkCount)
                {
                    DataRequest request = new DataRequest();
                    request.url = main.api.audio_server + main.detail.s3_image + "/_body_android_"+pp+".dat";
                    request.type = "AUDIO";
                    request.rif = "body";
                    request.post_parameter.put("rif",String.valueOf(pp));
                    data.post_parameter.put("invalidate_cache", "true");
                    pp++;
                }
                if(HasHeader() && HasPiece())
                {
                    hasLoded = true;
                    try {
                        loading.setVisibility(View.GONE);
                    } catch (Exception ex) {}
                }
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }


        if (data.rif.trim().equals("body") && data.response_code == 200 )
        {
            try{
                JSONArray obj = new JSONArray(data.data);
                int pp = 0;
                while (pp < obj.length()) {
                    // Each array entry is itself a JSON string, parsed again into an object, and
                    // entries without data or name are skipped. For example, an entry named 2 is
                    // written to body_2.
                    JSONObject item = new JSONObject(obj.getString(pp));
                    if (item.has("data") && item.has("name")) {
                        String src = item.getString("data");
                        WriteBase64ToFile(src, "body_" + item.getString("name"));
                    }
                    pp++;
                }
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }

            //Data Request Ready!
            if(HasHeader() && HasPiece())
            {
                try {
                    JSONObject obj = new JSONObject();
                    // The reference saved to info_audio.dat is the ricetta_rif post parameter
                    // carried by this reply.
                    obj.put("rif", data.post_parameter.get("ricetta_rif"));
                    try {
                        FileOutputStream outputStream = this.main.openFileOutput("info_audio.dat", Context.MODE_PRIVATE);
                        outputStream.write(obj.toString().getBytes());
                        outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                catch (Exception ex2)
                {

                }
                hasLoded = true;
                try {
                    loading.setVisibility(View.GONE);
                } catch (Exception ex) {}
            }

        }
    }

}
