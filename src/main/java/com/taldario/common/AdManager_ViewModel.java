/*
 * Exposes the IAP manager's product-detail and purchase LiveData to the UI by sharing the same
 * objects. With a null IAP manager, both fields stay null.
 */
package com.taldario.common;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.Map;

public class AdManager_ViewModel extends ViewModel {
    public MutableLiveData<Map<String, ProductDetails>>  skusWithSkuDetails;
    public MutableLiveData<List<Purchase>>  purchases;

    public AdManager_ViewModel(AdManager adManager, IAP_Manager iapManager){
        if(iapManager != null){
            skusWithSkuDetails  = iapManager.skusWithSkuDetails;
            purchases = iapManager.purchases;
        }
    }
}
