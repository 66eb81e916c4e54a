// Stand-in for the Google Mobile Ads SDK, which no registry serves here: a plain view that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdView extends BaseAdView
{
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
