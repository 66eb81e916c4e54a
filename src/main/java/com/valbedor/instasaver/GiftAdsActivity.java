/*
 * Requests one interstitial using the ad unit id from resources, with the test device id added. It
 * shows the ad as soon as it loads and finishes the activity when the user closes it. Only
 * onAdLoaded and onAdClosed are handled, so if loading fails the screen stays open.
 */
package com.valbedor.instasaver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

// A gift ad: shown once loaded, the screen closes with it
public class GiftAdsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_ads);
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device_id))
                .build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                interstitialAd.show();
            }

            @Override
            public void onAdClosed()
            {
                finish();
            }
        });
    }
}
