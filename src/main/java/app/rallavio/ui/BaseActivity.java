/*
 * Base activity that gives subclasses a banner loader and an interstitial ad, which is shown as
 * soon as it loads unless the user default is_app_remove is true. initAds must run before
 * displayInterstitial, because only initAds assigns the interstitial.
 */
package app.rallavio.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import app.rallavio.utils.Constant;
import app.rallavio.utils.Utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class BaseActivity extends ActionBarActivity {

    private InterstitialAd interstitial;
    private String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void initAds() {
        boolean isAppRemove= Utils.getBooleanFromUserDefaults(this, "is_app_remove");
        if(!isAppRemove) {
            interstitial = new InterstitialAd(this);

            interstitial.setAdUnitId("");

            // The interstitial request registers four test devices taken from Constant.
            AdRequest request = new AdRequest.Builder().addTestDevice(Constant.testid1).addTestDevice(Constant.testid2).addTestDevice(Constant.testid3).addTestDevice(Constant.testid4).build();
            interstitial.loadAd(request);
            // The listener is attached after loadAd; onAdLoaded calls displayInterstitial, so the
            // ad appears immediately once it arrives.
            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.d(TAG, "Ads Closed");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    displayInterstitial();
                }
            });
        }
    }

    public void displayInterstitial() {
        // Shows the ad only once it is fully loaded; otherwise it logs and does nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        } else
            Log.e("ads", "not loaded");
    }

    /**
     * The banner request carries no test devices, unlike the interstitial request.
     */
    public void loadBannerAds(AdView adView){
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }


}
