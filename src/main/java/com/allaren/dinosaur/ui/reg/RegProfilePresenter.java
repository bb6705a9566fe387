/*
 * Drives the registration profile step through one shared field, photoFile. pickImage creates a
 * new timestamped target and opens the picker. handlePhotoResult then fills that file from
 * whatever the picker returned: a file it already wrote, a copied or adopted path, or a bitmap
 * extra. The file is decoded for a QR code in the background. Only QR types 1 and 2 reach the
 * view. Separately, submitUser sends the user and tells the view once the save succeeds.
 */
package com.allaren.dinosaur.ui.reg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.allaren.base.presenter.BasePresenter;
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

class RegProfilePresenter extends BasePresenter<RegContract.RegView> implements RegContract.Presenter
{

    /**
     * Target for the picked image. It is null until pickImage runs, and is replaced when the
     * picked file already sits in the same folder.
     */
    private File photoFile = null;

    @Override
    public void start()
    {

    }

    /**
     * The photoFile parameter shadows the field, so the background decode keeps working on the
     * file it started with even if a later pick replaces the field.
     */
    private void decodeQrImage(File photoFile)
    {
        // An empty or missing file shows the photo error and returns before the loading indicator
        // appears.
        if (FileUtils.isEmptyFile(photoFile)) {
            view.showToast(R.string.photo_error);
            return;
        }

        view.showLoading(null, true);
        QrCodes.decodeInBackground(photoFile.getAbsolutePath(), result -> handleQrResult(photoFile, result));
    }

    private void handleQrResult(File photoFile, Result result)
    {
        // Runs before the view check, so the file is handled even if the view has gone.
        FileUtils.ensureCacheFile(photoFile);
        // When the view is null, the decode result is dropped and no toast appears.
        if (view != null) {
            if (result != null && result.getText() != null) {
                showQrCodeResult(result.getText());
            } else {
                view.showToast(R.string.toast_qrcode_nofount);
            }
            // Hides the loading started in decodeQrImage for both outcomes.
            view.hideLoading();
        }
    }

    private void showQrCodeResult(@NonNull String result)
    {
        int type = QrcodeUtils.getType(result);
        // Types other than 1 and 2, including unrecognised ones, show the QR error toast instead.
        if (type == 1 || type == 2) {
            view.showQrCodeResult(result);
        } else {
            view.showToast(R.string.toast_qrcode_error);
        }
    }

    @Override
    public void pickImage(Activity activity, int photoRequestCode)
    {
        // The current time in milliseconds gives each pick a distinct file name in the app files
        // directory; the picker is given this file as its output target.
        photoFile = new File(StorageUtils.getFilesDir(activity).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
        DialogUtils.pickImage(activity, photoFile, photoRequestCode);
    }

    @Override
    public void handlePhotoResult(Activity activity, Intent data)
    {
        // A non-empty photoFile means the picker already wrote it; only otherwise is the result
        // Intent consulted.
        if (FileUtils.isEmptyFile(photoFile)) {
            // Covers a result that arrives when pickImage has not run on this instance;
            // App.appContext stands in because only the activity argument is at hand.
            if (photoFile == null) {
                photoFile = new File(StorageUtils.getFilesDir(App.appContext).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
            }
            if (data != null) {
                String path = FileUtils.getPath(activity, data.getData());
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    // A file from another folder is copied into photoFile. A non-empty file
                    // already in the same folder is adopted instead, replacing the field with the
                    // result of ensureJpgFile.
                    if (!file.getParent().equals(photoFile.getParent())) {
                        FileUtils.copyFile(file, photoFile);
                    } else {
                        if (!FileUtils.isEmptyFile(file)) {
                            photoFile = FileUtils.ensureJpgFile(file);
                        }
                    }

                } else {
                    // With no usable path, the bitmap in the "data" extra (the form camera apps
                    // use for a thumbnail) is saved into photoFile.
                    Bitmap bitmap = data.getParcelableExtra("data");
                    if (bitmap != null) {
                        BitmapUtils.saveBitmap(bitmap, photoFile);
                    }
                }
            }
        }
        // Runs even when every step above failed; decodeQrImage then reports the empty file.
        decodeQrImage(photoFile);
    }

    @Override
    public void detachView()
    {

    }

    @Override
    public void submitUser(Activity activity, User user)
    {

        addSubscription(UserApi.initUserInfo(user, new LoadingSubscriber<UserResponse>(activity) {
            @Override
            public void onNext(UserResponse response)
            {
                super.onNext(response);
                // Only a successful response notifies the view; errors get only the base
                // subscriber handling.
                view.onUserSaved();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
            }
        }));
    }
}
