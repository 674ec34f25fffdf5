package com.lanrivan.medco.Controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanrivan.medco.API.Controller;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that can show an image from the web.
 */
public class WebImageView extends ImageView {

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Downloads and decodes the image, scaled down by Controller.IMAGE_SAMPLE_SIZE. Blocks, so it
     * must run off the main thread.
     */
    public static Bitmap loadImage(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Controller.IMAGE_SAMPLE_SIZE;
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Loads off the main thread and shows the image on it. On failure the current image stays.
     */
    public void loadImageFromUrl(String url) {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    return loadImage(params[0]);
                } catch (Exception ex) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null)
                    setImageBitmap(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }
}
