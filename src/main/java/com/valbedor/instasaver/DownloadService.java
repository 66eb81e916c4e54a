/*
 * Takes a URL, a file name and a thumbnail value from the start intent, and on a worker thread
 * streams the URL into the Videos folder under external storage. While copying, it broadcasts
 * update_progress with whole percentages below 100. On success it sends progress 100 with the file
 * path, the thumbnail and the source URL. A cancel_download broadcast or onDestroy sets the shared
 * cancelled flag, which the loop checks before each read; a cancelled or failed download deletes
 * the partial file and sends no final broadcast.
 */
package com.valbedor.instasaver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

// Downloads a post's video into the video folder and reports its progress to MainActivity
public class DownloadService extends Service
{
    /**
     * Volatile because the receiver and onDestroy write it on the main thread while the download
     * thread reads it.
     */
    private volatile boolean cancelled;

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            cancelled = true;
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        registerReceiver(cancelReceiver, new IntentFilter("cancel_download"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId)
    {
        final String url = intent.getStringExtra("url");
        final String fileName = intent.getStringExtra("video_fname");
        final String thumb = intent.getStringExtra("thumb");
        getSharedPreferences("pref", MODE_PRIVATE).edit().putString("thumb", thumb).apply();
        // Cleared on every start command. Downloads share this flag, so one cancel stops all of
        // them, and a new start also clears a cancel meant for a download that is still running.
        cancelled = false;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                download(url, fileName, thumb);
                // stopSelf with this start id stops the service only if no later start command has
                // arrived, so a newer download is not cut short.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void download(String url, String fileName, String thumb)
    {
        File videoDir = new File(Environment.getExternalStorageDirectory(), AllStaticData.RootDirectory + File.separator + AllStaticData.VideoDirectory);
        videoDir.mkdirs();
        File file = new File(videoDir, fileName);
        InputStream input = null;
        OutputStream output = null;
        boolean done = false;
        try
        {
            URLConnection connection = new URL(url).openConnection();
            // When the server sends no length this is -1, and the progress step below then reports
            // 0.
            long length = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            int count, lastProgress = 0;
            while (!cancelled && (count = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, count);
                total += count;
                // Example: 500000 of 2000000 bytes gives 500000*100/2000000 = 25; doing the
                // multiply on a long avoids overflow for large files.
                int progress = length > 0 ? (int) (total * 100 / length) : 0;
                // Only increases below 100 are sent, so each percentage goes out at most once and
                // 100 is left for the final broadcast that carries the path.
                if (progress > lastProgress && progress < 100)
                {
                    lastProgress = progress;
                    sendBroadcast(new Intent("update_progress").putExtra("progress", progress));
                }
            }
            // A loop that ended through cancellation leaves done false even though no exception
            // was thrown.
            done = !cancelled;
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            close(input);
            close(output);
        }
        if (!done)
        {
            file.delete();
            return;
        }
        Intent intent = new Intent("update_progress");
        intent.putExtra("progress", 100);
        intent.putExtra("path", file.getAbsolutePath());
        intent.putExtra("thumb", thumb);
        intent.putExtra("strdata", url);
        sendBroadcast(intent);
    }

    private static void close(Closeable closeable)
    {
        try
        {
            if (closeable != null) closeable.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        cancelled = true;
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
