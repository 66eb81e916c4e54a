package com.valbedor.instasaver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.vending.billing.InAppBillingService;
import com.mikepenz.materialdrawer.Drawer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

// The host's part that Robolectric does not play: binding the Play Store's billing service (the stand-in),
// opening the launcher's activity, running the services that the app starts, running the main looper.
class Host
{
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name. runServices adds the services that were started and removes those that
     * stopped themselves.
     */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    // the user allows what the app asks for; FileProvider forgets the folders of an earlier test's device
    Host()
    {
        try
        {
            // A private static field read by reflection. If the support library renames it, every
            // test fails here with an AssertionError.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.VIBRATE);
    }

    // binds the stand-in for the Play Store's billing service, which answers unpaid
    void bindBilling()
    {
        // The action and package must match the ones the billing library binds with, or the bind
        // resolves to nothing.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService());
    }

    /**
     * Reads MainActivity's private "drawer" field. Renaming that field breaks every test that uses
     * this helper.
     */
    static Drawer drawer(MainActivity activity) throws Exception
    {
        Field field = MainActivity.class.getDeclaredField("drawer");
        field.setAccessible(true);
        return (Drawer) field.get(activity);
    }

    // opens the activity that the manifest's launcher entry names, as the launcher does
    ActivityController<MainActivity> launch()
    {
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        return open(MainActivity.class, intent);
    }

    // opens MainActivity after its first start, so that no intro is started
    ActivityController<MainActivity> launchAfterIntro()
    {
        // commit is synchronous, so the flag is written before the launch reads it.
        application.getSharedPreferences(AllStaticData.PreferenceName, 0).edit().putBoolean("AppIntro", false).commit();
        return launch();
    }

    <T extends Activity> ActivityController<T> open(Class<T> activityClass, Intent intent)
    {
        // setup() runs create, start, post-create, resume and visible, as a real launch would.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        runServices();
        return controller;
    }

    // runs each service that the app started; a running service gets the new start command,
    // one that stopped itself is destroyed, and the rest are listed as running
    @SuppressWarnings("unchecked")
    void runServices()
    {
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null)
        {
            if (intent.getComponent() == null) continue; // a binding, such as billing's
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            try
            {
                if (controller == null)
                {
                    Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(name);
                    // Every start command uses start id 1 and flags 0.
                    services.put(name, Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1));
                } else
                {
                    controller.withIntent(intent).startCommand(0, 1);
                }
            } catch (ClassNotFoundException e)
            {
                throw new AssertionError(e);
            }
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); )
        {
            ServiceController<? extends Service> controller = it.next();
            // A service that called stopSelf is destroyed and dropped, so a later start creates it
            // anew.
            if (shadowOf(controller.get()).isStoppedBySelf())
            {
                controller.destroy();
                it.remove();
                continue;
            }
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(application, controller.get().getClass());
            running.add(info);
        }
        // Code that asks ActivityManager for running services sees exactly the current set.
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    // runs the main looper and the started services until done holds, for at most 20 s
    boolean settle(Callable<Boolean> done) throws Exception
    {
        // The deadline is 20 s of wall-clock time. Each round advances the looper by 100 ms of
        // simulated time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
            if (done.call()) return true;
            // The short real sleep lets background threads, such as a download, make progress
            // between rounds.
            Thread.sleep(20);
        }
        return false;
    }
}
