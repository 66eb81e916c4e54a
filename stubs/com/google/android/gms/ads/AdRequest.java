// Stand-in for the Google Mobile Ads SDK, which no registry serves here: an ad service is not rebuilt.
package com.google.android.gms.ads;

public class AdRequest
{
    private AdRequest()
    {
    }

    public static class Builder
    {
        public Builder addTestDevice(String deviceId)
        {
            // Drops the id, unlike the SDK builder, which keeps it.
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
