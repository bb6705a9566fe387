/*
 * Renders a QR code bitmap with a logo for a given string and size, and decodes a QR code from a
 * photo the user picks or captures. Rendered bitmaps are written as PNG files in the app files
 * directory. A later request for the same string and size decodes that file instead of rendering
 * again. pickImage and onImagePicked share photoFile: the first names the file the picker writes
 * to, and the second fills it from the result intent only when it is still empty. Decoding runs in
 * the background and ends in onDecodeResult, which checks that the view is still attached.
 * saveQrCode sends the user's code to the server and regenerates the bitmap on success.
 */
package com.allaren.dinosaur.ui.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.allaren.base.presenter.BasePresenter;
import com.allaren.base.util.HashUtil;
import com.allaren.base.util.TaskScheduler;
import com.allaren.dinosaur.App;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.common.BitmapUtils;
import com.allaren.dinosaur.common.DialogUtils;
import com.allaren.dinosaur.common.FileUtils;
import com.allaren.dinosaur.common.QrcodeUtils;
import com.allaren.dinosaur.qrcode.QrCodes;
import com.allaren.dinosaur.storage.StorageUtils;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.model.response.UserResponse;
import com.allaren.dinosaur.network.UserApi;
import com.allaren.dinosaur.network.subscriber.LoadingSubscriber;

import java.io.File;

/**
 * 二维码Presenter
 */

class QrCodePresenter extends BasePresenter<UserCardContract.UserCardView> implements UserCardContract.UserCardPresenter
{
    /**
     * Photo being picked. pickImage sets it before the picker writes to it, and
     * onImagePicked reuses it while it is still empty.
     */
    private File photoFile = null;

    @Override
    public void detachView()
    {

    }

    private void showQrBitmap(Bitmap qrcodeBitmap)
    {
        view.showQrBitmap(qrcodeBitmap);
    }

    /**
     * An empty or missing file only shows the photo error toast. Otherwise the loading shown here
     * is hidden later in onDecodeResult.
     */
    private void decodeQrFile(File qrcodeFile)
    {
        if (FileUtils.isEmptyFile(qrcodeFile))
        {
            view.showToast(R.string.photo_error);
            return;
        }

        view.showLoading(null, true);
        QrCodes.decodeInBackground(qrcodeFile.getAbsolutePath(), result -> onDecodeResult(qrcodeFile, result));
    }

    /**
     * Runs as the decodeInBackground callback. ensureCacheFile is called before the view check, so
     * it runs even after the view is gone. The loading is hidden only while a view is attached.
     */
    private void onDecodeResult(File qrcodeFile, Result result)
    {
        FileUtils.ensureCacheFile(qrcodeFile);
        if (view != null)
        {
            if (result != null && result.getText() != null)
            {
                handleScannedText(result.getText());
            } else
            {
                view.showToast(R.string.toast_qrcode_nofount);
            }
            view.hideLoading();
        }
    }

    private void handleScannedText(@NonNull String text)
    {
        // Only types 1 and 2 from QrcodeUtils.getType are handed to the view. Any other type,
        // including text it does not recognise, gets the error toast.
        int type = QrcodeUtils.getType(text);
        if (type == 1 || type == 2)
        {
            view.handleScannedText(text);
        } else
        {
            view.showToast(R.string.toast_qrcode_error);
        }
    }

    private void createQrWithLogo(String qrcodeStr, int size, Context context)
    {
        // The cache key is the MD5 of the string with the size appended. For example, "abc" at 300
        // hashes "abc300". The same content at another size therefore gets its own file.
        File qrcodeFile = new File(StorageUtils.getFilesDir(App.appContext), HashUtil.md5(qrcodeStr + size) + "logo.cache");
        Bitmap bitmap = null;
        // A non-empty cache file is decoded as is. Otherwise the code is rendered with the logo
        // resource and saved as PNG for the next call.
        if (!FileUtils.isEmptyFile(qrcodeFile))
        {
            bitmap = BitmapFactory.decodeFile(qrcodeFile.getAbsolutePath());
        } else
        {
            bitmap = QrCodes.QrCodeRenderer.encode(qrcodeStr, size, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_qrcode_logo));
            BitmapUtils.compressBitmapTo(bitmap, qrcodeFile, Bitmap.CompressFormat.PNG);
        }
        if (view != null)
        {
            final Bitmap resultBitmap = bitmap;
            // The view is checked before posting. The bitmap then reaches the view through
            // TaskScheduler.post.
            TaskScheduler.post(() -> showQrBitmap(resultBitmap));
        }
    }

    @Override
    public void start()
    {

    }

    @Override
    public void generateQrCode(final Context context, final String qrcode, final int size)
    {
        // The task is registered through addSubscription. Rendering and file I/O happen in
        // createQrWithLogo.
        addSubscription(TaskScheduler.runNowOrPost(() -> createQrWithLogo(qrcode, size, context)));
    }

    @Override
    public void onImagePicked(Activity activity, Intent intent)
    {
        // A photoFile that is already filled, such as one written by the picker after pickImage,
        // is decoded as is. Only an empty or missing one is filled from the intent.
        if (FileUtils.isEmptyFile(photoFile))
        {
            if (photoFile == null)
            {
                // Fallback name, built from the current time in milliseconds, used when pickImage
                // did not set photoFile.
                photoFile = new File(StorageUtils.getFilesDir(App.appContext).getAbsolutePath() + File.separator
                        + System.currentTimeMillis() + ".jpg");
            }

            if (intent != null)
            {
                String path = FileUtils.getPath(activity, intent.getData());
                if (!TextUtils.isEmpty(path))
                {
                    File file = new File(path);
                    // A source in another directory is copied into photoFile. A file already in
                    // photoFile's directory is used in place, through ensureJpgFile, if it has
                    // content.
                    if (!file.getParent().equals(photoFile.getParent()))
                    {
                        FileUtils.copyFile(file, photoFile);
                    } else if (!FileUtils.isEmptyFile(file))
                    {
                        photoFile = FileUtils.ensureJpgFile(file);
                    }
                } else
                {
                    // When no path can be resolved, a bitmap in the intent's "data" extra is saved
                    // into photoFile if one is present.
                    Bitmap bitmap = intent.getParcelableExtra("data");
                    if (bitmap != null)
                    {
                        BitmapUtils.saveBitmap(bitmap, photoFile);
                    }
                }
            }
        }
        // Runs even when nothing was written, in which case decodeQrFile shows the photo error
        // toast.
        decodeQrFile(photoFile);
    }

    @Override
    public void pickImage(Activity activity, int requestCode)
    {
        // A fresh timestamped file on each pick keeps an earlier photo from being decoded again.
        photoFile = new File(StorageUtils.getFilesDir(activity).getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".jpg");
        DialogUtils.pickImage(activity, photoFile, requestCode);
    }

    @Override
    public void saveQrCode(final Activity activity, final User user, final int size)
    {
        // The user's new qrcode is sent to the server first. Only on success is the code
        // regenerated and the success toast shown after 200 ms. Errors get LoadingSubscriber's
        // default handling.
        UserApi.modifyQrCode(user.getQrcode(), new LoadingSubscriber<UserResponse>(activity)
        {
            @Override
            public void onNext(UserResponse response)
            {
                super.onNext(response);
                generateQrCode(activity, user.getQrcode(), size);
                view.showToastWithDelay(R.string.toast_qrcode_success, 200);
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
            }
        });
    }

}
