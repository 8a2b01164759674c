/*
 * Static helpers for the editor and for export: saving a project image, splitting an image by a
 * mask into its moving and still parts, sizing decodes, and putting finished videos in the public
 * Movies folder. createMask and createOverlay share compose and differ only in the blend mode.
 */
package app.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap and file helpers for projects, masks and exported videos.
 */
public class BitmapUtils {

    /**
     * Stores the project's image as name.png in the app's files and gives its Uri.
     */
    public static Uri saveImage(Context context, Bitmap bitmap, String name) throws IOException {
        // Any file with the same name in the app's private files directory is overwritten.
        File file = new File(context.getFilesDir(), name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /**
     * The image less its masked (still) part.
     */
    public static Bitmap createMask(Bitmap image, Bitmap mask, Bitmap.Config config) {
        return compose(image, mask, config, PorterDuff.Mode.DST_OUT);
    }

    /**
     * The masked (still) part of the image only.
     */
    public static Bitmap createOverlay(Bitmap image, Bitmap mask, Bitmap.Config config) {
        return compose(image, mask, config, PorterDuff.Mode.DST_IN);
    }

    private static Bitmap compose(Bitmap image, Bitmap mask, Bitmap.Config config, PorterDuff.Mode mode) {
        // The result takes the image's size. The mask is drawn at the origin without scaling, so
        // it lines up only when it is the same size as the image.
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), config);
        Canvas canvas = new Canvas(result);
        // With no mask there is no still part, so the overlay stays fully transparent; for
        // createMask the image alone is copied below.
        if (mask == null && mode == PorterDuff.Mode.DST_IN) {
            return result;
        }
        canvas.drawBitmap(image, 0, 0, null);
        if (mask != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // DST_OUT keeps the image where the mask is transparent, and DST_IN keeps it where the
            // mask is opaque; the mask's own colour never shows.
            paint.setXfermode(new PorterDuffXfermode(mode));
            canvas.drawBitmap(mask, 0, 0, paint);
        }
        return result;
    }

    public static void notifyMediaScanner(Context context, File file) {
        // Registers the file as video/mp4 so gallery apps can list it; no completion callback is
        // given.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"video/mp4"}, null);
    }

    public static File getOutputDir(String folder) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), folder);
        // mkdirs returns false when the folder already exists, so its result is ignored and the
        // path is returned either way.
        dir.mkdirs();
        return dir;
    }

    /**
     * The largest power of two that keeps both sides at or above the requested ones.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Example: a 4000x3000 source with 1000x1000 requested steps to 2, then stops because
        // 3000/4 = 750 is below 1000, so 2 is returned.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap decodeBytes(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
