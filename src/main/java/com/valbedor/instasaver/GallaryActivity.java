/*
 * Collects every entry in the Images and Videos folders under external storage, sorts them newest
 * first by modification time, and shows them in a grid of thumbnails. A text view appears instead
 * when nothing is found. Tapping a tile opens the file in another app through a FileProvider
 * content URI with read permission granted. Whether a file counts as a video depends only on which
 * folder holds it, checked against the videoDir field that onCreate sets.
 */
package com.valbedor.instasaver;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// The pictures and videos saved in the app's folders, newest first
public class GallaryActivity extends AppCompatActivity
{
    /**
     * Set in onCreate before the adapter and the click listener use it through isVideo.
     */
    private File videoDir;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);
        File rootDir = new File(Environment.getExternalStorageDirectory(), AllStaticData.RootDirectory);
        File imageDir = new File(rootDir, AllStaticData.ImageDirectory);
        videoDir = new File(rootDir, AllStaticData.VideoDirectory);

        final List<File> files = new ArrayList<File>();
        for (File dir : new File[] {imageDir, videoDir})
        {
            // listFiles returns null when the folder does not exist or cannot be read, so that
            // folder adds nothing.
            File[] saved = dir.listFiles();
            if (saved != null)
            {
                Collections.addAll(files, saved);
            }
        }
        Collections.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(File first, File second)
            {
                // The arguments are swapped so that larger timestamps sort first, which puts the
                // newest file at the top.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });

        TextView emptyText = (TextView) findViewById(R.id.txt_empty);
        emptyText.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        GridView galleryGrid = (GridView) findViewById(R.id.grid_gallery);
        // Resource id 0 is never used, because getView is overridden and builds each ImageView
        // itself instead of inflating a layout.
        galleryGrid.setAdapter(new ArrayAdapter<File>(this, 0, files)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // A recycled tile gets new layout, scale and image below, so no stale thumbnail
                // remains on it.
                ImageView thumbView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                thumbView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
                thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                File file = getItem(position);
                boolean video = isVideo(file);
                Bitmap thumb;
                if (video)
                {
                    thumb = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                } else
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 4 decodes at a quarter of each side: a 4000x3000 photo
                    // becomes 1000x750, a sixteenth of the pixels.
                    options.inSampleSize = 4;
                    thumb = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                }
                if (thumb != null)
                {
                    thumbView.setImageBitmap(thumb);
                } else
                {
                    // Falls back to a platform icon when no thumbnail can be made, for example for
                    // an unreadable file.
                    thumbView.setImageResource(video ? android.R.drawable.ic_media_play : android.R.drawable.ic_menu_gallery);
                }
                return thumbView;
            }
        });
        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                File file = files.get(position);
                // FileProvider requires this authority, the package name plus ".provider", to
                // match the provider declared for the app.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                viewIntent.setDataAndType(uri, isVideo(file) ? "video/*" : "image/*");
                try
                {
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e)
                {
                    Toast.makeText(getApplicationContext(), "No application found to open this file.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private boolean isVideo(File file)
    {
        // Compares the parent folder with videoDir, so a file's type comes from where it is
        // stored, not from its extension.
        return videoDir.equals(file.getParentFile());
    }
}
