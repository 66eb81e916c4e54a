/*
 * Checks MainActivity under Robolectric through Host: the folders, the clipboard service and the
 * intro on first launch; how the prime key changes the title, drawer, menu and ads; and what each
 * drawer item, button and dialog starts. Each test launches activities, acts on views or callbacks
 * directly, and reads the next recorded activity start to see where an action led. Host's launch
 * methods also run the services the activity started, so service checks hold right after a launch.
 */
package com.valbedor.instasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Each test instance gets a new Host, whose constructor clears FileProvider's cache and grants
     * the permissions the app asks for.
     */
    private final Host host = new Host();

    /**
     * Takes the next recorded activity start from the shadow application, or null when none
     * remains, so each call uses up one start.
     */
    private Intent started()
    {
        return shadowOf(application).getNextStartedActivity();
    }

    /**
     * Collects the drawer item identifiers in display order so a test can compare the whole set.
     */
    private static List<Long> ids(Drawer drawer)
    {
        List<Long> ids = new ArrayList<>();
        for (IDrawerItem item : drawer.getDrawerItems()) ids.add(item.getIdentifier());
        return ids;
    }

    @Test
    public void startsAsTheLauncherOpensIt() throws Exception
    {
        MainActivity activity = host.launch().get();
        assertEquals("Media Saver", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        File root = new File(Environment.getExternalStorageDirectory(), AllStaticData.RootDirectory);
        assertTrue(new File(root, AllStaticData.ImageDirectory).isDirectory());
        assertTrue(new File(root, AllStaticData.VideoDirectory).isDirectory());
        assertTrue(host.services.containsKey(Broadcastservice.class.getName()));
        // The first launch has no AppIntro entry, so it starts the introduction.
        assertEquals(AppIntroductionActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(Arrays.asList(0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L), ids(Host.drawer(activity)));

        Preferences.setPrimeKey(application, "payload");
        activity = host.launchAfterIntro().get();
        // launchAfterIntro writes AppIntro false first, so no activity start is recorded.
        assertNull(started());
        assertEquals("Media Saver (PRIME)", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Prime removes identifiers 1, 3 and 6, which the drawer test names Open Instagram, Gift
        // and More App.
        assertEquals(Arrays.asList(0L, 2L, 4L, 5L, 7L, 8L), ids(Host.drawer(activity)));
    }

    @Test
    public void primeKeyIsDroppedWhenTheStoreOwnsNoPurchase() throws Exception
    {
        // The bound billing service reports no purchase, so MainActivity is expected to clear the
        // stored key; settle keeps polling because that answer arrives through the looper.
        host.bindBilling();
        Preferences.setPrimeKey(application, "payload");
        host.launchAfterIntro();
        assertTrue(host.settle(() -> Preferences.getPrimeKey(application) == null));
    }

    @Test
    public void drawerOpensFromHomeAndItsItemsOpenTheirScreens() throws Exception
    {
        MainActivity activity = host.launchAfterIntro().get();
        Drawer drawer = Host.drawer(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // The drawer opens by animation: each pass advances the main looper by 50 ms and draws the
        // window, for at most 20 passes, one second in all.
        for (int frame = 0; frame < 20 && !drawer.isDrawerOpen(); frame++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen());

        List<String> names = new ArrayList<>();
        for (IDrawerItem item : drawer.getDrawerItems()) names.add(((PrimaryDrawerItem) item).getName().getText());
        assertEquals(Arrays.asList("Remove Ads (Prime)", "Open Instagram", "Gallery", "Gift", "Recommended to friends",
                "Rate us", "More App", "Privacy Policy", "About us"), names);
        // Paired by index: identifier 0 opens RemoveAdsActivity, 2 the gallery, 3 the gift ad, 7
        // the privacy policy and 8 the about screen.
        long[] items = {0L, 2L, 3L, 7L, 8L};
        Class<?>[] screens = {RemoveAdsActivity.class, GallaryActivity.class, GiftAdsActivity.class, PrivacyPolicy.class, AboutUsActivity.class};
        for (int i = 0; i < items.length; i++)
        {
            // The true argument fires the item's click handling, as a tap would.
            drawer.setSelection(items[i], true);
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void optionsMenuFollowsPrimeAndOpensScreens()
    {
        MainActivity activity = host.launchAfterIntro().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        int[] items = {R.id.action_gallary, R.id.gift, R.id.action_noads};
        Class<?>[] screens = {GallaryActivity.class, GiftAdsActivity.class, RemoveAdsActivity.class};
        // Without prime the menu has three items, gallery, gift and remove ads; after the key is
        // set only the gallery item remains.
        assertEquals(3, menu.size());
        for (int i = 0; i < items.length; i++)
        {
            activity.onOptionsItemSelected(menu.findItem(items[i]));
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }

        Preferences.setPrimeKey(application, "payload");
        // A fresh menu is built because onCreateOptionsMenu reads the prime key on each call, not
        // only at launch.
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        assertEquals(R.id.action_gallary, menu.getItem(0).getItemId());
    }

    /**
     * Registers a viewer for ACTION_VIEW of exactly this URI; with checkActivities on, starting an
     * intent that nothing resolves would throw.
     */
    private void answer(String uri)
    {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.viewer";
        info.activityInfo.name = "Viewer";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void openInstagramLaunchesItOrItsStorePage() throws Exception
    {
        shadowOf(application).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=com.instagram.android";
        answer(web);
        MainActivity activity = host.launchAfterIntro().get();
        // Without Instagram installed and with only the web page resolvable, tapping the logo
        // opens the web store page and finishes the activity.
        activity.findViewById(R.id.img_logo).performClick();
        assertEquals(web, started().getDataString());
        assertTrue(activity.isFinishing());

        String store = "market://details?id=com.instagram.android";
        // Now the market URI resolves too, and drawer item 1 is expected to open it instead of the
        // web page.
        answer(store);
        Host.drawer(host.launchAfterIntro().get()).setSelection(1L, true);
        assertEquals(store, started().getDataString());

        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(instagram, filter);
        // Once Instagram has a launcher entry, the logo starts Instagram itself.
        host.launchAfterIntro().get().findViewById(R.id.img_logo).performClick();
        assertEquals(instagram, started().getComponent());
    }

    @Test
    public void rateDialogAndButtonsOpenTheStorePage() throws Exception
    {
        String store = "market://details?id=com.valbedor.instasaver";
        MainActivity activity = host.launchAfterIntro().get();
        // Back shows the rate dialog instead of leaving; its positive button opens the app's store
        // page once the looper runs.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store, started().getDataString());

        activity.findViewById(R.id.btn_ratenow).performClick();
        assertEquals(store, started().getDataString());
        // Drawer item 5 opens the same store page, and item 6 opens a store search for the
        // publisher.
        Host.drawer(activity).setSelection(5L, true);
        assertEquals(store, started().getDataString());
        Host.drawer(activity).setSelection(6L, true);
        assertEquals("market://search?q=pub:Media Saver Developer", started().getDataString());

        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recommendSharesTheStoreLink() throws Exception
    {
        MainActivity activity = host.launchAfterIntro().get();
        // Drawer item 4 and the share card each start a chooser, so the two chooser intents are
        // checked in turn.
        Host.drawer(activity).setSelection(4L, true);
        activity.findViewById(R.id.CardViewShare).performClick();
        for (int i = 0; i < 2; i++)
        {
            Intent chooser = started();
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("text/plain", share.getType());
            // The shared text has to end with the app's store page address.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.valbedor.instasaver"));
        }
    }

    @Test
    public void feedbackMailsTheDeveloper()
    {
        // The feedback button starts a chooser around an email intent; its subject is the app name
        // joined directly to the version, with no space.
        host.launchAfterIntro().get().findViewById(R.id.btn_feedbak).performClick();
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("developer@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Media Saver1.0", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body must contain the SDK level, display height and device lines.
        assertTrue(text, text.contains("SystemVersion:35") && text.contains("Display Height  :") && text.contains("Device :"));
    }

    @Test
    public void adsShowUnlessPrime() throws Exception
    {
        MainActivity activity = host.launchAfterIntro().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // Each launch raises the ad counter: the default 1 becomes 2, then 3, and the third launch
        // brings it back to 1 once the looper runs.
        assertEquals(2, Preferences.getAdCounter(application));
        host.launchAfterIntro();
        assertEquals(3, Preferences.getAdCounter(application));
        host.launchAfterIntro();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Preferences.getAdCounter(application));

        Preferences.setPrimeKey(application, "payload");
        // With prime set, a counter of 3 stays at 3 and both ad views are hidden, so prime stops
        // the counting as well as the ads.
        Preferences.setAdCounter(application, 3);
        activity = host.launchAfterIntro().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.NativeadView).getVisibility());
        assertEquals(3, Preferences.getAdCounter(application));
    }
}
