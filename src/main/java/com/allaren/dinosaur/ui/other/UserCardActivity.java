/*
 * Shows one user's card: nick, sex and age, avatar, and a QR image that QrCodePresenter generates
 * from the user's qrcode string. cardType picks one of three modes. Mode 2, used when the card
 * belongs to another user, can save the card as a picture and open a tutorial page. Mode 1 can
 * change the QR image, and mode 0 adds a complete button that replaces the task with
 * GuideActivity. A change runs presenter.pickImage, then onActivityResult with request code 1,
 * then presenter.onImagePicked. handleScannedText stores new text on the user and asks the
 * presenter to save it.
 */
package com.allaren.dinosaur.ui.other;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.allaren.base.ActivityStack;
import com.allaren.base.activity.UidProvider;
import com.allaren.base.widget.font.TextView;
import com.allaren.component.permission.PermissionCallback;
import com.allaren.component.permission.PermissionHelper;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.base.BaseActivity;
import com.allaren.dinosaur.common.BitmapUtils;
import com.allaren.dinosaur.common.DialogUtils;
import com.allaren.dinosaur.common.QrcodeUtils;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.ui.common.WebActivity;
import com.allaren.dinosaur.toast.ToastManager;
import com.allaren.image.AdoreImageView;
import com.allaren.image.option.ImageOptions;

import java.util.List;
import java.util.Locale;

/**
 * 个人名片页面
 */

public class UserCardActivity extends BaseActivity<UserCardContract.UserCardPresenter> implements UidProvider,
        UserCardContract.UserCardView {
    private ImageView qrCodeView;
    private TextView menuButton;
    private TextView submitButton;
    private View backButton;

    private User user;
    /**
     * Holds 0, 1 or 2; applyCardMode shows the buttons for each value.
     */
    private int cardType;

    /**
     * Passing -1 as cardType lets the screen pick 1 or 2 by comparing user with the session user.
     */
    public static void start(com.allaren.base.activity.BaseActivity activity, User user, int cardType) {
        Intent intent = new Intent(activity, UserCardActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("card_type", cardType);
        activity.startActivity(intent);
        activity.enterFadeZoom();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_card;
    }

    @Override
    protected Class<? extends UserCardContract.UserCardPresenter> getPresenterClass() {
        return QrCodePresenter.class;
    }

    @Override
    protected boolean canCreate() {
        user = getIntent().getParcelableExtra("user");
        cardType = getIntent().getIntExtra("card_type", -1);

        if (cardType == -1 && user != null) {
            // Example: a -1 extra with a user id equal to UserSession.getUserId() becomes 1, and
            // any other id becomes 2; an explicit 0, 1 or 2 is kept as given.
            cardType = user.getId().equals(UserSession.getUserId()) ? 1 : 2;
        }

        // Creation is refused when there is no user or the qrcode is empty, so initView,
        // showUserInfo and loadQrCode never see a null user or blank content.
        return user != null && !TextUtils.isEmpty(user.getQrcode()) && super.canCreate();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        backButton = getView(R.id.btn_back);

        menuButton = getView(R.id.btn_menu);
        menuButton.setOnClickListener(this);

        submitButton = getView(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        qrCodeView = getView(R.id.iv_qrcode);

        applyCardMode();
        showUserInfo();
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();

        showLoading();

        // Posting defers the presenter call to a later main-thread message, after this focus
        // callback returns, and uses the view's height at that moment as the bitmap size.
        qrCodeView.post(new Runnable() {
            @Override
            public void run() {
                loadQrCode();
            }
        });
    }

    private void onSubmitClick() {
        // Mode 1 hides the submit button, so only modes 2 and 0 are handled here.
        if (cardType == 2) {
            // Saving needs external storage write access; the result arrives in
            // onRequestPermissionsResult under code 1002, where a grant captures layout_card and
            // saves it as a photo.
            PermissionHelper
                    .with(this)
                    .requestCode(1002)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(DialogUtils.newDialogRequest(this, R.string.nopermission_sd))
                    .request();
        } else if (cardType == 0) {
            Intent intent = new Intent(currentActivity, GuideActivity.class);
            // Clearing the task and then calling finishOthers leaves GuideActivity as the only
            // screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            currentActivity.startActivity(intent);
            currentActivity.enterFadeZoom();

            ActivityStack.getInstance().finishOthers(GuideActivity.class);
        }
    }

    private void onMenuClick() {
        if (cardType == 2) {
            WebActivity.start(this, "file:///android_asset/html/tutorial_use_qrcode.html", "###ignore");
        } else {
            // Request code 1 must match the case in onActivityResult, which forwards the picked
            // data to the presenter only on RESULT_OK.
            presenter.pickImage(currentActivity, 1);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_submit:
                onSubmitClick();
                break;
            case R.id.btn_menu:
                onMenuClick();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onGranted(int requestCode, List<String> perms) {
                switch (requestCode) {
                    case 1002:
                        Bitmap bitmap = BitmapUtils.captureView(getView(R.id.layout_card), 1);
                        DialogUtils.savePhoto(currentActivity, bitmap);
                        break;
                }
            }

            @Override
            public void onDenied(int requestCode, List<String> perms) {
                switch (requestCode) {
                    case 1002:
                        ToastManager.show("\u60a8\u5df2\u62d2\u7edd\u4e86SD\u5361\u5b58\u50a8\u6743\u9650\uff0c\u65e0\u6cd5\u4fdd\u5b58\u540d\u7247");
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, but super still runs for every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    presenter.onImagePicked(this, data);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        exitFadeZoomOut();
    }

    @Override
    public String getUid() {
        // canCreate rejects a null user, so once the screen exists this returns the card owner's
        // id.
        return user == null ? null : user.getId();
    }

    private void applyCardMode() {
        // Mode 2 shows back, save and the hint button. Mode 0 hides back and shows change and
        // complete. Mode 1 shows back and change but hides submit. Only mode 2 gets the card_ta
        // title.
        if (cardType == 2) {
            backButton.setVisibility(View.VISIBLE);

            submitButton.setText(R.string.str_save);
            submitButton.setVisibility(View.VISIBLE);

            menuButton.setText(R.string.card_save_hint);
            menuButton.setVisibility(View.VISIBLE);

            setTitle(R.string.card_ta);
        } else {
            if (cardType == 0) {
                backButton.setVisibility(View.GONE);

                menuButton.setText(R.string.str_change);
                menuButton.setVisibility(View.VISIBLE);

                submitButton.setText(R.string.str_complete);
                submitButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.VISIBLE);

                menuButton.setText(R.string.str_change);
                menuButton.setVisibility(View.VISIBLE);

                submitButton.setVisibility(View.GONE);
            }

            setTitle(R.string.card_self);
        }
    }

    private void showUserInfo() {
        ((TextView) getView(R.id.tv_nick)).setText(user.getNick());
        ((TextView) getView(R.id.tv_info)).setText(String.format(Locale.getDefault(), "%s  %d\u5c81", user.getSexStr(),
                user.getAge()));
        ((TextView) getView(R.id.tv_hint)).setText(QrcodeUtils.getType(user.getQrcode()) == 1 ? R.string.card_hint_qq :
                R.string.card_hint_wx);

        AdoreImageView headView = getView(R.id.iv_head);
        ImageOptions imageOptions = new ImageOptions();
        headView.getOptions().apply(imageOptions);
        headView.displayImage(user.getImgUrl());
    }

    @Override
    public void showQrBitmap(final Bitmap bitmap) {
        // setImageBitmap runs inside a post to the view, so the presenter may deliver the bitmap
        // from a background thread; hideLoadingDialog is called directly.
        qrCodeView.post(new Runnable() {
            @Override
            public void run() {
                setQrBitmap(bitmap);
            }
        });

        hideLoadingDialog();
    }

    private void setQrBitmap(Bitmap bitmap) {
        qrCodeView.setImageBitmap(bitmap);
    }

    final void loadQrCode() {
        // The QR content is the user's qrcode string, and its size is the ImageView's current
        // height in pixels.
        presenter.generateQrCode(currentActivity, user.getQrcode(), qrCodeView.getHeight());
    }

    @Override
    public void handleScannedText(String text) {
        // The user object is updated before saving, so a later loadQrCode or saved card uses the
        // new text.
        user.setQrcode(text);
        presenter.saveQrCode(currentActivity, user, qrCodeView.getHeight());
    }
}
