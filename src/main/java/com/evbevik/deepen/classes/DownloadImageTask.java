package com.evbevik.deepen.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.evbevik.deepen.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at a URL and shows it in an ImageView, scaled to the given width with its
 * aspect ratio kept; a size of 0 shows it as it comes. The view's tag marks the last task started
 * for it, so an earlier download that finishes late is not shown.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;
    private int size;

    public DownloadImageTask(ImageView imageView, int size) {
        this.imageView = imageView;
        this.size = size;
        // Tagging the view with this task lets onPostExecute drop the result once a newer task or
        // clear has taken the view.
        imageView.setTag(this);
    }

    /** Shows the placeholder in imageView and drops any download still running for it. */
    public static void clear(ImageView imageView) {
        imageView.setImageResource(R.drawable.placeholder);
        imageView.setTag(null);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null || size == 0)
                return bitmap;
            // Height keeps the aspect ratio and is truncated: 1000x750 at size 400 gives 400x300.
            return Bitmap.createScaledBitmap(bitmap, size, bitmap.getHeight() * size / bitmap.getWidth(), true);
        } catch (IOException e) {
            Log.e("DownloadImageTask", "Could not load " + urls[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap, from a failed load or an undecodable stream, leaves the view as it was.
        if (bitmap != null && imageView.getTag() == this)
            imageView.setImageBitmap(bitmap);
    }
}
