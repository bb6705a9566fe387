/*
 * Reads barcodes with ZXing and renders QR codes with a logo in the centre. To decode, a file is
 * loaded downsampled and its pixels are fed to MultiFormatReader, first through a HybridBinarizer
 * and then, if that throws, through a GlobalHistogramBinarizer; null is returned when both fail.
 * decodeInBackground hands the work to TaskScheduler.runNowOrPost and delivers the result through
 * TaskScheduler.post to an optional callback. QrCodeRenderer encodes text at the highest
 * error-correction level and paints a downscaled logo over a square in the middle.
 */
package com.allaren.dinosaur.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.allaren.base.util.TaskScheduler;

import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

public class QrCodes {

    /**
     * Shared by every decode and filled once in the static block. It sets only the character set,
     * so any format MultiFormatReader supports can match.
     */
    private static final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    static {
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    /**
     * Every failure ends in a null result. A null bitmap throws inside the try, no source exists,
     * and null is returned.
     */
    public static Result decodeBitmap(Bitmap bitmap) {
        Result result = null;
        RGBLuminanceSource source = null;

        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The array holds one ARGB int per pixel; a 300 x 400 bitmap needs 120000 entries.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            source = new RGBLuminanceSource(width, height, pixels);

            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception e) {
            e.printStackTrace();

            // The fallback needs the luminance source, so it runs only if the failure came from
            // the first decode and not from reading the pixels.
            if (source != null) {
                try {
                    result = new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        return result;
    }

    public static Result decodeFile(String filepath) {
        return decodeBitmap(loadScaledBitmap(filepath));
    }

    public static void decodeInBackground(final String filepath, final ResultCallback callback) {
        TaskScheduler.runNowOrPost(() -> decodeAndNotify(filepath, callback));
    }

    /**
     * The first pass reads only the bounds. The second decodes for real, shrunk so the height
     * lands near 400 px. It returns null when the file cannot be decoded.
     */
    private static Bitmap loadScaledBitmap(String filepath) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, option);
            // For example, a height of 1600 gives 4 and a height of 399 gives 0, which becomes 1.
            // The decoder may round the sample size down to a power of two.
            int scale = option.outHeight / 400;
            option.inSampleSize = scale > 0 ? scale : 1;
            option.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filepath, option);
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * A null callback is ignored, so callers may fire and forget.
     */
    static void notifyResult(ResultCallback callback, Result result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * The decode runs where runNowOrPost placed it, and the callback is then posted through
     * TaskScheduler.
     */
    static void decodeAndNotify(final String filepath, final ResultCallback callback) {
        Result result = QrCodes.decodeFile(filepath);
        TaskScheduler.post(() -> notifyResult(callback, result));
    }

    public static class QrCodeRenderer {

        /**
         * The half-side of the logo square. It is static, so each encode call overwrites it for
         * all callers with one tenth of that call's size.
         */
        private static int logoMargin = 50;

        /**
         * Returns null only on a WriterException. The logo must be non-null, since scaling it
         * would otherwise throw past the catch.
         */
        @Nullable
        public static Bitmap encode(String text, int qrCodeSize, Bitmap logo) {
            Bitmap result = null;
            try {
                // For example, a size of 500 gives a margin of 50, so the logo square is about 100
                // px wide.
                logoMargin = qrCodeSize / 10;

                Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // Level H recovers the most damaged codewords of any level, which helps keep the
                // code readable under the logo.
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                BitMatrix bitMatrix = new QRCodeWriter().encode(text,
                        BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize, hints);

                // The logo is first stretched to the full code size, and the matrix below shrinks
                // it to twice the margin.
                Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, qrCodeSize, qrCodeSize, false);

                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                int halfW = width / 2;
                int halfH = height / 2;

                Matrix matrix = new Matrix();
                // With a size of 500, the factor is 100 / 500 = 0.2 on each axis, which gives a
                // 100 x 100 logo.
                matrix.setScale(logoMargin * 2.0f / scaledLogo.getWidth(), logoMargin * 2.0f / scaledLogo.getHeight());
                Bitmap smallLogo = Bitmap.createBitmap(scaledLogo, 0, 0, scaledLogo.getWidth(), scaledLogo.getHeight(), matrix, false);

                int[] pixels = new int[qrCodeSize * qrCodeSize];
                for (int y = 0; y < qrCodeSize; y++) {
                    for (int x = 0; x < qrCodeSize; x++) {
                        // The bounds are strict. With a half-width of 250 and a margin of 50, x
                        // runs from 201 to 299 and reads logo columns 1 to 99.
                        if (x > halfW - logoMargin && x < halfW + logoMargin &&
                                y > halfH - logoMargin && y < halfH + logoMargin) {
                            //the position at logo field
                            pixels[y * width + x] = smallLogo.getPixel(x - halfW + logoMargin, y - halfH + logoMargin);
                        } else {
                            // A set module is painted opaque black and a clear one opaque white.
                            if (bitMatrix.get(x, y)) {
                                pixels[y * qrCodeSize + x] = 0xFF000000;
                            } else {
                                pixels[y * qrCodeSize + x] = 0xFFFFFFFF;
                            }
                        }
                    }
                }

                // ARGB_8888 keeps the full colour of the logo's pixels.
                result = Bitmap.createBitmap(qrCodeSize, qrCodeSize, Bitmap.Config.ARGB_8888);
                result.setPixels(pixels, 0, qrCodeSize, 0, 0, qrCodeSize, qrCodeSize);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Receives the decode result, which is null when no code was found or the file could not be
     * read.
     */
    public interface ResultCallback {

        void onResult(Result result);
    }
}
