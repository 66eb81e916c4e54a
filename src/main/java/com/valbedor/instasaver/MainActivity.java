/*
 * Main screen of a media saver: it takes a post link, reads the page's Open Graph meta tags with
 * Jsoup, and either saves the post image as a JPEG or hands the video URL to DownloadService.
 * onCreate creates the storage folders, sets up billing, ads and the navigation drawer, then wires
 * the views. On each resume, onPostResume picks up a link from the launching intent or from the
 * "appstart" preferences and runs PostMediaTask. That task's result branches on videoUrl: the
 * literal "null" leads to captureImage, anything else to startDownload, whose progress arrives
 * through progressReceiver broadcasts. The share, repost and delete handlers read the fields these
 * steps fill (videoUrl, videoPath, videoFile, imageBitmap), and the stored prime key decides
 * whether ads and some menu entries appear.
 */
package com.valbedor.instasaver;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class MainActivity extends AppCompatActivity
{
    public final static String L1 = "D2fA5axhBe6xSdcjFRJohPZAMuCk1Z7MRghPlygJLc5MAyILts09CHMS7ddnMiAB";

    /**
     * Built once in onCreate and shown by onBackPressed. Its "Later" button stops a running
     * DownloadService and finishes the activity, so Back reaches the default close only through
     * this dialog.
     */
    private AlertDialog.Builder rateDialog;
    private RelativeLayout startLayout;
    /**
     * Dialog id handled by onCreateDialog; 0 is the only id that yields a dialog there, and any
     * other id returns null.
     */
    public static final int progress_bar_type = 0;
    /**
     * Set to true only by the native ad's onAdLoaded callback. captureImage and progressReceiver
     * show the native ad view only when this is true, so an ad that never loaded stays hidden.
     */
    private boolean adLoaded = false;
    private CardView shareCard, rateCard;
    private LinearLayout optionsLayout;
    private ProgressDialog progressDialog;
    private NativeExpressAdView nativeAdView;
    private Drawer drawer;
    /**
     * videoFile always holds the last saved item, whether that is the downloaded video (set in
     * progressReceiver) or the JPEG written by captureImage. The delete handler removes whichever
     * one it holds. imageFile is written only by shareImage.
     */
    private File imageFile, videoFile;
    private File imageDir;
    private RelativeLayout progressLayout, videoLayout;
    private TextView linkText, progressText, outOfText;
    private ImageView startButton;
    /**
     * imageBitmap is the drawing cache of instaImage taken by captureImage; shareImage reuses it
     * when it is non-null. thumbBitmap is filled from the post's og:image URL by PostMediaTask and
     * fetchThumbnail.
     */
    private Bitmap imageBitmap, thumbBitmap;
    private BillingProcessor billingProcessor;

    private ImageView instaImage, videoImage;

    /**
     * Written both by PostMediaTask's background step and by the worker thread in fetchThumbnail,
     * just before each decodes the thumbnail from it.
     */
    private URL thumbnailUrl;

    /**
     * Returns the model alone when it already begins with the manufacturer name; otherwise it puts
     * the capitalized manufacturer in front. For example, manufacturer "xyz" with model "xyz phone
     * 2" gives "Xyz Phone 2", and manufacturer "xyz" with model "P2" gives "Xyz P2". The
     * startsWith check is case-sensitive, so "XYZ" does not match "xyz phone".
     */
    public static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer))
            return capitalizeWords(model);
        else
            return capitalizeWords(manufacturer) + " " + model;
    }

    /**
     * Upper-cases the first letter of each whitespace-separated word and keeps every other
     * character unchanged. A non-letter does not use up the word start, so "a 1b c" becomes "A 1B
     * C": '1' leaves firstLetter true and 'b' is raised. A null or empty input is returned as it
     * is.
     */
    private static String capitalizeWords(String text)
    {
        if (!TextUtils.isEmpty(text))
        {
            boolean firstLetter = true;
            String result = "";
            char[] chars = text.toCharArray();
            for (char c : chars) {
                if (firstLetter && Character.isLetter(c)) {
                    result += Character.toUpperCase(c);
                    firstLetter = false;
                } else {
                    if (Character.isWhitespace(c)) firstLetter = true;
                    result += c;
                }
            }
            return result;
        }
        else
        {
            return text;
        }
    }

    /**
     * Read from the app_name resource in onCreate; inserted into the "Downloaded using ..." text
     * of every share intent.
     */
    private String appName;

    private Uri imageUri;
    private String imageFileName;
    private Uri videoUri;
    /**
     * The literal string "null" is a sentinel for "no video", tested with equalsIgnoreCase by the
     * share and repost handlers. It changes only when progressReceiver accepts a finished download
     * whose path lies in the video folder.
     */
    private String videoPath = "null";
    private ProgressBar downloadProgress, progressBar;
    /**
     * videoUrl is set to the og:video:secure_url content by PostMediaTask and to the "strdata"
     * extra on download completion. thumbUrl holds the og:image content, or the "thumb" extra
     * after a download.
     */
    private String videoUrl = "null", thumbUrl;
    private RelativeLayout progressBarLayout, logoLayout;
    /**
     * The window feature and fullscreen flags are set before super.onCreate and setContentView,
     * because a window feature can no longer be requested once content has been added.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appName = getResources().getString(R.string.app_name);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title gets a " (PRIME)" suffix whenever any prime key is stored.
        // onBillingInitialized can later set the same title once the purchase has been confirmed.
        if(Preferences.getPrimeKey(getApplicationContext())==null)
        {
            toolbar.setTitle(getString(R.string.app_name));
        }else
            {
            toolbar.setTitle(getString(R.string.app_name) +" (PRIME)");
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
        }

        // Creating directories for app
        File rootDir = new File(Environment.getExternalStorageDirectory(), AllStaticData.RootDirectory+File.separator);
        // imageDir is kept as a field because captureImage writes its JPEGs here; the root and
        // video folders are only needed now. mkdirs results are not checked below.
        imageDir = new File(Environment.getExternalStorageDirectory(), AllStaticData.RootDirectory +File.separator+ AllStaticData.ImageDirectory+File.separator);
        File videoDir = new File(Environment.getExternalStorageDirectory(), AllStaticData.RootDirectory +File.separator+AllStaticData.VideoDirectory+File.separator);

        if (!rootDir.exists())
        {
            rootDir.mkdirs();
        }

        if (!imageDir.exists())
        {
            imageDir.mkdirs();
        }

        if (!videoDir.exists())
        {
            videoDir.mkdirs();
        }

        // getAppIntro defaults to true, so the introduction opens on top of this screen unless the
        // flag has been stored as false. Setup of this activity continues regardless.
        if(getAppIntro(this)==true)
        {
            startActivity(new Intent(this,AppIntroductionActivity.class));
        }
        checkPermissions();
        String billingKey = AllStaticData.getBillingKey();

        //Billing Processor Initialized
        billingProcessor = new BillingProcessor(getApplicationContext(),billingKey,new BillingProcessor.IBillingHandler()
        {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details)
            {

            }

            @Override
            public void onPurchaseHistoryRestored()
            {

            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error)
            {

            }

            @Override
            public void onBillingInitialized()
            {
                if(billingProcessor.isInitialized()==true)
                {
                    // Clears a stored prime key when the "removeads" product is no longer owned,
                    // so the next launch shows ads again.
                    if(billingProcessor.isPurchased("removeads")==false && Preferences.getPrimeKey(getApplicationContext())!=null)
                    {
                        Preferences.setPrimeKey(getApplicationContext(),null);
                    }
                    // Ownership is confirmed here, so the title is updated at once and the
                    // purchase's developerPayload is stored. Any non-null stored value counts as
                    // prime elsewhere in this class.
                    if(billingProcessor.isPurchased("removeads")==true)
                    {
                        if (getSupportActionBar() != null)
                        {
                            getSupportActionBar().setTitle(getString(R.string.app_name) +" (PRIME)");
                        }
                        TransactionDetails details = billingProcessor.getPurchaseTransactionDetails("removeads");
                        if(details!=null)
                        {
                            Preferences.setPrimeKey(getApplicationContext(),details.purchaseInfo.purchaseData.developerPayload);
                        }
                    }
                }
            }
        });
        // Subscribe to the app's messaging topic
        FirebaseMessaging.getInstance().subscribeToTopic("InstaSaveValbeDor");

        // getInstance is called only so that analytics is initialized for this context; the
        // returned object is not kept.
        FirebaseAnalytics.getInstance(this);

        rateDialog= new AlertDialog.Builder(this);
        rateDialog.setTitle("Like this app?");
        rateDialog.setMessage("Do you have a few seconds to rate this app? We want to hear your opinion.");
        rateDialog.setCancelable(true);
        // Tries the market: scheme first; if no app handles it (ActivityNotFoundException), the
        // same page is opened as a web URL.
        rateDialog.setPositiveButton("Rate Now"
                , new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        try
                        {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                });

        rateDialog.setNegativeButton("Later", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Choosing "Later" ends any download still running in DownloadService before the
                // activity finishes.
                if(isServiceRunning(DownloadService.class)==true) {
                    Intent intent = new Intent(getApplicationContext(), DownloadService.class);
                    stopService(intent);
                }
                finish();
            }
        });

        AccountHeader headerResult= new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.navigation_cover)
                .withCompactStyle(false)
                .withTranslucentStatusBar(false)
                .withSelectionListEnabledForSingleProfile(false)
                .withProfileImagesClickable(false)
                .withProfileImagesVisible(true)
                .addProfiles(new IProfile[] {
                        new ProfileDrawerItem().withName(getResources().getString(R.string.app_name)).withEmail(getResources().getString(R.string.developer_email)).withIcon(R.mipmap.ic_launcher)
                                                })
                .build();

        // Item identifiers 0 to 8 are referenced by drawer.removeItem below, so changing one means
        // changing that call too. Each listener returns false, so the library carries on with its
        // default handling, which closes the drawer because withCloseOnClick is true.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withSelectedItem(-1L)
                .withActionBarDrawerToggle(true)
                .withAccountHeader(headerResult)
                .withActionBarDrawerToggleAnimated(true)
                .withCloseOnClick(true)
                .withShowDrawerOnFirstLaunch(false)
                .withHeaderDivider(true)
                .withToolbar(toolbar)
                .addDrawerItems(new PrimaryDrawerItem()
                        .withSelectable(false)
                        .withIdentifier(0L)
                        .withName("Remove Ads (Prime)").withIcon(R.drawable.ic_noads)
                        .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
                        {
                            @Override
                            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
                            {
                                // Remove Ads and Gift open their screens only when AllStaticData
                                // reports a network; otherwise a toast is shown and the drawer
                                // stays on this screen.
                                if(AllStaticData.isNetworkAvailable(getApplicationContext())==true)
                                {
                                    Intent intent = new Intent(getApplicationContext(), RemoveAdsActivity.class);
                                    startActivity(intent);
                                }else
                                    {
                                        Toast.makeText(getApplicationContext(),"Please connect internet first",Toast.LENGTH_SHORT).show();
                                    }
                                return  false;
                            }
                        })
                        ,new PrimaryDrawerItem()
                        .withSelectable(false)
                        .withIdentifier(1L)
                        .withName("Open Instagram").withIcon(R.drawable.ic_instagram)
                        .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
                        {
                            @Override
                            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
                            {
                                // When the app is installed, its launch intent is started and this
                                // activity finishes. Otherwise the store page is opened (market:
                                // scheme, then web fallback). A NullPointerException only shows a
                                // toast, and the activity finishes on every path.
                                if(isPackageInstalled("com.instagram.android") == true)
                                {
                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                                    startActivity(launchIntent);
                                    finish();
                                }else
                                    {
                                        try
                                        {
                                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.instagram.android")));
                                        }
                                        catch (ActivityNotFoundException anfe)
                                        {
                                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.instagram.android")));
                                        }
                                        catch (NullPointerException ne)
                                        {
                                            Toast.makeText(getApplicationContext(),"Instagram is not installed!",Toast.LENGTH_SHORT).show();
                                        }
                                        finish();
                                    }
                                 return  false;
                            }
                        }),new PrimaryDrawerItem()
                        .withSelectable(false)
                        .withIdentifier(2L)
                        .withName("Gallery").withIcon(R.drawable.ic_collections_black_24dp)
                        .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
                        {
                            @Override
                            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
                            {
                                Intent intent = new Intent(getApplicationContext(), GallaryActivity.class);
                                startActivity(intent);
                                return false;
                            }
                        }),new PrimaryDrawerItem()
                        .withSelectable(false)
                        .withIdentifier(3L)
                        .withName("Gift").withIcon(R.drawable.gift)
                        .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
                        {
                            @Override
                            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
                            {
                                if(AllStaticData.isNetworkAvailable(getApplicationContext())==true)
                                {
                                    Intent intent = new Intent(getApplicationContext(), GiftAdsActivity.class);
                                    startActivity(intent);
                                }else
                                    {
                                        Toast.makeText(getApplicationContext(),"Please connect internet first",Toast.LENGTH_SHORT).show();
                                    }
                                return  false;
                            }
                        }), new PrimaryDrawerItem()
                        .withSelectable(false)
                        .withIdentifier(4L)
                        .withName("Recommended to friends").withIcon(R.drawable.ic_share_black_24dp)
                        .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
                        {
                            @Override
                            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
                            {
                                // Plain-text share with a store link built from this app's package
                                // name, offered through a chooser titled "Share" plus the app
                                // name.
                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, "Check out , the free app "+ getResources().getString(R.string.app_name)+". https://play.google.com/store/apps/details?id=" + getPackageName());
                                String htmlLink = "Share "+getResources().getString(R.string.app_name);
                                Intent shareIntent = Intent.createChooser(share, htmlLink);
                                startActivity(shareIntent);
                                return false;
                            }
                        }),new PrimaryDrawerItem()
                        .withSelectable(false)
                        .withIdentifier(5L)
                        .withName("Rate us").withIcon(R.drawable.ic_star_black_24dp)
                        .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
                        {
                            @Override
                            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
                            {
                                try
                                {
                                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
                                }
                                catch (ActivityNotFoundException ex)
                                {
                                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                                return  false;
                            }
                        }),new PrimaryDrawerItem()
                        .withSelectable(false)
                        .withIdentifier(6L)
                        .withName("More App").withIcon(R.drawable.ic_apps_black_24dp)
                        .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
                        {
                            @Override
                            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
                            {
                                try
                                {
                                    // Opens the developer's store listing using the
                                    // developer_account_name resource, first as a market: search,
                                    // then as a web page if no app handles that scheme.
                                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:" + getString(R.string.developer_account_name))));
                                }
                                catch (ActivityNotFoundException ex)
                                {
                                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.developer_account_name))));
                                }
                                return  false;
                            }
                        }), new PrimaryDrawerItem()
                        .withSelectable(false)
                        .withIdentifier(7L)
                        .withName("Privacy Policy").withIcon(R.drawable.ic_lock_black_24dp)
                        .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
                        {
                            @Override
                            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
                            {
                                Intent intent = new Intent(getApplicationContext(),PrivacyPolicy.class);
                                startActivity(intent);
                                return false;
                            }
                        }), new PrimaryDrawerItem()
                        .withSelectable(false)
                        .withIdentifier(8L)
                        .withName("About us").withIcon(R.drawable.ic_info_black_24dp)
                        .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
                        {
                            @Override
                            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
                            {
                                Intent intent = new Intent(getApplicationContext(),AboutUsActivity.class);
                                startActivity(intent);
                                return false;
                            }
                        }))
                .withSavedInstance(savedInstanceState)
                .build();
        // Prime users lose Open Instagram (1), Gift (3) and More App (6). These ids must match the
        // withIdentifier values above.
        if(Preferences.getPrimeKey(getApplicationContext())!=null)
        {
            drawer.removeItem(1L);
            drawer.removeItem(3L);
            drawer.removeItem(6L);
        }
        if(Preferences.getPrimeKey(getApplicationContext())==null)
        {
            // Launch counter for the interstitial: on every non-prime launch the counter goes up
            // by one until it reads 3. At 3 an ad is requested and shown when loaded, and the
            // counter is reset to 1. Starting from 1, launches run 1→2, 2→3, then the third loads
            // the ad. If the ad never loads, the counter stays at 3 and the next launch tries
            // again.
            if (Preferences.getAdCounter(getApplicationContext()) == 3) {
                final InterstitialAd interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial));

                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(getString(R.string.test_device_id))
                        .build();
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        interstitialAd.show();
                        Preferences.setAdCounter(getApplicationContext(), 1);

                    }
                });
            } else {
                Preferences.setAdCounter(getApplicationContext(), Preferences.getAdCounter(getApplicationContext()) + 1);
            }
        }
        // The banner appears only after an ad has loaded, through its listener. The native ad view
        // is only marked loaded here; captureImage and progressReceiver decide when it is shown.
        final AdView adView =(AdView) findViewById(R.id.adView);
        nativeAdView = (NativeExpressAdView) findViewById(R.id.NativeadView);
        if (Preferences.getPrimeKey(getApplicationContext())==null)
        {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.test_device_id)).build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });

            AdRequest nativeAdRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.test_device_id))
                    .build();
            nativeAdView.loadAd(nativeAdRequest);
            nativeAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    adLoaded=true;
                }
            });
        }else
        {
            // Prime users get neither ad view, and no ad request is made.
            adView.setVisibility(View.GONE);
            nativeAdView.setVisibility(View.GONE);
        }

        // initViews must run before the running-service check below, because progressLayout is
        // assigned there.
        initViews();
        // If a download from an earlier session is still running, the progress panel is shown
        // straight away. onPostResume then reattaches the progress receiver.
        if(isServiceRunning(DownloadService.class)==true)
        {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If any of the five permissions is missing, all five are requested together with request code
     * 1. Both branches of the rationale check make the same request, so the rationale result does
     * not change what is asked.
     */
    private void checkPermissions() {
        if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE)!= PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_BOOT_COMPLETED)!= PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.VIBRATE)!= PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                requestPermissions(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        Manifest.permission.VIBRATE});

            } else {
                requestPermissions(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        Manifest.permission.VIBRATE});

            }
        }
    }
    /**
     * Thin wrapper that reorders the arguments for ActivityCompat.requestPermissions.
     */
    private void requestPermissions(int requestcode, String[] permission)
    {
        ActivityCompat.requestPermissions(this,permission,requestcode);
    }
    /**
     * Replaces the default Back action. Leaving the screen happens through the rate dialog's
     * "Later" button, or not at all if rateDialog were null.
     */
    @Override
    public void onBackPressed()
    {
        if(rateDialog!=null) {
            rateDialog.show();
        }
    }

    /**
     * Looks up every view the rest of the class uses, starts Broadcastservice if it is not already
     * running, and attaches all click handlers. Handlers that read fields (videoFile, videoUrl,
     * videoPath) see their values at click time, not at attachment time.
     */
    private void initViews()
    {
        instaImage = (ImageView)findViewById(R.id.img_instaimage);
        videoImage = (ImageView)findViewById(R.id.img_instavideo);
        startButton = (ImageView)findViewById(R.id.start);
        logoLayout = (RelativeLayout)findViewById(R.id.img_logo);
        progressBarLayout = (RelativeLayout)findViewById(R.id.loutPBar);

        linkText = (TextView) findViewById(R.id.txt_link);
        progressText = (TextView) findViewById(R.id.txt_progress);
        outOfText = (TextView) findViewById(R.id.txt_outof);

        videoLayout = (RelativeLayout)findViewById(R.id.lyout_video);
        RelativeLayout videoShare = (RelativeLayout)findViewById(R.id.lyout_share);
        RelativeLayout videoRepost = (RelativeLayout)findViewById(R.id.lyout_repost);
        RelativeLayout videoDelete = (RelativeLayout)findViewById(R.id.lyout_delete);
        optionsLayout = (LinearLayout)findViewById(R.id.loutOption);

        startLayout = (RelativeLayout)findViewById(R.id.lyout_start);
        progressLayout = (RelativeLayout)findViewById(R.id.lyout_progress);
        RelativeLayout progressCancel = (RelativeLayout)findViewById(R.id.lyout_cancel);

        shareCard = (CardView)findViewById(R.id.CardViewShare);
        rateCard = (CardView)findViewById(R.id.CardViewRate);

        Button feedbackButton = (Button)findViewById(R.id.btn_feedbak);
        Button rateNowButton = (Button)findViewById(R.id.btn_ratenow);

        downloadProgress = (ProgressBar)findViewById(R.id.prog_download);
        progressBar = (ProgressBar)findViewById(R.id.pBar);

        if(isServiceRunning(Broadcastservice.class)==false)
        {
            startService(new Intent(getApplicationContext(), Broadcastservice.class));
        }


        // Opens videoFile through the FileProvider authority "<package>.provider", granting read
        // and write access to the viewer app. progressReceiver replaces this listener with an
        // identical one once a download completes.
        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri videoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", videoFile);
                Intent mxPlayer = new Intent();
                mxPlayer.setAction(Intent.ACTION_VIEW);
                mxPlayer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mxPlayer.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                mxPlayer.setDataAndType(videoURI, "video/*");
                try {
                    startActivity(mxPlayer);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(),
                            "No application found to open this file.",
                            Toast.LENGTH_LONG).show();
                }
                startLayout.setVisibility(View.GONE);
            }
        });
        // Sends "cancel_download" for the download side to act on, then puts the screen back to
        // its idle state with only the logo showing.
        progressCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("cancel_download");
                sendBroadcast(intent);
                instaImage.setVisibility(View.GONE);
                videoImage.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                logoLayout.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.GONE);
            }
        });
        videoShare.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // videoUrl still being "null" means the current post is an image,
                                // so the image path is taken. For a video, sharing waits until
                                // progressReceiver has set videoPath.
                                if(videoUrl.equalsIgnoreCase("null"))
                                {
                                    shareImage("Share");
                                }
                                else
                                    {
                                        if(videoPath.equalsIgnoreCase("null")) {
                                            Toast.makeText(getApplicationContext(), "Please wait a moment while download complete", Toast.LENGTH_LONG).show();
                                        }
                                        else {
                                            shareVideo("Share");
                                        }
                                    }
                            }
                        }
                );

        videoRepost.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Same routing as the share button; "Repost" restricts the share
                                // intent to the Instagram package.
                                if(videoUrl.equalsIgnoreCase("null"))
                                {
                                    shareImage("Repost");
                                }
                                else
                                    {
                                        if(videoPath.equalsIgnoreCase("null")) {
                                            Toast.makeText(getApplicationContext(), "Please wait a moment while download complete", Toast.LENGTH_LONG).show();
                                        }
                                        else {
                                            shareVideo("Repost");
                                        }
                                }
                            }
                        }
                );
        videoDelete.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // videoFile is the most recent saved item, so for an image post
                                // this deletes the JPEG written by captureImage. The layout is
                                // then reset to the idle logo, and the ad and promo cards are
                                // hidden.
                                if(videoFile!=null) {
                                    videoFile.delete();
                                }
                                logoLayout.setVisibility(View.VISIBLE);
                                instaImage.setVisibility(View.GONE);
                                videoImage.setVisibility(View.GONE);
                                videoLayout.setVisibility(View.GONE);
                                progressLayout.setVisibility(View.GONE);
                                optionsLayout.setVisibility(View.GONE);

                                if(nativeAdView!=null)
                                {
                                    nativeAdView.setVisibility(View.GONE);
                                }
                                shareCard.setVisibility(View.GONE);
                                rateCard.setVisibility(View.GONE);
                            }
                        }
                );
        logoLayout.setOnClickListener
                (
                        new RelativeLayout.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Integration with instagram app when application already installed
                                if (isPackageInstalled("com.instagram.android") == true)
                                {
                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                                    startActivity(launchIntent);
                                    finish();
                                } else
                                    {
                                        // Directly open instagram application in playstore
                                        try
                                        {
                                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.instagram.android")));
                                        }
                                        catch (ActivityNotFoundException anfe)
                                        {
                                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.instagram.android")));
                                        }
                                        catch (NullPointerException ne)
                                        {
                                            Toast.makeText(getApplicationContext(),"Instagram is not installed!",Toast.LENGTH_SHORT).show();
                                        }
                                        finish();
                                    }
                                }
                        }
                );
        rateNowButton.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Directly launch rating activity in playstore
                                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException ex)
                                {
                                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                            }
                        }
                );
        // Builds a feedback email whose body lists the device name, SDK level and screen size in
        // pixels. The subject is the app name immediately followed by versionName with no
        // separator, so "App" and "1.0" give "App1.0", and a missing package info gives "Appnull".
        feedbackButton.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // required to get screen dimensions for system configuration
                                String versionName = null;
                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                int height = displaymetrics.heightPixels;
                                int width = displaymetrics.widthPixels;

                                // Get application version name at runtime
                                PackageManager manager = getApplicationContext().getPackageManager();
                                PackageInfo info = null;
                                try
                                {
                                    info = manager.getPackageInfo(getPackageName(), 0);
                                }
                                catch (PackageManager.NameNotFoundException e)
                                {
                                    e.printStackTrace();
                                }
                                if (info != null) {
                                    versionName = info.versionName;
                                }

                                // To define how to email should be sent.
                                Intent email = new Intent(Intent.ACTION_SEND);

                                // Prepare email should be sent
                                email.setType("message/rfc822");
                                email.putExtra(Intent.EXTRA_EMAIL, new String[] {
                                    getResources().getString(R.string.developer_email)
                                });
                                email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+versionName);
                                email.putExtra(Intent.EXTRA_TEXT,
                                        "\n Device :" + getDeviceName()
                                                + "\n SystemVersion:" + Build.VERSION.SDK_INT
                                                + "\n Display Height  :" + height
                                                + "px\n Display Width  :" + width
                                                + "px\n\nPlease write your problem to us we will try our best to solve it ..\n");

                                startActivity(Intent.createChooser(email, "Send Email"));
                            }
                        }
                );
        // Same plain-text recommendation as the drawer's share item, with the sentence worded
        // slightly differently.
        shareCard.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "Check out " + getResources().getString(R.string.app_name) + ", the free app . https://play.google.com/store/apps/details?id=" + getPackageName());
                String htmlLink = "Share " + getResources().getString(R.string.app_name);
                Intent shareIntent = Intent.createChooser(share, htmlLink);
                startActivity(shareIntent);
            }
        });
    }

    /**
     * Both branches send videoUri, the file: Uri set by progressReceiver, with read permission.
     * "Repost" also pins the intent to the Instagram package, so the chooser lists only that app,
     * and any other value shares through any app.
     */
    private void shareVideo(String shareType)
    {
        if(shareType.equalsIgnoreCase("Repost"))
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Downloaded using "+ appName +" android application");
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setPackage("com.instagram.android");
            startActivity(Intent.createChooser(shareIntent, "Share video using"));
       }
       else
            {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Downloaded using "+ appName +" android application");
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share video using"));
            }
    }

    /**
     * Works only while instaImage is visible, that is, after an image post was loaded. It reuses
     * the bitmap captured by captureImage, or takes the drawing cache now, then rewrites the JPEG
     * at imageDir/imageFileName (append false, quality 100). imageFileName is set by captureImage,
     * so this overwrites that same file. The shared Uri is a file: Uri, unlike the FileProvider
     * Uri used for playback.
     */
    private void shareImage(String shareType)
    {
        if(instaImage.getVisibility()==View.VISIBLE)
        {
            if(imageBitmap==null)
            {
                instaImage.buildDrawingCache(true);
                imageBitmap = instaImage.getDrawingCache(true);
            }
            imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + AllStaticData.RootDirectory + File.separator + AllStaticData.ImageDirectory+File.separator);
            if(!imageDir.exists())
            {
                imageDir.mkdirs();
            }

            if(imageFileName!=null)
            {
                imageFile = new File(imageDir,imageFileName);
            }
            else
            {
                Toast.makeText(getApplicationContext(),"There are some problem to share image",Toast.LENGTH_LONG).show();
            }

            try {
                FileOutputStream destination = new FileOutputStream(imageFile, false);
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, destination);
                destination.close();
                imageUri = Uri.fromFile(imageFile);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(shareType.equalsIgnoreCase("Repost"))
            {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/JPEG");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Downloaded using "+ appName +" android application");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setPackage("com.instagram.android");
                startActivity(Intent.createChooser(shareIntent, "Share image using"));
            }else
                {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/JPEG");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Downloaded using "+ appName +" android application");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share image using"));
                }
        }
        else
            {
                Toast.makeText(getApplicationContext(), "Select image from instagram", Toast.LENGTH_LONG).show();
            }
    }

    /**
     * Reads a string from the "pref" preferences, with "0" as the default. onPostResume passes the
     * "thumb" value to fetchThumbnail, where the default "0" makes new URL throw
     * MalformedURLException, which is caught there.
     */
    private String getPref(String name) {
        return getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE)
                .getString(name, "0");
    }

    /**
     * Legacy showDialog hook. For id 0 it reuses one ProgressDialog, configures a 0–100 horizontal
     * bar that cannot be cancelled, and shows it before returning it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                if(progressDialog==null) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setMessage("Preparing video for repost...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                return progressDialog;


            default:
                return null;
        }
    }

    /**
     * Shared scratch fields written by both captureImage and startDownload to build time-based
     * file names.
     */
    private String year,hour,day,minute;
    /**
     * Names the JPEG "IMG_" + random 0–99 + year (yyyy) + day (d) + hour (h, 12-hour 1–12) +
     * minute (m), with no padding or separators. For example, random 7, day 5, hour 3 and minute 9
     * give "IMG_7", then the year, then "539.jpg". The bitmap comes from instaImage's drawing
     * cache, so the view must already show the post image.
     */
    private void captureImage()
    {
        instaImage.buildDrawingCache(true);
        imageBitmap = instaImage.getDrawingCache(true);
        Calendar cal = Calendar.getInstance();

        SimpleDateFormat sdfy = new SimpleDateFormat("yyyy");
        SimpleDateFormat sdfday = new SimpleDateFormat("d");
        SimpleDateFormat sdfh = new SimpleDateFormat("h");
        SimpleDateFormat sdfm = new SimpleDateFormat("m");

        year = sdfy.format(cal.getTime());
        hour = sdfh.format(cal.getTime());
        day = sdfday.format(cal.getTime());
        minute = sdfm.format(cal.getTime());
        Random r = new Random();
        int Low = 0;
        int High = 100;
        int Result = r.nextInt(High-Low) + Low;
        imageFileName ="IMG_" + Result + year + day + hour + minute + ".jpg";

        // the saved image is kept in videoFile so the delete option removes it too
        videoFile = new File(imageDir,imageFileName);
        try {
            // Writing bitmap into specified path
            FileOutputStream destination = new FileOutputStream(videoFile, false);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, destination);
            destination.close();
            // Asks the media scanner to index the new file so gallery apps list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(videoFile));
            sendBroadcast(intent);
            optionsLayout.setVisibility(View.VISIBLE);
            // The native ad appears only for non-prime users and only if it has already loaded;
            // the share and rate cards are shown either way.
            if(Preferences.getPrimeKey(getApplicationContext())==null)
            {
                if(nativeAdView!=null && adLoaded) {
                    nativeAdView.setVisibility(View.VISIBLE);
                }
            }
            shareCard.setVisibility(View.VISIBLE);
            rateCard.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the fetch spinner, builds a "Video_" file name the same way captureImage builds image
     * names, and swaps the logo for the progress panel. It then starts DownloadService with the
     * url, video_fname and thumb extras.
     */
    private void startDownload()
    {
        progressBarLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfy = new SimpleDateFormat("yyyy");
        SimpleDateFormat sdfday = new SimpleDateFormat("d");
        SimpleDateFormat sdfh = new SimpleDateFormat("h");
        SimpleDateFormat sdfm = new SimpleDateFormat("m");
        year = sdfy.format(cal.getTime());
        hour = sdfh.format(cal.getTime());
        day = sdfday.format(cal.getTime());
        minute = sdfm.format(cal.getTime());
        Random r = new Random();
        int Low = 0;
        int High = 100;
        int Result = r.nextInt(High-Low) + Low;
        String videoFileName ="Video_" + Result + year + day + hour + minute + ".mp4";
        logoLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // The receiver is registered before the service starts, so the first "update_progress"
        // broadcasts are not missed. onDestroy tolerates it being unregistered already.
        registerReceiver(progressReceiver, new IntentFilter("update_progress"));
        Intent downloadIntent = new Intent(MainActivity.this, DownloadService.class);
        downloadIntent.putExtra("url", videoUrl);
        downloadIntent.putExtra("video_fname",videoFileName);
        downloadIntent.putExtra("thumb",thumbUrl);
        startService(downloadIntent);
    }

    /**
     * Mirrors every "update_progress" broadcast into the progress bar and both labels; a missing
     * "progress" extra counts as 0. Only a value of exactly 100 finishes the download on this
     * screen.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int progress = intent.getIntExtra("progress", 0);
            downloadProgress.setProgress(progress);
            progressText.setText(progress + "%");
            outOfText.setText(progress + "/100");
            if (progress == 100) {
                try {
                    String path = intent.getStringExtra("path");
                    // Accepts a finished file only if its path is non-null and its canonical path
                    // lies inside the app's video folder. A rejected path returns early, leaving
                    // the receiver registered and the progress panel showing.
                    if (path == null || !isInVideoDirectory(new File(path))) {
                        return;
                    }
                    videoPath = path;
                    thumbUrl = intent.getStringExtra("thumb");
                    // The "strdata" extra replaces videoUrl, which the share handlers test against
                    // "null" to decide between image and video sharing.
                    videoUrl = intent.getStringExtra("strdata");
                    videoFile = new File(videoPath);
                    videoUri = Uri.fromFile(videoFile);
                    videoLayout.setVisibility(View.VISIBLE);
                    videoImage.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    // ThumbnailUtils builds the preview directly from the local file;
                    // fetchThumbnail below fetches the remote thumbnail separately into
                    // thumbBitmap.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                    videoImage.setImageBitmap(bitmap);
                    startButton.setVisibility(View.VISIBLE);
                    // Rebinds the play button to the same FileProvider-based viewer intent as in
                    // initViews, now that videoFile points at the downloaded file.
                    startButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri videoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", videoFile);
                            Intent mxPlayer = new Intent();
                            mxPlayer.setAction(Intent.ACTION_VIEW);
                            mxPlayer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mxPlayer.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            mxPlayer.setDataAndType(videoURI, "video/*");
                            try {
                                startActivity(mxPlayer);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(),
                                        "No application found to open this file.",
                                        Toast.LENGTH_LONG).show();
                            }
                            startLayout.setVisibility(View.GONE);
                        }
                    });
                    optionsLayout.setVisibility(View.VISIBLE);
                    if(nativeAdView!=null && adLoaded) {
                        nativeAdView.setVisibility(View.VISIBLE);
                    }
                    shareCard.setVisibility(View.VISIBLE);
                    rateCard.setVisibility(View.VISIBLE);
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.fromFile(videoFile));
                    sendBroadcast(scanIntent);
                    fetchThumbnail(thumbUrl);
                    logoLayout.setVisibility(View.GONE);
                    // The receiver removes itself once the download completes, so the later
                    // unregister in onDestroy throws IllegalArgumentException, which is caught
                    // there.
                    unregisterReceiver(progressReceiver);

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    // the thumbnail is fetched off the main thread
    private void fetchThumbnail(final String url) {
        // Runs on a plain thread, and the decoded image only lands in thumbBitmap; nothing here
        // puts it on screen. A null or malformed url makes new URL throw MalformedURLException, an
        // IOException, which is caught and printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    thumbnailUrl = new URL(url);
                    thumbBitmap = decodeThumbnail(thumbnailUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * decodeStream returns null when the bytes are not a decodable image. The finally block closes
     * the stream whether decoding returns or throws.
     */
    private static Bitmap decodeThumbnail(URL url) throws IOException {
        InputStream thumbStream = url.openConnection().getInputStream();
        try {
            return BitmapFactory.decodeStream(thumbStream);
        } finally {
            thumbStream.close();
        }
    }

    /**
     * Canonical paths resolve "." and ".." and symbolic links before comparing. The trailing
     * separator stops a sibling folder from matching: with the folder ".../Root/Video/", the file
     * ".../Root/VideoOld/a.mp4" is rejected. ".../Root/Video/../a.mp4" resolves outside the folder
     * and is rejected too. Any IOException counts as outside.
     */
    private boolean isInVideoDirectory(File file)
    {
        File videoDir = new File(Environment.getExternalStorageDirectory(), AllStaticData.RootDirectory + File.separator + AllStaticData.VideoDirectory + File.separator);
        try {
            String dirPath = videoDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Registration happens only in startDownload or in onPostResume while the service runs, so
        // unregistering may find nothing to remove.
        try {
            unregisterReceiver(progressReceiver);
        } catch (IllegalArgumentException e) {
            // not registered: no download ran, or it ended
        }
        super.onDestroy();
        finish();
    }

    /**
     * Runs on every resume. It reattaches to a running download, then starts PostMediaTask for a
     * new link taken either from the intent ("flag" extra 1 with a "link" extra) or from the
     * "appstart" preferences ("flag" 1 with a "link" containing "instagram"). A fetch starts only
     * when the link differs from the one already in linkText and no download is running, so
     * resuming with the same link does not fetch it again.
     */
    @Override
    protected void onPostResume() {
        SharedPreferences sharedPreferences = getSharedPreferences("appstart", MODE_PRIVATE);
        // Replaces this thread's StrictMode policy with one that permits everything, so disk or
        // network calls made on the main thread raise no StrictMode violations.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        linkText = (TextView) findViewById(R.id.txt_link);
        // Resuming during a download puts the progress panel back, registers the receiver again
        // and starts a fetch of the thumbnail URL stored under "thumb".
        if(isServiceRunning(DownloadService.class)==true) {
            logoLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            registerReceiver(progressReceiver, new IntentFilter("update_progress"));
            fetchThumbnail(getPref("thumb"));
        }
        int flag = getIntent().getIntExtra("flag", 0);
        if (flag == 1)
        {
            // Checking notification download or interface download and instagram link are
            // matched or not. If its not matched then download the link. otherwise not.
            if (!linkText.getText().toString().equalsIgnoreCase(getIntent().getStringExtra("link")) && isServiceRunning(DownloadService.class)==false) {
                linkText.setText(getIntent().getStringExtra("link"));
                progressBarLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                new PostMediaTask().execute();
                // The stored flag is reset to 0 on both paths, so a link saved in preferences is
                // not picked up again on a later resume.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("flag", 0);
                editor.apply();
            }
        } // otherwise check the instagram link saved in preferences
        else if (sharedPreferences.getInt("flag", 0) == 1)
        {
            if(sharedPreferences.getString("link", "null").contains("instagram"))
            {
                if(!linkText.getText().toString().equalsIgnoreCase(sharedPreferences.getString("link", "null")) && isServiceRunning(DownloadService.class)==false)
                {
                    linkText.setText(sharedPreferences.getString("link", "null"));
                    progressBarLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    new PostMediaTask().execute();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("flag", 0);
                    editor.apply();
                }
            }
        }
        super.onPostResume();
    }

    /**
     * Matches the fully qualified class name against every service reported by
     * ActivityManager.getRunningServices. This activity checks only DownloadService and
     * Broadcastservice.
     */
    private boolean isServiceRunning(Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Prime users get the main_noads menu; everyone else gets main.
        if(Preferences.getPrimeKey(getApplicationContext())==null) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
        }else
            {
                getMenuInflater().inflate(R.menu.main_noads, menu);
            }
        return true;
    }

    /**
     * Home opens the drawer. Gallery returns true at once, while home, gift, remove-ads and
     * unknown ids all fall through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            if(drawer!=null) {
                drawer.openDrawer();
            }
        }else
            {
            if (id ==  R.id.action_gallary) {
                Intent intent = new Intent(getApplicationContext(), GallaryActivity.class);
                startActivity(intent);
                return  true;
            }else if (id == R.id.gift)
                {
                    if(AllStaticData.isNetworkAvailable(getApplicationContext())==true)
                    {
                        Intent intent = new Intent(getApplicationContext(), GiftAdsActivity.class);
                        startActivity(intent);
                    }else
                        {
                            Toast.makeText(getApplicationContext(),"Please connect internet first",Toast.LENGTH_SHORT).show();
                        }
            }
            else if (id == R.id.action_noads)
            {
                if(AllStaticData.isNetworkAvailable(getApplicationContext())==true)
                {
                    Intent intent = new Intent(getApplicationContext(), RemoveAdsActivity.class);
                    startActivity(intent);
                }else
                    {
                        Toast.makeText(getApplicationContext(),"Please connect internet first",Toast.LENGTH_SHORT).show();
                    }
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Asks PackageManager for the package's info; NameNotFoundException means it is not installed,
     * and only that exception turns into false.
     */
    private boolean isPackageInstalled(String packagename)
    {
        PackageManager pm = getPackageManager();
        try
        {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Returns true when "AppIntro" has never been written to the AllStaticData.PreferenceName
     * preferences, which is what makes onCreate open the introduction.
     */
    public Boolean getAppIntro(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(AllStaticData.PreferenceName, MODE_PRIVATE);
        return prefs.getBoolean("AppIntro", true);
    }

    // this task will get download link of video and picture file from instagram server

    private class PostMediaTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Reads the post URL from linkText and loads the page twice with Jsoup, once to find
         * og:image and once to find og:video:secure_url. If no video tag is present, videoUrl
         * keeps whatever value it already held, which decides the branch in onPostExecute. Any
         * IOException, including a malformed thumbnail URL, is printed and leaves the fields as
         * they were.
         */
        @Override
        protected Void doInBackground(Void... voids)
        {
            String postUrl =  linkText.getText().toString();
            try {
                for (Element metadata : Jsoup.connect(postUrl).get().select("meta")) {
                    String property = metadata.attr("property");
                    // Jsoup's attr returns an empty string for a missing attribute, which matches
                    // none of the property names tested.
                    if (property != null) {
                        if (property.equals("og:image")) {
                            thumbUrl = metadata.attr("content");
                        }
                    }
                    if (property != null) {
                        if (property.equals("og:description")) {
                            String[] words = metadata.attr("content").split(" ");
                            if (words.length > 5) {
                                words[5].replace("@","");
                            }
                        }
                    }
                }

                for (Element metadata : Jsoup.connect(postUrl).get().select("meta")) {
                    String property = metadata.attr("property");
                    if (property != null)
                    {
                        if (property.equals("og:video:secure_url")) {
                            videoUrl = metadata.attr("content");
                        }
                    }
                }

                // The thumbnail is decoded here on the background thread, so onPostExecute can
                // show it without network access on the main thread.
                thumbnailUrl = new URL(thumbUrl);
                // getting bitmap format of thumbail uri
                thumbBitmap = decodeThumbnail(thumbnailUrl);
            }catch (IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread before the fetch. It tells the notification side to close via
         * "close_notification", hides the previous result and resets the progress display to 0.
         * The bitmap set here is still the previous thumbBitmap.
         */
        @Override
        protected void onPreExecute()
        {
            Intent intent = new Intent("close_notification");
            sendBroadcast(intent);
            instaImage.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            instaImage.setImageBitmap(thumbBitmap);
            downloadProgress.setProgress(0);
            outOfText.setText("0/100");
            progressText.setText("0%");
        }

        /**
         * A videoUrl of "null" means an image post: the thumbnail is shown and captureImage runs
         * after 700 ms. captureImage reads the view's drawing cache, so the delay gives the newly
         * visible ImageView time to lay out with the new bitmap. Any other value starts the video
         * download.
         */
        @Override
        protected void onPostExecute(Void result)
        {
            try {
                logoLayout.setVisibility(View.GONE);
                if (videoUrl.equalsIgnoreCase("null")) {
                    instaImage.setVisibility(View.VISIBLE);
                    videoImage.setVisibility(View.GONE);
                    instaImage.setImageBitmap(thumbBitmap);
                    videoLayout.setVisibility(View.GONE);
                    progressBarLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            captureImage();
                        }
                    }, 700);

                } else {
                    instaImage.setVisibility(View.GONE);
                    instaImage.setImageBitmap(thumbBitmap);
                    startDownload();
                }
            }catch (NullPointerException ne)
            {
                progressBarLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"Fail to load media",Toast.LENGTH_SHORT).show();
            }
        }
    }

}
