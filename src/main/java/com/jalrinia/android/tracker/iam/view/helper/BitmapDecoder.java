/*
 * Turns a cached image file into a bitmap. decode reads the file, scales it to the requested size
 * and can pass the result to cropCircle for a round crop. A size change makes a new scaled bitmap,
 * and the crop always draws into a new bitmap.
 */
package com.jalrinia.android.tracker.iam.view.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.File;

/**
 * Decodes cached image files into bitmaps sized for the message layouts.
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * A width or height of 0 follows the other one, keeping the image's aspect ratio; both 0 keep
     * the decoded size. Returns null when the file can't be decoded.
     */
    public static Bitmap decode(File file, int width, int height, boolean circular) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        // For example, a 400x200 image with width 0 and height 100 gives targetWidth 400*100/200 =
        // 200. Math.max keeps a very thin image at least 1 pixel wide.
        int targetWidth = width > 0 ? width
                : height > 0 ? Math.max(1, bitmap.getWidth() * height / bitmap.getHeight()) : bitmap.getWidth();
        int targetHeight = height > 0 ? height
                : width > 0 ? Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()) : bitmap.getHeight();
        // Scaling is skipped when the target equals the decoded size, and the decoded bitmap
        // itself is returned.
        if (targetWidth != bitmap.getWidth() || targetHeight != bitmap.getHeight()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        }
        return circular ? cropCircle(bitmap) : bitmap;
    }

    /**
     * Cuts the largest centered circle out of the bitmap; the corners become transparent.
     */
    private static Bitmap cropCircle(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Shifting the canvas by half the excess centers the crop. For example, a 300x200 bitmap
        // gives size 200 and a left shift of 50, so the circle drawn at (150,100) lands at
        // (100,100) in output.
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, radius, paint);
        return output;
    }
}
