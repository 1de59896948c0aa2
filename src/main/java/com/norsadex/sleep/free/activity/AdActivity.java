package com.norsadex.sleep.free.activity;

import android.os.Bundle;

import com.norsadex.sleep.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdActivity extends BaseActivity {

    InterstitialAd mInterstitialAd ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        initGame();
        showGame();
    }

    public void initGame() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        startGame();
    }

    public void startGame() {
        // Requests an ad only when none is loading or already loaded.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the interstitial only when sdkIsPlay is set and an ad has already loaded; in every
     * other case the activity finishes at once.
     */
    public void showGame() {
        if(sdkIsPlay){
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }else{
                finish();
            }

        }else{
            finish();
        }
    }
}
