/*
 * Copies an image from a content URI into a folder on external storage and reads it back
 * downsampled. It can crop the image to a 700 by 700 square, then rotates or flips it from its
 * EXIF orientation and writes it over the same file as JPEG at quality 75. copyAndCompressFile
 * drives the whole path: copyFile writes the raw bytes, decodeSampledBitmap reads them back at
 * reduced size using calculateInSampleSize, and rotateBitmapByExif reads the orientation tag from
 * that copy before it is overwritten. Exceptions are printed rather than thrown.
 */
package com.alsabex.selfcare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.logging.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageUtils {
    /**
     * Debug logging below runs only when the server config enables logging.
     */
    private static final boolean DEBUG = ServerConfig.loggingEnabled;

    /**
     * Decodes in two passes: the first reads only the bounds, the second decodes with a
     * power-of-two sample size. Returns null when the header can't be read or memory runs out.
     * Height comes first here, while calculateInSampleSize takes width first; both callers pass
     * equal values.
     */
    private static Bitmap decodeSampledBitmap(String path, int reqHeight, int reqWidth) {
        Bitmap bitmap = null;
        try {
            Bitmap decodeFile;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // BitmapFactory leaves the outWidth and outHeight fields at -1 when it can't decode
            // the header, so unreadable or non-image files stop here.
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Must be reset before the real decode, or the second call would again return no
            // pixels.
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            decodeFile = BitmapFactory.decodeFile(path, options);
            return decodeFile;
        } catch (OutOfMemoryError e) {
            Log.e("ImageUtils", "Got oom exception ", e);
            return bitmap;
        }
    }

    /**
     * Doubles the sample size while the halved dimensions, divided by it, still exceed both
     * targets. Example: 4000 by 3000 with 1024 targets halves to 2000 by 1500; both exceed 1024,
     * so the size becomes 2, then 750 fails, so the image decodes at 2000 by 1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * A mode of zero makes a centre-cropped 700 by 700 square, and any other mode keeps the aspect
     * ratio with 1024 as the sampling target. Returns null when the copy or decode fails early.
     */
    public static File copyAndCompressFile(Context context, String directoryName, String fileName, Uri uri, int mode) {
        FileOutputStream outputStream = null;
        Bitmap bitmap = null;
        File outputFile = null;
        try {
            // The copy lands at the same path as the final output, so the JPEG written later
            // replaces it.
            File copiedFile = copyFile(context, directoryName, fileName, uri);
            if (copiedFile == null || !copiedFile.exists()) {
                return null;
            }
            if (mode != 0) {
                bitmap = decodeSampledBitmap(copiedFile.getPath(), 1024, 1024);
            } else {
                bitmap = decodeSampledBitmap(copiedFile.getPath(), 700, 700);
                // Scale to cover a 700x700 square, centered
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Scales by the larger ratio so the image covers the square and overflows on one
                // axis. Example: 1400 by 1000 gives ratios 0.5 and 0.7, so it draws at 980 by 700
                // offset to -140, cropping 140 pixels off each side.
                float max = Math.max(700.0f / ((float) width), 700.0f / ((float) height));
                float f = ((float) width) * max;
                max *= (float) height;
                float f2 = (700.0f - f) / 2.0f;
                float f3 = (700.0f - max) / 2.0f;
                RectF rectF = new RectF(f2, f3, f + f2, max + f3);
                Bitmap createBitmap = Bitmap.createBitmap(700, 700, bitmap.getConfig());
                new Canvas(createBitmap).drawBitmap(bitmap, null, rectF, null);
                bitmap.recycle();
                bitmap = createBitmap;
            }
            if (DEBUG) {
                AppLogger.logDebug("ImageUtils", "copyAndCompressFile: copyAndCompressFile, bitmap width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight());
            }
            if (bitmap == null) {
                return null;
            }
            File file = new File(Environment.getExternalStorageDirectory(), directoryName);
            if (!file.exists()) {
                file.mkdirs();
            }
            outputFile = new File(file, fileName);
            // The orientation is read from the copied original still at this path; this must
            // happen before the stream below truncates the file.
            bitmap = rotateBitmapByExif(bitmap, outputFile.getPath());
            outputStream = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Recycles whichever bitmap was assigned last, the square or rotated one, whether or
            // not writing succeeded.
            if (!(bitmap == null || bitmap.isRecycled())) {
                bitmap.recycle();
            }
        }
        return outputFile;
    }

    /**
     * Maps the EXIF orientation tag, which defaults to 1 (normal) when missing, to a flip or a
     * clockwise rotation. Values 5, 7 and any unknown value return the bitmap unchanged, as do an
     * empty path and an unreadable file.
     */
    private static Bitmap rotateBitmapByExif(Bitmap bitmap, String path) {
        if (TextUtils.isEmpty(path)) {
            return bitmap;
        }
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        switch (exifInterface.getAttributeInt("Orientation", 1)) {
            case 2:
                return flipBitmap(bitmap, true, false);
            case 3:
                return rotateBitmap(bitmap, 180.0f);
            case 4:
                return flipBitmap(bitmap, false, true);
            case 6:
                return rotateBitmap(bitmap, 90.0f);
            case 8:
                return rotateBitmap(bitmap, 270.0f);
            default:
                return bitmap;
        }
    }

    /**
     * Returns a new filtered bitmap; for 90 or 270 degrees the width and height swap.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A scale of -1 mirrors along that axis: horizontal flips left to right, vertical flips top to
     * bottom.
     */
    private static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        float f = 1.0f;
        float f2 = horizontal ? -1.0f : 1.0f;
        if (vertical) {
            f = -1.0f;
        }
        matrix.preScale(f2, f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Streams the URI's content into directoryName/fileName under external storage in 1 KB chunks,
     * creating the folder if needed. Returns null for a null URI or any exception; both streams
     * are closed in finally.
     */
    public static File copyFile(Context context, String directoryName, String fileName, Uri uri) {
        InputStream inputStream = null;
        if (uri == null) {
            return null;
        }
        OutputStream outputStream = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), directoryName);
            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File(file, fileName);
            // When the URI already names the target, opening an output stream on it would empty
            // the source before it is read, so the file is returned as is.
            if (uri.equals(Uri.fromFile(file2))) {
                if (DEBUG) {
                    AppLogger.logDebug("ImageUtils", "copyFile: can not copy, already there, fileUri=" + uri);
                }
                return file2;
            }
            outputStream = new FileOutputStream(file2);
            inputStream = context.getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            if (DEBUG) {
                AppLogger.logDebug("ImageUtils", "copyFile: copied, fileUri=" + uri + ", outputFile=" + file2 + ", outputFile length=" + file2.length());
            }
            return file2;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
