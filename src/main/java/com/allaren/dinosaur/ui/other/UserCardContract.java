package com.allaren.dinosaur.ui.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.allaren.base.BasePresenter;
import com.allaren.base.BaseView;
import com.allaren.dinosaur.model.entity.User;

/**
 * Contract for the card screen. The view asks for QR bitmaps, image picks and saves, and the
 * presenter answers through showQrBitmap and handleScannedText.
 */
class UserCardContract
{
    interface UserCardPresenter extends BasePresenter<UserCardView>
    {
        /**
         * size is the QR view height in pixels, as passed by the card screen.
         */
        void generateQrCode(Context context, String content, int size);

        void saveQrCode(Activity activity, User user, int size);

        void pickImage(Activity activity, int requestCode);

        void onImagePicked(Activity activity, Intent data);
    }

    interface UserCardView extends BaseView<UserCardPresenter>
    {
        void showQrBitmap(Bitmap bitmap);

        void handleScannedText(String text);
    }
}
