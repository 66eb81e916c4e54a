/*
 * Runs MainActivity's save flow end to end against a loopback HttpServer that serves post pages
 * carrying og: meta tags, a small JPEG and a seeded random video. serve() builds the media,
 * registers the pages, starts the server and launches MainActivity past the intro before each
 * test, and stop() shuts the server after it. A test copies a link to the clipboard and drives the
 * activity through pause and resume. It then waits through host.settle for views to change and
 * checks the files written under the external storage root and the values left in shared
 * preferences.
 */
package com.valbedor.instasaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

// Posts are served from this machine: pages whose paths contain "instagram", a JPEG and videos
@RunWith(RobolectricTestRunner.class)
public class SaveMediaTest
{
    private final Application application = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    /**
     * The video is sent in 4096-byte chunks: 48 full ones (196608 bytes) and a last one of 3392,
     * so 49 writes per download.
     */
    private final byte[] video = new byte[200000];
    private final ByteArrayOutputStream pictureJpeg = new ByteArrayOutputStream();
    /**
     * The folder under external storage that the app saves into; saved() lists its image and video
     * subfolders.
     */
    private final File root = new File(Environment.getExternalStorageDirectory(), AllStaticData.RootDirectory);
    private HttpServer server;
    private String base;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void serve() throws Exception
    {
        // Seed 1 gives the same bytes on every run, and the video test compares the saved file
        // with them byte for byte.
        new Random(1).nextBytes(video);
        // This is a 40 by 30 red bitmap at JPEG quality 90; the photo test checks that the saved
        // copy starts with the JPEG start marker.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, pictureJpeg);
        // Port 0 lets the system pick a free port, and backlog 0 takes its default. The real port
        // is read back into base, and every served URL is built from it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String image = "<meta property=\"og:image\" content=\"" + base + "/pic.jpg\">";
        // The photo page has no video tag, so the app has only a picture to save.
        page("/instagram/p/photo/", ("<meta property=\"og:description\" content=\"5 likes, 0 comments\">" + image).getBytes(), 0);
        page("/instagram/p/video/", (image + "<meta property=\"og:video:secure_url\" content=\"" + base + "/clip.mp4\">").getBytes(), 0);
        page("/instagram/p/slow/", (image + "<meta property=\"og:video:secure_url\" content=\"" + base + "/slow.mp4\">").getBytes(), 0);
        page("/pic.jpg", pictureJpeg.toByteArray(), 0);
        page("/clip.mp4", video, 0);
        // With a 100 ms pause after each of its 49 chunks, slow.mp4 takes about 4.9 seconds, long
        // enough for the tests to see progress and press cancel.
        page("/slow.mp4", video, 100);
        server.start();
        controller = host.launchAfterIntro();
        activity = controller.get();
    }

    // serves body, a chunk of 4 KB each pause ms
    private void page(String path, final byte[] body, final long pause)
    {
        // HttpServer matches contexts by path prefix, so each registered path gets its own handler
        // that writes the whole body.
        server.createContext(path, (HttpExchange exchange) -> {
            // The full length is declared up front so the client can read the total size; a body
            // of length 0 would make HttpServer use chunked encoding instead.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                // Steps through the body 4096 bytes at a time; Math.min trims the last chunk, for
                // example to 3392 bytes for the video.
                for (int at = 0; at < body.length; at += 4096)
                {
                    out.write(body, at, Math.min(4096, body.length - at));
                    // Flushing before the pause sends each chunk at once, so the file grows step
                    // by step on the client side.
                    out.flush();
                    Thread.sleep(pause);
                }
            } catch (Exception e)
            {
                // the client went away
            }
        });
    }

    @After
    public void stop()
    {
        server.stop(0);
    }

    private boolean shown(int id)
    {
        // Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden. An id missing
        // from the layout throws a NullPointerException.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private File[] saved(String folder)
    {
        // listFiles gives null when the folder does not exist, so callers that take length rely on
        // the folder being there.
        return new File(root, folder).listFiles();
    }

    // copies the link as a user does, then comes back to the app
    private void copy(String link)
    {
        ((ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", link));
        // Runs onPause and onResume, as leaving and returning to the app does; the clip is set
        // first so it is in place on resume.
        controller.pause().resume();
    }

    @Test
    public void copiedLinkReachesMainActivityThroughPrefsAndNotification() throws Exception
    {
        // Setting the clip alone, before any resume, must already store the link under "link" in
        // the appstart preferences and post a notification.
        String link = base + "/instagram/p/photo/";
        ((ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", link));
        assertEquals(link, application.getSharedPreferences("appstart", Context.MODE_PRIVATE).getString("link", null));
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) needs a notification posted by now. Its intent is saved here because the resume
        // below must remove the notification.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();

        controller.pause().resume();
        assertEquals(link, ((TextView) activity.findViewById(R.id.txt_link)).getText().toString());
        assertTrue(host.settle(() -> shown(R.id.img_instaimage)));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // The default of 1 makes a missing "flag" key fail; only a stored 0 passes.
        assertEquals(0, application.getSharedPreferences("appstart", Context.MODE_PRIVATE).getInt("flag", 1));

        // Starting MainActivity from the notification's intent must show the same link and picture
        // as the clipboard route did.
        activity = host.open(MainActivity.class, tapped).get();
        assertEquals(link, ((TextView) activity.findViewById(R.id.txt_link)).getText().toString());
        assertTrue(host.settle(() -> shown(R.id.img_instaimage)));
    }

    @Test
    public void picturePostIsShownAndSaved() throws Exception
    {
        copy(base + "/instagram/p/photo/");
        assertTrue(host.settle(() -> shown(R.id.loutOption)));
        assertTrue(shown(R.id.img_instaimage) && shown(R.id.CardViewShare) && shown(R.id.CardViewRate));
        assertFalse(shown(R.id.img_logo));
        File[] images = saved(AllStaticData.ImageDirectory);
        assertEquals(1, images.length);
        assertTrue(images[0].getName().matches("IMG_\\d+\\.jpg"));
        byte[] jpeg = Files.readAllBytes(images[0].toPath());
        // & 0xff turns the signed bytes into 0 to 255, so the JPEG start-of-image marker FF D8
        // reads as 255 and 216.
        assertTrue(jpeg.length > 100 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
    }

    @Test
    public void videoPostIsDownloadedWithItsProgress() throws Exception
    {
        copy(base + "/instagram/p/video/");
        assertTrue(host.settle(() -> shown(R.id.start)));
        assertEquals("100/100", ((TextView) activity.findViewById(R.id.txt_outof)).getText().toString());
        assertTrue(shown(R.id.lyout_video) && shown(R.id.loutOption) && !shown(R.id.lyout_progress));
        File[] videos = saved(AllStaticData.VideoDirectory);
        assertEquals(1, videos.length);
        // The saved file must match all 200000 seeded bytes exactly.
        assertArrayEquals(video, Files.readAllBytes(videos[0].toPath()));
        // The og:image URL must be kept as "thumb" in the pref preferences.
        assertEquals(base + "/pic.jpg", application.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("thumb", null));
    }

    // the post's picture is answered at once the first time, then held back until the test releases it,
    // so that a fetch on the main thread would hold the screen
    @Test
    public void resumingOrFinishingADownloadFetchesThePictureOffTheMainThread() throws Exception
    {
        // release frees held requests. answered counts a request only after its body is written
        // and the exchange is closed.
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger answered = new AtomicInteger();
        byte[] jpeg = pictureJpeg.toByteArray();
        server.createContext("/held.jpg", (HttpExchange exchange) -> {
            try
            {
                // The first request, while answered is 0, gets the picture at once; each later one
                // waits up to 5 seconds for release.
                if (answered.get() > 0) release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e)
            {
                return;
            }
            exchange.sendResponseHeaders(200, jpeg.length);
            exchange.getResponseBody().write(jpeg);
            exchange.close();
            answered.incrementAndGet();
        });
        // The held picture is paired with slow.mp4, so the download runs for about 4.9 seconds.
        page("/instagram/p/held/", ("<meta property=\"og:image\" content=\"" + base + "/held.jpg\">"
                + "<meta property=\"og:video:secure_url\" content=\"" + base + "/slow.mp4\">").getBytes(), 0);
        copy(base + "/instagram/p/held/");
        assertTrue(host.settle(() -> shown(R.id.lyout_progress) && saved(AllStaticData.VideoDirectory).length == 1));
        // Resuming mid-download makes the app fetch the picture again, and that request is held.
        controller.pause().resume();
        assertTrue(host.settle(() -> shown(R.id.start)));
        // A held fetch on the main thread would block the screen until its 5 second wait ran out
        // and was counted, making the count 2 or more. Off the main thread, the request is still
        // waiting and the count stays 1.
        int answeredBeforeRelease = answered.get();
        // The count is read before release so released answers cannot raise it. Release comes
        // before the assertion so no handler is left waiting if the assertion fails.
        release.countDown();
        assertEquals(1, answeredBeforeRelease);
    }

    @Test
    public void cancelStopsTheDownloadAndRemovesThePartialFile() throws Exception
    {
        copy(base + "/instagram/p/slow/");
        // The partial file must exist while progress shows, so the cancel has something to remove.
        assertTrue(host.settle(() -> shown(R.id.lyout_progress) && saved(AllStaticData.VideoDirectory).length == 1));
        // Waiting until the counter leaves 0/ means bytes are arriving before cancel is pressed.
        assertTrue(host.settle(() -> !((TextView) activity.findViewById(R.id.txt_outof)).getText().toString().startsWith("0/")));
        activity.findViewById(R.id.lyout_cancel).performClick();
        assertTrue(host.settle(() -> saved(AllStaticData.VideoDirectory).length == 0));
        assertTrue(shown(R.id.img_logo) && !shown(R.id.lyout_progress) && !shown(R.id.lyout_video));
    }

    @Test
    public void savedVideoPlaysSharesRepostsAndDeletes() throws Exception
    {
        copy(base + "/instagram/p/video/");
        assertTrue(host.settle(() -> shown(R.id.start)));
        File file = saved(AllStaticData.VideoDirectory)[0];

        activity.findViewById(R.id.start).performClick();
        Intent play = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The player gets a content URI under the app's provider authority, mapped through
        // external_files to Videos and the file's name.
        assertEquals("content://com.valbedor.instasaver.provider/external_files/Videos/" + file.getName(), play.getDataString());

        activity.findViewById(R.id.lyout_share).performClick();
        // Share and repost each start a chooser whose EXTRA_INTENT holds the actual send intent.
        activity.findViewById(R.id.lyout_repost).performClick();
        // The first intent taken is the repost's, which names a package; the second is the
        // share's, which names none.
        for (String target : new String[] {"com.instagram.android", null}) // the latest first
        {
            Intent share = shadowOf(application).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("video/*", share.getType());
            // Unlike play, both intents carry a URI whose path is the file's absolute path.
            assertEquals(file.getAbsolutePath(), share.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
            assertEquals(target, share.getPackage());
        }

        activity.findViewById(R.id.lyout_delete).performClick();
        assertFalse(file.exists());
        assertTrue(shown(R.id.img_logo) && !shown(R.id.lyout_video) && !shown(R.id.loutOption));
    }

    @Test
    public void linkThatReachesNoPageEndsWithoutACrash() throws Exception
    {
        // Binding port 0 and then closing the socket leaves a port that has no listener, so the
        // app's connection is refused.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int closedPort = socket.getLocalPort();
        socket.close();
        copy("http://127.0.0.1:" + closedPort + "/instagram/p/gone/");
        assertTrue(host.settle(() -> !shown(R.id.loutPBar)));
        // Nothing may be saved; this also needs the Videos folder to exist, since listFiles would
        // otherwise give null.
        assertEquals(0, saved(AllStaticData.VideoDirectory).length);
    }
}
