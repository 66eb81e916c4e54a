/*
 * Holds the folder and preference-file names that the screens and services share, plus a
 * connectivity check and the billing key lookup.
 */
package com.valbedor.instasaver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AllStaticData
{
    // folders under external storage
    public static final String RootDirectory = "MediaSaver";
    public static final String ImageDirectory = "Images";
    public static final String VideoDirectory = "Videos";

    // preferences file of the app
    public static final String PreferenceName = "MediaSaverPreferences";

    /**
     * Returns true only when there is an active network that reports itself connected; with no
     * active network the result is null, which gives false.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns MainActivity's L1 field, which RemoveAdsActivity passes to BillingProcessor as its
     * second argument.
     */
    public static String getBillingKey()
    {
        return MainActivity.L1;
    }
}
