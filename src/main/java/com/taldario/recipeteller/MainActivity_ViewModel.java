/*
 * Holds the main screen's title in LiveData, which lives as long as the ViewModel and so outlasts
 * configuration changes.
 */
package com.taldario.recipeteller;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class MainActivity_ViewModel extends AndroidViewModel {

    /**
     * Public and not final, so callers can post to it or replace it; getMainTitle makes a new one
     * if it was set to null.
     */
    public MutableLiveData<String> mainTitle = new MutableLiveData<>();

    public MainActivity_ViewModel(Application application) {
        super(application);
    }

    public void Clear(){
        // postValue delivers null later on the main thread. MainActivity ignores null titles, so
        // this only resets the stored value.
        mainTitle.postValue(null);
    }

    public LiveData<String> getMainTitle() {
        if (mainTitle == null) {
            mainTitle = new MutableLiveData<>();
        }
        return mainTitle;
    }
}
