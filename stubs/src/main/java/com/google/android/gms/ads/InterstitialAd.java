// Stand-in for the Google Mobile Ads SDK: logs requests; no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d("InterstitialAd", "ad requested for " + adUnitId + "; none is served");
    }

    public void show() {
        Log.d("InterstitialAd", "no ad loaded for " + adUnitId);
    }
}
