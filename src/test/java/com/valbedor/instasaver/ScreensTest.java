/*
 * Launches MainActivity through Host and picks a drawer item with Host.drawer(...).setSelection or
 * an options item with select. It then takes the intent Robolectric recorded as the latest started
 * activity, checks that the intent targets the expected screen and opens that screen with it. The
 * tests cover the intro on first start only, the gallery's empty text, order and opening, Remove
 * Ads against the unpaid billing service, the gift screen's ad, the policy and about texts, and
 * the toasts shown when offline.
 */
package com.valbedor.instasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

// Each screen opened from MainActivity's drawer or menu, as a user opens it
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    private final Application application = RuntimeEnvironment.getApplication();
    private final Host host = new Host();

    private <T extends Activity> ActivityController<T> openStarted(Class<T> screen)
    {
        // getNextStartedActivity takes the most recent recorded start; if nothing was started it
        // gives null, and getComponent throws.
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return host.open(screen, intent);
    }

    private static void select(MainActivity activity, int item)
    {
        // RoboMenu is an in-memory menu. onCreateOptionsMenu must fill it first, or findItem gives
        // null.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(item));
    }

    @Test
    public void introShowsOnTheFirstStartOnly()
    {
        host.launch();
        AppIntroductionActivity intro = openStarted(AppIntroductionActivity.class).get();
        intro.findViewById(R.id.btn_intro_done).performClick();
        assertTrue(intro.isFinishing());
        // The second launch must start nothing; the intro's earlier start was already taken by
        // openStarted.
        host.launch();
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void galleryListsSavedFilesNewestFirstAndOpensOne() throws Exception
    {
        select(host.launchAfterIntro().get(), R.id.action_gallary);
        GallaryActivity gallery = openStarted(GallaryActivity.class).get();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.txt_empty).getVisibility());

        File root = new File(Environment.getExternalStorageDirectory(), AllStaticData.RootDirectory);
        File image = new File(root, AllStaticData.ImageDirectory + "/IMG_1.jpg");
        File video = new File(root, AllStaticData.VideoDirectory + "/Video_1.mp4");
        assertTrue(image.createNewFile() && video.createNewFile());
        // The video's time of 2000000 ms is later than the image's 1000000, so newest first puts
        // the video at position 0 and the image at 1.
        image.setLastModified(1000000L);
        video.setLastModified(2000000L);
        // MainActivity and the gallery are opened again so the list is read with both files
        // present.
        select(host.launchAfterIntro().get(), R.id.action_gallary);
        gallery = openStarted(GallaryActivity.class).get();
        assertEquals(View.GONE, gallery.findViewById(R.id.txt_empty).getVisibility());
        GridView grid = (GridView) gallery.findViewById(R.id.grid_gallery);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(video, grid.getAdapter().getItem(0));
        // Position 1 is the image, and its row must come back with a drawable set.
        ImageView thumb = (ImageView) grid.getAdapter().getView(1, null, (ViewGroup) grid);
        assertTrue(thumb.getDrawable() != null);

        grid.performItemClick(null, 1, 1);
        Intent view = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("content://com.valbedor.instasaver.provider/external_files/Images/IMG_1.jpg", view.getDataString());
    }

    @Test
    public void removeAdsStaysUnpaidAgainstTheStore() throws Exception
    {
        host.bindBilling();
        // Drawer identifier 0 opens RemoveAdsActivity.
        Host.drawer(host.launchAfterIntro().get()).setSelection(0L, true);
        ActivityController<RemoveAdsActivity> controller = openStarted(RemoveAdsActivity.class);
        RemoveAdsActivity removeAds = controller.get();
        // Idling runs the work posted to the main looper while the screen started, before the buy
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        removeAds.findViewById(R.id.btn_purchase).performClick();
        // The billing service refuses every buy request, so the app must report an error and leave
        // ads on.
        assertEquals("Billing error 101", ShadowToast.getTextOfLatestToast()); // the purchase could not start
        assertEquals("Not purchased: ads are shown", ((TextView) removeAds.findViewById(R.id.txt_status)).getText().toString());
        assertNull(Preferences.getPrimeKey(application));
        controller.destroy();
        // Destroying the screen must unbind its billing connection, which Robolectric records as
        // one unbound connection.
        assertEquals(1, shadowOf(application).getUnboundServiceConnections().size()); // released
    }

    @Test
    public void giftLoadsItsAdAndCloses()
    {
        select(host.launchAfterIntro().get(), R.id.gift);
        ActivityController<GiftAdsActivity> controller = openStarted(GiftAdsActivity.class);
        // Idling runs the callbacks that the ad classes post to the main looper; the gift screen
        // must have finished after them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void privacyPolicyAndAboutShowTheirText() throws Exception
    {
        MainActivity activity = host.launchAfterIntro().get();
        Host.drawer(activity).setSelection(7L, true);
        ViewGroup content = (ViewGroup) openStarted(PrivacyPolicy.class).get().findViewById(android.R.id.content);
        // The policy is read from the first child of the first child of the content view, so this
        // lookup depends on that layout's nesting.
        String policy = ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(policy.contains("MediaSaver folder") && policy.contains("ads") && policy.contains("Remove Ads"));

        // Drawer identifier 8 opens About, as 7 opened the policy.
        Host.drawer(activity).setSelection(8L, true);
        TextView about = (TextView) openStarted(AboutUsActivity.class).get().findViewById(R.id.txt_about);
        assertEquals("Media Saver\nVersion 1.0\ndeveloper@example.com", about.getText().toString());
    }

    @Test
    public void offlineOpensNeitherRemoveAdsNorGift() throws Exception
    {
        MainActivity activity = host.launchAfterIntro().get();
        // A null active network makes the device read as offline.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.drawer(activity).setSelection(0L, true);
        Host.drawer(activity).setSelection(3L, true);
        select(activity, R.id.gift);
        select(activity, R.id.action_noads);
        // Each of the four actions (drawer items 0 and 3, gift and no-ads) must show the connect
        // toast instead of opening a screen.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("Please connect internet first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}
