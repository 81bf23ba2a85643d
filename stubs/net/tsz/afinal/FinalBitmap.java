// Stand-in for afinal 0.5.x (net.tsz.afinal.FinalBitmap): loads images (URLs or file paths) into
// views, keeping the decoded bitmaps in an in-memory cache by their address. Loading and the disk
// cache are handed to Glide 4.9.0.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {

    private static FinalBitmap instance;

    private final Context context;
    /** Decoded bitmaps by address, sized by bytes (an eighth of the heap). */
    private final LruCache<String, Bitmap> memoryCache;
    /** Per-address generation, bumped by clearCache so Glide's disk entry for it is not reused. */
    private final Map<String, Integer> generations = new HashMap<>();
    /** The address each view was last asked to show; a late load for an older one is dropped. */
    private final Map<View, String> pending = new WeakHashMap<>();

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** The one FinalBitmap of this process. */
    public static synchronized FinalBitmap create(Context ctx) {
        if (instance == null) {
            instance = new FinalBitmap(ctx);
        }
        return instance;
    }

    /**
     * Shows the image at uri in imageView: as its bitmap for an ImageView, as its background for
     * any other view. A cached bitmap is shown at once; otherwise it is loaded and then cached.
     */
    public void display(View imageView, final String uri) {
        if (imageView == null || uri == null || uri.length() == 0) {
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        synchronized (pending) {
            pending.put(imageView, uri);
        }
        if (cached != null && !cached.isRecycled()) {
            show(imageView, cached);
            return;
        }
        final WeakReference<View> viewRef = new WeakReference<>(imageView);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A target without a view: Glide holds the bitmap for this cache and never reuses it.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .skipMemoryCache(true)
                .signature(new ObjectKey(generationOf(uri)))
                .into(new CustomTarget<Bitmap>(Math.max(1, dm.widthPixels), Math.max(1, dm.heightPixels)) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        memoryCache.put(uri, resource);
                        View view = viewRef.get();
                        if (view == null) {
                            return;
                        }
                        synchronized (pending) {
                            // The view was given another address meanwhile (a recycled row).
                            if (!uri.equals(pending.get(view))) {
                                return;
                            }
                        }
                        show(view, resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private synchronized int generationOf(String key) {
        Integer g = generations.get(key);
        return g == null ? 0 : g;
    }

    /** Forgets the image at key: drops it from memory and stops reusing its disk copy. */
    public void clearCache(String key) {
        if (key == null) {
            return;
        }
        memoryCache.remove(key);
        synchronized (this) {
            generations.put(key, generationOf(key) + 1);
        }
    }

    /** The bitmap cached in memory for key, or null when it is not there. */
    public Bitmap getBitmapFromMemoryCache(String key) {
        return key == null ? null : memoryCache.get(key);
    }
}
