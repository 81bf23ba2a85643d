// Stand-in for media.gif.util.BitmapScaler (part of an animated GIF helper library): resizes a
// bitmap to the frame size before it is encoded.
package media.gif.util;

import android.graphics.Bitmap;

public class BitmapScaler {

    /** bitmap stretched to width x height (filtered); the same bitmap when it already has that size. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
