// Stand-in for the Google Mobile Ads SDK, which no registry serves here: an ad service is not rebuilt.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdClosed()
    {
    }
}
