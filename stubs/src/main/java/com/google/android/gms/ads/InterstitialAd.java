// Stand-in for the Google Mobile Ads SDK: logs requests; no ad is ever loaded or shown. Each load
// fails a moment later on the main thread, as one with no ad to serve does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private volatile boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d("InterstitialAd", "ad requested for " + adUnitId + "; none is served");
        loading = true;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (adListener != null) {
                            adListener.onAdFailedToLoad(3);
                        }
                    }
                });
            }
        }).start();
    }

    public void show() {
        Log.d("InterstitialAd", "no ad loaded for " + adUnitId);
    }
}
