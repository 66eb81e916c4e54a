// Stand-in for the Google Mobile Ads SDK, which no registry serves here: an ad service is not rebuilt.
// loadAd reports onAdLoaded on the main looper; show() shows nothing, so the ad is closed at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public InterstitialAd(Context context)
    {
    }

    /**
     * Ignored here, whereas the SDK keeps it and its loadAd throws without one.
     */
    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public void show()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }
}
