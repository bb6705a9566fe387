package com.allaren.dinosaur.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.Nullable;

import com.b.b.b.b_2;
import com.b.b.b.h;
import com.b.b.b.j;
import com.b.b.c_2;
import com.b.b.e_2;
import com.b.b.f_2;
import com.b.b.g.a.f;
import com.b.b.i;
import com.b.b.k;
import com.b.b.n;
import com.b.b.r;
import com.allaren.base.util.TaskScheduler;

import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

public class QrCodes {

    /**
     * Decoding hints shared by every call. The character set is fixed to UTF-8 so decoded text is
     * read with that encoding.
     */
    private static final Map<e_2, Object> hints = new EnumMap<>(e_2.class);

    static {
        hints.put(e_2.CHARACTER_SET, "utf-8");
    }

    /**
     * Returns null when the bitmap is null, cannot be read, or neither decode attempt succeeds. A
     * null bitmap throws inside the try, so source stays null and the retry is skipped.
     */
    public static n decodeBitmap(Bitmap bitmap) {
        n result = null;
        k source = null;

        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            source = new k(width, height, pixels);

            result = new i().a(new c_2(new j(source)), hints);
        } catch (Exception e) {
            e.printStackTrace();

            // Second attempt over the same pixel source with a different wrapper. It is only
            // possible once the pixels were read.
            if (source != null) {
                try {
                    result = new i().a(new c_2(new h(source)), hints);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        return result;
    }

    public static n decodeFile(String filepath) {
        return decodeBitmap(loadScaledBitmap(filepath));
    }

    /**
     * The callback may be null; the result, possibly null, is handed over through
     * TaskScheduler.post.
     */
    public static void decodeInBackground(final String filepath, final ResultCallback callback) {
        TaskScheduler.runNowOrPost(() -> decodeAndNotify(filepath, callback));
    }

    private static Bitmap loadScaledBitmap(String filepath) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, option);
            // The first pass reads only the size. The height is divided by 400, so a 1700 px tall
            // image gives a sample size of 4; BitmapFactory rounds this down to a power of two.
            // Images under 400 px, or unreadable ones, fall back to 1.
            int scale = option.outHeight / 400;
            option.inSampleSize = scale > 0 ? scale : 1;
            option.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filepath, option);
        } catch (Exception e) {
        }

        // Null if the file cannot be decoded.
        return bitmap;
    }

    static void notifyResult(ResultCallback callback, n result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    static void decodeAndNotify(final String filepath, final ResultCallback callback) {
        n result = QrCodes.decodeFile(filepath);
        TaskScheduler.post(() -> notifyResult(callback, result));
    }

    public static class QrCodeRenderer {

        private static int logoMargin = 50;

        @Nullable
        public static Bitmap encode(String text, int qrCodeSize, Bitmap logo) {
            Bitmap result = null;
            try {
                // Static and overwritten on every call. A 500 px code gives a margin of 50, so the
                // logo window is 100 × 100 px, centred.
                logoMargin = qrCodeSize / 10;

                Hashtable<f_2, Object> hints = new Hashtable<>();
                hints.put(f_2.CHARACTER_SET, "utf-8");
                hints.put(f_2.ERROR_CORRECTION, f.H);
                b_2 bitMatrix = new com.b.b.g.b_2().a(text,
                        com.b.b.a_2.QR_CODE, qrCodeSize, qrCodeSize, hints);

                // The logo must be non-null; only encoding failures are caught, so other
                // exceptions reach the caller.
                Bitmap logoс = Bitmap.createScaledBitmap(logo, qrCodeSize, qrCodeSize, false);

                int whidth = bitMatrix.e();
                int height = bitMatrix.f();
                int halfW = whidth / 2;
                int halfH = height / 2;

                Matrix matrix = new Matrix();
                matrix.setScale(logoMargin * 2.0f / logoс.getWidth(), logoMargin * 2.0f / logoс.getHeight());
                Bitmap logoProcess = Bitmap.createBitmap(logoс, 0, 0, logoс.getWidth(), logoс.getHeight(), matrix, false);

                int[] pixels = new int[qrCodeSize * qrCodeSize];
                for (int y = 0; y < qrCodeSize; y++) {
                    for (int x = 0; x < qrCodeSize; x++) {
                        // The bounds are strict, so logo offsets run from 1 to 2*margin-1 and stay
                        // inside the scaled logo bitmap.
                        if (x > halfW - logoMargin && x < halfW + logoMargin &&
                                y > halfH - logoMargin && y < halfH + logoMargin) {
                            //the position at logo field
                            pixels[y * whidth + x] = logoProcess.getPixel(x - halfW + logoMargin, y - halfH + logoMargin);
                        } else {
                            if (bitMatrix.a(x, y)) {
                                // Set modules are opaque black, all others opaque white.
                                pixels[y * qrCodeSize + x] = 0xFF000000;
                            } else {
                                pixels[y * qrCodeSize + x] = 0xFFFFFFFF;
                            }
                        }
                    }
                }

                result = Bitmap.createBitmap(qrCodeSize, qrCodeSize, Bitmap.Config.ARGB_8888);
                result.setPixels(pixels, 0, qrCodeSize, 0, 0, qrCodeSize, qrCodeSize);
            } catch (r e) {
                e.printStackTrace();
            }

            // Null when encoding throws.
            return result;
        }
    }

    public interface ResultCallback {

        void onResult(n result);
    }
}
