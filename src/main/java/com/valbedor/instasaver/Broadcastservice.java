/*
 * Runs in the background and listens for clipboard changes. When the copied text is an http link
 * containing "instagram", it stores the link in the "appstart" preferences and posts a
 * notification that opens MainActivity with the link. A close_notification broadcast removes that
 * notification. The clipboard listener and the receiver are registered in onCreate and removed in
 * onDestroy, so both live as long as the service does.
 */
package com.valbedor.instasaver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

// Watches the clipboard for a copied Instagram link and hands it to MainActivity
public class Broadcastservice extends Service
{
    /**
     * One fixed id means each new link replaces the previous notification, and the close broadcast
     * cancels whichever one is showing.
     */
    private static final int NOTIFICATION_ID = 1;
    private ClipboardManager clipboardManager;

    private final ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener()
    {
        @Override
        public void onPrimaryClipChanged()
        {
            ClipData clip = clipboardManager.getPrimaryClip();
            // Skips an empty clipboard and non-text clips, for which getText returns null.
            if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null)
            {
                return;
            }
            String link = clip.getItemAt(0).getText().toString().trim();
            if (link.startsWith("http") && link.contains("instagram"))
            {
                // MainActivity reads the link back in onPostResume
                SharedPreferences.Editor editor = getSharedPreferences("appstart", MODE_PRIVATE).edit();
                editor.putString("link", link);
                // The flag is written as 1 next to the link; the notification intent below carries
                // the same pair as extras.
                editor.putInt("flag", 1);
                editor.apply();
                showNotification(link);
            }
        }
    };

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(clipListener);
        registerReceiver(closeReceiver, new IntentFilter("close_notification"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed, so clipboard
        // watching starts again.
        return START_STICKY;
    }

    private void showNotification(String link)
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("flag", 1);
        intent.putExtra("link", link);
        // A service has no activity task of its own, so NEW_TASK is required to start an activity
        // from here; CLEAR_TOP closes any activities above an existing MainActivity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending intent whose extras are
        // replaced by the newest link.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Tap to save " + link)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onDestroy()
    {
        clipboardManager.removePrimaryClipChangedListener(clipListener);
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
