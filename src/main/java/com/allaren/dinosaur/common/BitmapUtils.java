/*
 * Decodes, scales, rotates, captures and saves Android bitmaps. decodeSampledBitmap first reads
 * only the image bounds. It then picks a power-of-two sample size with calculateInSampleSize,
 * decodes, and turns the result upright using getRotationDegree. The save methods write through a
 * FileOutputStream: saveBitmapToFile names a cache file after the bitmap and hands off to
 * saveBitmapScaled, which lowers JPEG quality in proportion to a size cap. compressToFile recycles
 * the bitmap it is given whenever it returns a different one, so callers must not use that bitmap
 * afterwards.
 */
package com.allaren.dinosaur.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.View;

import com.allaren.base.tools.Logger;
import com.allaren.dinosaur.App;
import com.allaren.dinosaur.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils
{
    /**
     * Doubles the sample size while half of either limited side, divided by it, is still at least
     * that side's limit; a limit of 0 leaves that side out. Example: 4000x3000 with maxWidth 1000
     * and maxHeight 0 gives halfWidth 2000. Both 2000/1 and 2000/2 are at least 1000, so the size
     * reaches 4, and 2000/4 = 500 stops the loop, decoding to 1000 wide. The result is 1 when both
     * sides already fit.
     */
    private static int calculateInSampleSize(int maxWidth, int maxHeight, int width, int height)
    {
        int inSampleSize = 1;

        if (height > maxHeight || width > maxWidth)
        {
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;

            // a limit of 0 means that side is not limited
            while ((maxWidth > 0 && (halfWidth / inSampleSize) >= maxWidth)
                    || (maxHeight > 0 && (halfHeight / inSampleSize) >= maxHeight))
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Maps the EXIF orientation tag of the file to 0, 90, 180 or 270 degrees. Mirrored
     * orientations and a missing tag fall to the default of 0, and an IOException while reading
     * the file is printed and also yields 0.
     */
    public static int getRotationDegree(String path)
    {
        int rotationDegree = 0;
        try
        {
            final ExifInterface exifInterface = new ExifInterface(path);
            final int rotationInfo = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (rotationInfo)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegree = 270;
                    break;
                default:
                    break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return rotationDegree;
    }


    /**
     * Scales down to maxWidth, keeping the aspect ratio, and writes a quality-100 JPEG to path. It
     * recycles bm and returns the new bitmap. For example, 1200 px wide with maxWidth 300 gives
     * scale 0.25. Narrower bitmaps are copied at scale 1; an immutable one comes back as bm itself,
     * not recycled. Returns null if maxWidth <= 0, if bm is null, or on any failure.
     */
    public static Bitmap compressToFile(Bitmap bm, String path, float maxWidth)
    {
        if (maxWidth > 0 && bm != null)
        {
            try
            {
                float scale = 1;
                int width = bm.getWidth();
                if (width > maxWidth)
                {
                    scale = maxWidth / (width * 1.0f);
                }

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);

                // The scaling happens inside createBitmap through the matrix, with filtering
                // turned off.
                Bitmap rtn = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);

                try (FileOutputStream fos = new FileOutputStream(path))
                {
                    // The stream is flushed only when compress reports success; try-with-resources
                    // closes it on every path.
                    if (rtn.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                    {
                        fos.flush();
                    }
                }

                // createBitmap hands back bm itself for an immutable bitmap at scale 1.
                if (rtn != bm) bm.recycle();
                return rtn;
            }
            catch (Throwable t)
            {
                // Any Throwable, including an OutOfMemoryError from createBitmap, is printed, and
                // the method then returns null without recycling bm.
                t.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Snapshots the view's drawing cache and shrinks it by the factor divide; for example, a
     * 1080x1920 cache with divide 2 gives 540x960. Returns null when the cache is missing or
     * empty, or when a side rounds down to 0, such as a 3 px side with divide 4. On those null
     * paths the drawing cache is left enabled.
     */
    public static Bitmap captureView(View view, int divide)
    {
        // 设置缓存
        view.buildDrawingCache();
        view.setDrawingCacheEnabled(true);

        // 获取缓存图像
        Bitmap bmp = view.getDrawingCache();
        if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0)
        {
            // 创建缩放比例 matrix
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(1f / divide, 1f / divide);

            // 按照缩放比例，创建缩放后的图像
            int width = (int) (bmp.getWidth() * 1.0f / divide);
            int height = (int) (bmp.getHeight() * 1.0f / divide);

            if (width != 0 && height != 0)
            {
                // The cache bitmap is recycled and the cache torn down only on this path, after
                // the scaled copy has been made; the caller owns the returned bitmap.
                Bitmap scaled = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), scaleMatrix, true);

                // 清理工作
                bmp.recycle();
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(false);

                bmp = scaled;
            }
            else
            {
                bmp = null;
            }
        }
        else
        {
            bmp = null;
        }

        return bmp;
    }


    /**
     * 按照指定尺寸加载bitmap(在原图尺寸的基础上做按照尺寸的等比例缩放)
     *
     * @param path      bitmap路径
     * @param maxWidth  允许的最大宽度，=0则不做宽度的判断和缩放
     * @param maxHeight 允许的最大高度，=0则不做长度的判断和缩放
     */
    public static Bitmap decodeSampledBitmap(@NonNull String path, @IntRange(from = 0) int maxWidth, @IntRange(from = 0) int maxHeight)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels, so the flag has to be switched off again before the real decode.
        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;
        int finalWidth = options.outWidth;
        int finalHeight = options.outHeight;
        Bitmap compressedBitmap = null;
        // 避免高度或者 宽度 图片是无效值的 图片
        if (finalHeight == -1 || finalWidth == -1)
        {
            // outWidth and outHeight stay -1 when the file cannot be decoded, so the method
            // returns null here.
            Logger.error("decodeBitmap:%s", "decodeBitmap:压缩图片出错");
            return compressedBitmap;
        }
        Logger.error("decodeBitmap:%s", "decodeBitmap:" + "真实图片高度：" + finalHeight + "宽度:" + finalWidth);

        // Decodes at full size only when every side is unlimited or strictly below its limit; for
        // example, 800x600 with limits 1000 and 0 skips sampling. A side exactly equal to its
        // limit takes the sampling branch, where calculateInSampleSize still returns 1.
        if ((finalWidth < maxWidth && maxWidth > 0 || maxWidth == 0)
            && (finalHeight < maxHeight && maxHeight > 0 || maxHeight == 0))
        {
            Logger.error("decodeBitmap:%s", "decodeBitmap:图片不需要压缩");
            compressedBitmap = BitmapFactory.decodeFile(path, options);

        }
        else
        {
            options.inSampleSize = calculateInSampleSize(maxWidth, maxHeight, finalWidth, finalHeight);
            Logger.error("decodeBitmap:%s", "decodeBitmap:inSampleSize:" + options.inSampleSize);
            // Decode bitmap with inSampleSize set
            compressedBitmap = BitmapFactory.decodeFile(path, options);
            Logger.error("decodeBitmap:%s", "decodeBitmap:高度" + " 压缩后:" + compressedBitmap.getHeight() + "宽度:" + compressedBitmap.getWidth());
        }

        // The EXIF rotation is applied after sampling, so the rotation works on the smaller
        // bitmap; a 90 or 270 degree turn swaps the returned width and height.
        int degree = getRotationDegree(path);

        if (degree != 0)
        {
            Logger.error("decodeBitmap:%s", "decodeBitmap:角度纠正" + degree);
            // 纠正图像角度
            Matrix m = new Matrix();
            m.setRotate(BitmapUtils.getRotationDegree(path));
            Bitmap bm = Bitmap.createBitmap(compressedBitmap, 0, 0, compressedBitmap.getWidth(), compressedBitmap.getHeight(), m, true);
            // The sampled bitmap is recycled once its rotated copy exists, and only the rotated
            // copy is returned.
            compressedBitmap.recycle();

            compressedBitmap = bm;
        }

        return compressedBitmap;
    }


    /**
     * Writes the bitmap into the cache directory under a name built from bitmap.toString(). It
     * returns that File even if the write failed, and returns null only for a null bitmap.
     */
    public static File saveBitmapToFile(Bitmap bitmap, float forceMaxKb)
    {
        if (bitmap == null)
            return null;

        File f = new File(StorageUtils.getCachePath(App.getInstance(), bitmap.toString()));

        BitmapUtils.saveBitmapScaled(bitmap, f, forceMaxKb);

        return f;
    }

    /**
     * Writes at JPEG quality 100 by delegating to compressBitmapTo.
     */
    public static void saveBitmap(Bitmap bitmap, File file)
    {
        compressBitmapTo(bitmap, file, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Picks the JPEG quality from the in-memory pixel size, rowBytes times height in whole KB, not
     * from the encoded size. A 1000x1000 ARGB_8888 bitmap has rowBytes 4000, so 4,000,000 bytes or
     * 3906 KB; with maxKb 500 the quality is (int)(100 * 500 / 3906) = 12. At or under the cap,
     * the quality is 100.
     */
    public static void saveBitmapScaled(Bitmap bitmap, File file, float maxKb)
    {
        FileOutputStream fos = null;
        try
        {
            long startTime = System.currentTimeMillis();
            fos = new FileOutputStream(file);

            final int size = bitmap.getRowBytes() * bitmap.getHeight();
            int kbSize = size / 1024;
            Logger.info("### bitmap size = " + kbSize + " KB");
            int quality;

            if (kbSize > maxKb)
                quality = (int) (100 * (maxKb / kbSize));
            else
                quality = 100;

            Logger.info("### 压缩质量 : " + quality);

            // A recycled bitmap is skipped, which leaves the file created but empty.
            if (!bitmap.isRecycled())
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);

            Logger.info("##save bitmap " + file.getAbsolutePath());

            Logger.info("#### 图片序列化耗时 : " + (System.currentTimeMillis() - startTime) + " ms.");
        }
        catch (Exception e)
        {
            Logger.warn("Sorry cannot setImage.." + "[" + e.toString() + "]");
        }
        finally
        {
            // Exceptions are logged as warnings rather than thrown, and this finally block closes
            // the stream on every path.
            DeviceUtils.closeQuietly(fos);
        }
    }

    /**
     * Writes src to saveFile at quality 100 in the given format. A null file or bitmap makes the
     * call a no-op, and write errors are printed rather than thrown, with the stream closed in the
     * finally block.
     */
    public static void compressBitmapTo(Bitmap src, File saveFile, Bitmap.CompressFormat format)
    {
        if (saveFile == null || src == null)
            return;

        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(saveFile);

            if (src.compress(format, 100, fos))
                fos.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DeviceUtils.closeQuietly(fos);
        }
    }
}
