/*
 * Wraps one AdMob AdRequest so it can be handed around as a model object and replaced through its
 * setter.
 */
package com.norsadex.sleep.free.model;

import com.google.android.gms.ads.AdRequest;

public class AdModel {
    AdRequest adRequest;

    public AdModel(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }
}
