/*
 * Bitmap helpers: the memory size of a bitmap, and a check that a file holds an image whose size
 * can be decoded.
 */
package app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers.
 */
public final class BitmapUtils {
    public static int getByteCount(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    /**
     * @return {@code true} if the file decodes as an image; only its bounds are read.
     */
    public static boolean isLoadable(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed, so no pixel memory is allocated. A missing or non-image file
        // leaves the sizes not positive, and the check returns false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}// BitmapUtils
