/*
 * Base fragment that keeps its host context and activity only while attached, reads data_obj and
 * data_as_list from its arguments, and opens MainActivity with such values as intent extras. A
 * subclass must assign view before the loading-panel helpers do anything. It must call
 * on_create_view while attached, because that method uses requireActivity.
 */
package com.taldario.recipeteller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.taldario.structs.AppConfiguration;
import com.taldario.structs.DataMessageStruct;
import com.taldario.structs.DataMessageStructList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class _MainTemplate extends Fragment {

    public Context mContext;

    public Activity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;

        // mActivity stays null when the context is not an Activity, while mContext is still set.
        if (context instanceof Activity){
            this.mActivity =(Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both fields are cleared here, so any code running after detach must check them for null.
        this.mActivity = null;
        this.mContext = null;
    }

    public DataMessageStruct data_obj = null;
    public ArrayList<DataMessageStructList> data_as_list = null;

    public View view = null;
    public _Api api = null;

    public AppConfiguration configuration = new AppConfiguration();

    /**
     * Does nothing while view is null; view must contain R.id.loading_panel, otherwise
     * findViewById returns null and setVisibility throws.
     */
    public void hideLoadingElement() {
        if (this.view != null) {
            RelativeLayout v = this.view.findViewById(R.id.loading_panel);
            v.setVisibility(View.GONE);
        }
    }

    public void initialize() { }

    public void on_create_view() {
        api = new _Api(requireActivity());

        Bundle b = this.getArguments();

        if (b != null) {
            this.data_obj = b.getParcelable("data_obj");
            this.data_as_list = b.getParcelableArrayList("data_as_list");
        }
    }

    /**
     * startActivity throws IllegalStateException if the fragment is no longer attached.
     */
    public void open_activity(ArrayList<DataMessageStructList> references, DataMessageStruct variables) {
        Intent myIntent = new Intent(getActivity(), MainActivity.class);
        myIntent.putExtra("data_obj", variables);
        myIntent.putParcelableArrayListExtra("data_as_list", references);
        startActivity(myIntent);
    }

    public void showLoadingElement() {
        if (this.view != null) {
            RelativeLayout v = this.view.findViewById(R.id.loading_panel);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies each entry as strings; a null key or value throws NullPointerException, and a
     * JSONException discards everything already added and returns an empty string.
     */
    public String store_to_json(HashMap<String, String> input) {
        JSONObject json = new JSONObject();

        for (Map.Entry<String, String> entry : input.entrySet()) {
            try{
                json.put(entry.getKey().toString(), entry.getValue().toString());
            }
            catch(JSONException e){
                return "";
            }
        }
        return json.toString();
    }

    public void open_activity(DataMessageStruct variables) {
        Intent myIntent = new Intent(getActivity(), MainActivity.class);
        myIntent.putExtra("data_obj", variables);
        startActivity(myIntent);
    }

    /**
     * Passes the JSON under the extra key data, unlike the other overloads, which use data_obj.
     */
    public void open_activity(String json) {
        Intent myIntent = new Intent(getActivity(), MainActivity.class);
        Bundle extras = new Bundle();
        extras.putString("data", json);
        myIntent.putExtras(extras);
        startActivity(myIntent);
    }
}
