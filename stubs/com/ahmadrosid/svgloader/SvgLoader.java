// Stand-in for the unserved library com.ahmadrosid.svgloader (SvgLoader): fetches an SVG over
// HTTP on a background thread, parses it with androidsvg (com.caverock.androidsvg) and shows it
// in the ImageView as a PictureDrawable on the UI thread.
package com.ahmadrosid.svgloader;

import android.app.Activity;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class SvgLoader {

    private static final String TAG = "SvgLoader";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "SvgLoader");
        t.setDaemon(true);
        return t;
    });
    /** Loads whose answer is not yet posted to the UI thread; the host waits for none before it ends a run. */
    private static final AtomicInteger LOADING = new AtomicInteger();
    /** The latest URL asked for each view (touched on the UI thread only). */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<>();

    private Activity activity;
    private int placeHolder;
    private int error;

    private SvgLoader() {
    }

    public static SvgLoader pluck() {
        return new SvgLoader();
    }

    public SvgLoader with(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** Drawable resources shown while loading and when loading fails (0 for none). */
    public SvgLoader setPlaceHolder(int placeHolder, int error) {
        this.placeHolder = placeHolder;
        this.error = error;
        return this;
    }

    public void load(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        PENDING.put(imageView, url);
        if (placeHolder != 0) {
            imageView.setImageResource(placeHolder);
        }
        if (url == null || url.trim().isEmpty()) {
            PENDING.remove(imageView);
            showError(imageView);
            return;
        }
        final String address = url.trim();
        final Handler main = new Handler(Looper.getMainLooper());
        LOADING.incrementAndGet();
        EXECUTOR.execute(() -> {
            SVG svg = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try (InputStream in = connection.getInputStream()) {
                    svg = SVG.getFromInputStream(in);
                }
            } catch (Exception e) {
                Log.w(TAG, "cannot load " + address, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            final SVG result = svg;
            main.post(() -> {
                if (PENDING.get(imageView) != url || isGone()) {
                    return; // the view was recycled for another image, or the activity is gone
                }
                PENDING.remove(imageView);
                if (result == null) {
                    showError(imageView);
                    return;
                }
                int w = imageView.getWidth();
                int h = imageView.getHeight();
                // With a viewBox the picture is scaled to the view's size; otherwise its own size.
                Picture picture = w > 0 && h > 0 && result.getDocumentViewBox() != null
                        ? result.renderToPicture(w, h) : result.renderToPicture();
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                imageView.setImageDrawable(new PictureDrawable(picture));
            });
            LOADING.decrementAndGet();
        });
    }

    private boolean isGone() {
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }

    private void showError(ImageView imageView) {
        if (error != 0) {
            imageView.setImageResource(error);
        }
    }
}
