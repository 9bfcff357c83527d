/*
 * Downsamples large photos into a JPEG copy and corrects their EXIF rotation. compress first
 * decodes only the image bounds and picks a power-of-two sample size from the longer side. When no
 * reduction is needed it returns the original path untouched. Otherwise it decodes the smaller
 * bitmap and rotates it by the angle readRotation derives from EXIF. It then writes the result as
 * quality-80 JPEG into the storage images directory and returns that new path, with null meaning
 * no copy was produced.
 */
package com.gartetor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.gartetor.storage.StorageManager;
import com.gartetor.util.BitmapUtils;

import java.io.File;
import java.io.IOException;

public class ImageCompressor {

    /**
     * Target length in pixels for the longer side when choosing the sample size.
     */
    public static final int MAX_SIZE = 1920;
    /**
     * context is only checked for null here; a null context returns null before any decoding.
     */
    public static String compress(Context context, String path) {
        if (context == null) {
            return null;
        }
        
        Bitmap bitMap = null;
        String savedPath = null;
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four, halving the memory of the full
            // decode; the JPEG output carries no alpha anyway.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;

            // With inJustDecodeBounds set this fills only outWidth and outHeight and returns no
            // bitmap. On a decode error both are -1, which makes t negative, and the original path
            // is returned unchanged.
            BitmapFactory.decodeFile(path, options);
            int width = options.outWidth;
            int height = options.outHeight;
            
            int size = 1;

            // The ratio of the longer side to 1920 sets the sample size. For example, 4000x3000
            // gives t≈2.08 and size 2 (about 2000x1500), and 6000x4000 gives t=3.125 and size 4. A
            // ratio of exactly 8.0 still maps to 8; only a ratio above 8 gives 16.
            float t = Math.max(width, height) / (float) MAX_SIZE;
            if (t > 8.0f) {
                size = 16;
            } else if (t >= 6.0f) {
                size = 8;
            } else if (t >= 3.0f) {
                size = 4;
            } else if (t >= 1.5) {
                size = 2;
            }
            
            // Images under 1.5 times the limit (e.g. 2560x1440, t≈1.33) are not recompressed, and
            // the caller gets the same path back rather than a copy.
            if (size < 2) {
                return path;
            }

            options.inSampleSize = size;
            options.inJustDecodeBounds = false;

            bitMap = BitmapFactory.decodeFile(path, options);
            if (bitMap != null) {
                Matrix matrix;
                int rotate = readRotation(path);
                // Only 90, 180 or 270 from readRotation trigger a rotation; 0 leaves the bitmap as
                // decoded.
                if (rotate > 0) {
                    matrix = new Matrix();
                    matrix.postRotate(rotate);
                    try {
                        // The source is recycled only after createBitmap succeeds, so bitMap stays
                        // usable if it throws.
                        Bitmap rotated = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);
                        bitMap.recycle();
                        bitMap = rotated;
                    } catch (OutOfMemoryError err) {
                        // keep the unrotated bitmap
                        err.printStackTrace();
                        System.gc();
                    }
                }

                if (bitMap != null) {
                    // The file name is the current time in milliseconds, so two calls in the same
                    // millisecond target the same file.
                    savedPath = new File(StorageManager.getInstance().getDirectory("images"), System.currentTimeMillis() + ".jpg").toString();
                    if (BitmapUtils.saveBitmap(bitMap, savedPath, Bitmap.CompressFormat.JPEG, 80)) {
                        return savedPath;
                    }
                }
                // Reached when saveBitmap reports failure.
                return null;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            // The decoded bitmap is recycled on every exit, including after a successful save,
            // because only the file is handed back.
            if (bitMap != null) {
                bitMap.recycle();
            }

        }
        // This is null when the full decode returned null, or when an OutOfMemoryError was caught
        // before savedPath was assigned.
        return savedPath;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270 for the matching rotate
     * values. It returns 0 for a missing file, an absent tag (defaulted to NORMAL), mirrored or
     * transposed orientations, or an IOException while reading.
     */
    public static int readRotation(String filePath) {
        int rotation = 0;
        try {
            int orientation = ExifInterface.ORIENTATION_UNDEFINED;
            File file = new File(filePath);
            if (!file.isFile() || !file.exists()) {
                return 0;
            }
            
            ExifInterface exif = new ExifInterface(filePath);
            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }
}
