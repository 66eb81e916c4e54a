/*
 * Runs one start of MainActivity under Robolectric and prints what a user would see: the toolbar
 * title, the link text, whether each named view is shown, the progress text and each file saved
 * under the app's root folder. With the png property it also renders the decor view into a PNG at
 * that path.
 */
package com.valbedor.instasaver;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

// The app's start, with Robolectric as the host: mvn -B -q test -Dtest=AppStart [-Dlink=URL] [-Dpng=FILE]
// Opens MainActivity as the launcher does; with -Dlink, copies the link as a user does and comes back to the app.
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    /**
     * Looked up by name at run time; an unknown name gives id 0, findViewById then returns null,
     * and shown throws a NullPointerException.
     */
    private static final String[] PARTS = {"img_logo", "loutPBar", "img_instaimage", "lyout_video", "start",
            "lyout_progress", "loutOption", "adView", "NativeadView", "CardViewShare", "CardViewRate"};

    @Test
    public void start() throws Exception
    {
        Host host = new Host();
        // Registers the billing bind before launch so that the activity's billing connection can
        // be made during setup.
        host.bindBilling();
        ActivityController<MainActivity> controller = host.launch();
        MainActivity activity = controller.get();
        String link = System.getProperty("link", "");
        if (!link.isEmpty())
        {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
            // Pausing and then resuming plays the user's return to the app after copying the link.
            controller.pause().resume();
            // The first wait ends when the progress bar and the progress layout are both hidden,
            // and the second when the options or the logo shows. Each wait gives up after 20
            // seconds without failing the test.
            host.settle(() -> !shown(activity, "loutPBar") && !shown(activity, "lyout_progress"));
            host.settle(() -> shown(activity, "loutOption") || shown(activity, "img_logo"));
        }
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Link: " + ((TextView) activity.findViewById(R.id.txt_link)).getText());
        for (String part : PARTS)
        {
            System.out.println(part + ": " + (shown(activity, part) ? "visible" : "hidden"));
        }
        System.out.println("Progress: " + ((TextView) activity.findViewById(R.id.txt_outof)).getText());
        list(new File(Environment.getExternalStorageDirectory(), AllStaticData.RootDirectory));
        String png = System.getProperty("png", "");
        if (!png.isEmpty())
        {
            View decor = activity.getWindow().getDecorView();
            // The decor view must already be laid out, because createBitmap throws on a zero width
            // or height.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screen saved: " + png);
        }
    }

    private static boolean shown(MainActivity activity, String name)
    {
        View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        return view.isShown();
    }

    private static void list(File dir)
    {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files)
        {
            if (file.isDirectory()) list(file);
            else System.out.println("Saved: " + file.getAbsolutePath() + " (" + file.length() + " bytes)");
        }
    }
}
