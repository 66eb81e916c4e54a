// Stand-in for the Google Mobile Ads SDK, which no registry serves here: a plain view that shows no ad.
// loadAd reports onAdLoaded to the listener on the main looper, as a finished load is reported.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout
{
    private AdListener adListener;

    public BaseAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest)
    {
        // Never fails and ignores the request, unlike the SDK's load.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }
}
