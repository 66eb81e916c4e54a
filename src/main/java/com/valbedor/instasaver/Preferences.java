/*
 * Reads and writes two values in the app's private preference file named by
 * AllStaticData.PreferenceName: the prime key and the ad counter. Setters use apply, so the
 * in-memory value changes at once and the disk write happens later.
 */
package com.valbedor.instasaver;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences
{
    private static SharedPreferences preferences(Context context)
    {
        return context.getSharedPreferences(AllStaticData.PreferenceName, Context.MODE_PRIVATE);
    }

    // the purchase's developer payload, or null when not prime
    public static String getPrimeKey(Context context)
    {
        return preferences(context).getString("PrimeKey", null);
    }

    public static void setPrimeKey(Context context, String primeKey)
    {
        preferences(context).edit().putString("PrimeKey", primeKey).apply();
    }

    // counts the starts between two interstitial ads
    public static int getAdCounter(Context context)
    {
        // Starts at 1 when nothing has been stored.
        return preferences(context).getInt("AdCounter", 1);
    }

    public static void setAdCounter(Context context, int adCounter)
    {
        preferences(context).edit().putInt("AdCounter", adCounter).apply();
    }
}
