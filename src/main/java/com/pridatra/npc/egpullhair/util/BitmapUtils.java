/*
 * Bitmap helpers for blurring, scaled decoding from files, decoding from a path or an http(s) URL,
 * and reading image dimensions without loading pixels. blur copies the pixels into an int array
 * and runs boxBlur twice. Each pass averages along rows and writes its output transposed, so the
 * second pass, given swapped width and height, blurs the columns and restores the original layout.
 * decodeSampledBitmap decodes bounds first, passes them to calculateInSampleSize, then decodes at
 * that sampling.
 */
package com.pridatra.npc.egpullhair.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

    /**
     * Returns a new ARGB_8888 bitmap and leaves the source untouched; radius 8 gives a 17-pixel
     * window on each axis.
     */
    public static Bitmap blur(Bitmap sentBitmap) {
        int radius = 8;
        Bitmap bitmap = sentBitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pix = new int[w * h];
        int[] pixResult = new int[w * h];

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int repeats = 1;
        for (int i = 0; i < repeats; i++) {

            // pix holds rows of length w; pixResult receives the horizontally blurred image stored
            // column by column (h wide), and the next call turns it back into pix.
            boxBlur(pix, pixResult, w, h, radius);
            boxBlur(pixResult, pix, h, w, radius);
        }

        result.setPixels(pix, 0, w, 0, 0, w, h);

        return result;
    }
    private static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }
    /**
     * Averages each channel over a 2*radius+1 window along each row, repeating edge pixels, and
     * writes pixel (x, y) to out[x*height + y].
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius) {

        int widthMinus1 = width - 1;
        int r = 2 * radius + 1;

        // Maps a channel sum straight to its average; a sum reaches at most 255*r, so 256*r
        // entries suffice. With radius 8, r is 17, and seventeen values of 200 sum to 3400, giving
        // divide[3400] = 200.
        int tableSize = 256 * r;
        int[] divide = new int[tableSize];
        for (int i = 0; i < tableSize; i++) {
            divide[i] = i / r;
        }

        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            int outIndex = y;

            int ta = 0, tr = 0, tg = 0, tb = 0;
            // Seeds the window for x = 0; indices outside the row are clamped to its end pixels.
            for (int i = -radius; i <= radius; i++) {

                int rgb = in[inIndex + clamp(i, 0, width - 1)];
                // Alpha is shifted before masking because its top bit makes the packed int
                // negative.
                ta += (rgb >> 24) & 0xff;
                tr += (rgb >> 16) & 0xff;
                tg += (rgb >> 8) & 0xff;
                tb += rgb & 0xff;
            }

            for (int x = 0; x < width; x++) {

                out[outIndex] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8) | divide[tb];

                // Slides the window: adds the pixel entering on the right and removes the one
                // leaving on the left, both clamped to the row, so the sums become the totals for
                // x + 1.
                int i1 = x + radius + 1;
                if (i1 > widthMinus1) i1 = widthMinus1;
                int i2 = x - radius;
                if (i2 < 0) i2 = 0;
                int rgb1 = in[inIndex + i1];
                int rgb2 = in[inIndex + i2];

                ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
                // The masked difference is a multiple of 65536 (or 256 on the next line), so the
                // arithmetic shift gives the exact signed change.
                tr += ((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16;
                tg += ((rgb1 & 0xff00) - (rgb2 & 0xff00)) >> 8;
                tb += (rgb1 & 0xff) - (rgb2 & 0xff);
                outIndex += height;
            }
            inIndex += width;
        }
    }


    /**
     * 计算合适的inSampleSize的大小。
     * @param options
     *            解析图片之后的图片信息
     * @param reqWidth
     *            需求的图片宽度
     * @param reqHeight
     *            需要的图片高度
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 原图片的高宽
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1; // 默认是不压缩

        // Each ratio is rounded and the smaller wins: a 4000x3000 image for 1000x1000 gives 4 and
        // 3, so 3. A ratio under 0.5 rounds to 0, which BitmapFactory treats like 1.
        if (height > reqHeight || width > reqWidth) {
            int heightRadio = Math.round((float)height / (float)reqHeight);
            int widthRadio = Math.round((float)width / (float)reqWidth);

            inSampleSize = heightRadio < widthRadio ? heightRadio : widthRadio;
        }
        return inSampleSize;
    }
    /**
     * 按照原始比例压缩
     * */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        // 初始化参数对象
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 只解析信息
        options.inJustDecodeBounds = true;

        // 解析图片
        BitmapFactory.decodeFile(path, options);
        // 计算压缩比例
        options.inSampleSize = calculateInSampleSize(options, width, height);

        // 解析位图
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }
    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the picture at an http(s) URL (fetched on the calling thread, so not the main one)
     * or at a file path, keeping its alpha; null when it cannot be had.
     */
    public static Bitmap decodeUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return decodeBitmap(url);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 yields null without reading the body.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static ImageSize getImageSize(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options(); opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
        opt.inJustDecodeBounds = true;
        // Only the header is read; if decoding fails, outWidth and outHeight are -1.
        BitmapFactory.decodeFile(path, opt);
        return new ImageSize(opt.outWidth, opt.outHeight);
    }

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int w, int h) {
            width = w;
            height = h;
        }
    }
}
