package com.pridatra.npc.egpullhair.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns a list of frame image files into an H.264 MP4 with {@link Mp4Encoder}, on a background
 * thread. When the file is complete, the finish listener set with one of the setFinishListener
 * methods is called on the main thread; since that call is posted, a listener set right after
 * compose/createVideo (on the main thread) is the one that hears about it. Listeners are
 * forgotten once they have been called. A failed composition is logged and calls no listener.
 * <p>
 * The frames are shown at the given rate (frames per second): Mp4Encoder writes a fixed
 * {@link #ENCODER_FPS} frames a second, so each source frame is repeated or skipped to last
 * 1/fps seconds. All frames take the size of the first one (rounded down to even numbers, as
 * H.264 needs).
 */
public class VideoComposer {

    private static final String TAG = "VideoComposer";

    /** Frame rate of the files Mp4Encoder writes (its track timescale with one unit a frame). */
    static final int ENCODER_FPS = 5;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private static Callback callback;
    private static OnFinishListener onFinishListener;
    private static FinishListener finishListener;
    private static Marker marker;

    public static void compose(final File outFile, final double fps, List<String> framePaths) {
        final List<String> frames = new ArrayList<String>(framePaths);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = encode(outFile, fps, frames);
                if (ok) {
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyFinished();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same as {@link #compose(File, double, List)}.
     */
    public static void createVideo(File outFile, Double fps, List<String> framePaths) {
        compose(outFile, fps, framePaths);
    }

    public static void setFinishListener(Callback listener) {
        callback = listener;
    }

    public static void setFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    public static void setFinishListener(FinishListener listener) {
        finishListener = listener;
    }

    /**
     * Tags the current composition with marker (kept until the next one is set).
     */
    public static void setMarker(Marker m) {
        marker = m;
    }

    private static void notifyFinished() {
        Callback c = callback;
        OnFinishListener o = onFinishListener;
        FinishListener f = finishListener;
        callback = null;
        onFinishListener = null;
        finishListener = null;
        if (c != null) {
            c.onFinished();
        }
        if (o != null) {
            o.onFinished();
        }
        if (f != null) {
            f.onFinish();
        }
    }

    private static boolean encode(File outFile, double fps, List<String> frames) {
        if (frames.isEmpty() || !(fps > 0)) {
            Log.e(TAG, "nothing to compose: " + frames.size() + " frames at " + fps + " fps");
            return false;
        }
        File dir = outFile.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Mp4Encoder encoder = null;
        try {
            encoder = new Mp4Encoder(outFile);
            int width = 0, height = 0;
            Picture picture = null;
            String lastPath = null;
            // output frame k shows source frame floor(k * fps / ENCODER_FPS)
            int outCount = (int) Math.ceil(frames.size() * ENCODER_FPS / fps);
            for (int k = 0; k < outCount; k++) {
                int index = Math.min(frames.size() - 1, (int) (k * fps / ENCODER_FPS));
                String path = frames.get(index);
                if (picture == null || !path.equals(lastPath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        Log.w(TAG, "unreadable frame " + path);
                        if (picture == null) {
                            continue;
                        }
                    } else {
                        if (picture == null) {
                            width = bitmap.getWidth() & ~1;
                            height = bitmap.getHeight() & ~1;
                            if (width == 0 || height == 0) {
                                bitmap.recycle();
                                continue;
                            }
                            picture = Picture.create(width, height, ColorSpace.RGB);
                        }
                        toPicture(bitmap, picture);
                        bitmap.recycle();
                        lastPath = path;
                    }
                }
                encoder.encodeNativeFrame(picture);
            }
            if (picture == null) {
                Log.e(TAG, "no readable frame for " + outFile);
                return false;
            }
            encoder.finish();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "composing " + outFile + " failed", e);
            return false;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "composing " + outFile + " failed", e);
            return false;
        }
    }

    /**
     * Copies the bitmap (scaled to the picture's size when it differs) into an RGB picture,
     * whose bytes hold each channel minus 128.
     */
    private static void toPicture(Bitmap bitmap, Picture picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        Bitmap source = bitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            source = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (source != bitmap) {
            source.recycle();
        }
        byte[] data = picture.getPlaneData(0);
        for (int i = 0, j = 0; i < pixels.length; i++, j += 3) {
            int rgb = pixels[i];
            data[j] = (byte) (((rgb >> 16) & 0xff) - 128);
            data[j + 1] = (byte) (((rgb >> 8) & 0xff) - 128);
            data[j + 2] = (byte) ((rgb & 0xff) - 128);
        }
    }
}
