package com.norsadex.sleep.free.activity;

import android.os.Bundle;

import com.norsadex.sleep.free.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdActivity extends BaseActivity {

    InterstitialAd mInterstitialAd ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        initAd();
        showAd();
    }

    public void initAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The load ends later: a loaded ad is shown then, and a failed or closed one ends the screen.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                finish();
            }

            @Override
            public void onAdClosed() {
                finish();
            }
        });
        loadAd();
    }

    public void loadAd() {
        // Requests an ad only when none is loading or already loaded.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the interstitial only when sdkIsPlay is set and an ad has already loaded. While the ad
     * is still loading the activity waits for the listener; in every other case it finishes at once.
     */
    public void showAd() {
        if(sdkIsPlay){
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }else if (!mInterstitialAd.isLoading()) {
                finish();
            }

        }else{
            finish();
        }
    }
}
