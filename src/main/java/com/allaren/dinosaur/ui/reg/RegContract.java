/*
 * Defines the presenter and view contracts for the registration profile step. The view calls the
 * presenter to pick an image, hand back the photo result and submit the user. The presenter
 * answers with decoded QR text or with a notice that the user was saved.
 */
package com.allaren.dinosaur.ui.reg;

import android.app.Activity;
import android.content.Intent;

import com.allaren.base.BasePresenter;
import com.allaren.base.BaseView;
import com.allaren.dinosaur.model.entity.User;

public class RegContract
{

    interface Presenter extends BasePresenter<RegView>
    {
        void handlePhotoResult(Activity activity, Intent data);

        void submitUser(Activity activity, User user);

        void pickImage(Activity activity, int photoRequestCode);
    }

    interface RegView extends BaseView<Presenter>
    {
        /**
         * Receives raw QR text that the presenter has already classified as a supported type;
         * unsupported codes never reach this method.
         */
        void showQrCodeResult(String result);

        /**
         * Called only after submitUser succeeds.
         */
        void onUserSaved();
    }
}
