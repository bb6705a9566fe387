/*
 * Builds the app's modal dialogs (a no-network prompt, confirm dialogs bridged to RequestHandler
 * callbacks and a version-update alert) and also saves images to the gallery and launches an image
 * picker. Each dialog is an anonymous subclass of ConfirmDialog or BaseAlertDialog that sets
 * buttons and cancelability in createContentView and decides in onConfirm/onCancel whether to call
 * the base handler. Version checks share state across calls through a per-version "ignore" flag in
 * the USER_API preferences.
 */
package com.allaren.dinosaur.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaren.base.activity.BaseActivity;
import com.allaren.base.tools.NetworkUtils;
import com.allaren.base.tools.PrefsUtils;
import com.allaren.base.tools.ScreenUtils;
import com.allaren.component.request.RequestCallback;
import com.allaren.component.request.RequestHandler;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.storage.StorageUtils;
import com.allaren.dinosaur.model.entity.VersionInfoEntity;
import com.allaren.dinosaur.dialog.alert.BaseAlertDialog;
import com.allaren.dinosaur.dialog.alert.ConfirmDialog;
import com.allaren.dinosaur.toast.ToastManager;

import java.io.File;

public class DialogUtils extends ScreenUtils {

    public static Dialog showNoNetworkDialog(final Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        // The dialog is non-cancelable, so it closes only through a base handler that runs once a
        // network is detected; the caller's dismiss listener is attached before show().
        ConfirmDialog dialog = new ConfirmDialog(activity, "没有网络，请打开网络") {
            @Override
            public View createContentView(ViewGroup container) {
                View inflate = super.createContentView(container);
                setCancelable(false);
                setButtonText("去设置", "已经打开网络");
                return inflate;
            }

            @Override
            public void onConfirm(View v) {
                // While offline this button opens the Wi-Fi settings screen and falls back to the
                // settings app's TetherSettings component if that launch throws; the dialog stays
                // up until a network is available.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    //没有网络
                    Intent intent = null;
                    try {
                        intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        intent = new Intent();
                        intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
                        activity.startActivity(intent);
                    }
                } else {
                    //手动关闭
                    super.onConfirm(v);
                }
            }

            @Override
            protected void onCancel(View v) {
                // While offline the other button shows an error toast and does not close the
                // dialog.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    //没有网络
                    ToastManager.showError("没有检测到网络");
                } else {
                    //手动关闭
                    super.onCancel(v);
                }
            }
        };
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
        return dialog;
    }

    @NonNull
    public static RequestHandler newDialogRequest(Context context, @StringRes int stringResId) {
        // Each invocation of the returned handler shows a new confirm dialog with the given
        // message, and the outcome is reported only through the callback.
        return (requestId, callback) -> showConfirmDialog(context, stringResId, requestId, callback);
    }

    static void showConfirmDialog(Context context, @StringRes int stringResId, int requestId, RequestCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(context, stringResId) {
            @Override
            public View createContentView(ViewGroup container) {
                View inflate = super.createContentView(container);
                setCancelable(false);
                setButtonText("好", "不给");
                return inflate;
            }

            @Override
            public void onConfirm(View v) {
                // The base handler runs before the callback, so the dialog's own confirm handling
                // completes before onAccept; onCancel mirrors this with onRefuse.
                super.onConfirm(v);
                callback.onAccept();
            }

            @Override
            protected void onCancel(View v) {
                super.onCancel(v);
                callback.onRefuse();
            }
        };
        dialog.show();
    }

    /**
     * Width of the list dialogs: the full screen width.
     */
    public static int getDialogWidth() {
        return getScreenWidth();
    }

    public static void savePhoto(Context context, Bitmap bitmap) {
        // The save and insert steps are not linked by a return value: insertToGallery checks the
        // file itself and shows the toast for either outcome.
        File photo = new File(StorageUtils.newImageFileName(""));
        BitmapUtils.saveBitmap(bitmap, photo);
        DialogUtils.insertToGallery(photo, context);
    }

    public static void showVersionUpdate(BaseActivity activity, VersionInfoEntity entity, boolean manual) {
        // A missing entity or an empty version string returns silently, even for a manual check.
        if (entity == null || TextUtils.isEmpty(entity.getVersion())) {
            return;
        }

        VersionInfoEntity.UpdateTip tip = entity.getTips();
        // With no tips, an unforbidden "bug修复" tip is used, so the ignore button is shown.
        if (tip == null) {
            tip = new VersionInfoEntity.UpdateTip("bug修复", false);
        } else if (tip.getUpdateInfo() == null) {
            tip.setUpdateInfo("bug修复");
        }

        int currentVer = DeviceUtils.getVersionCode(activity);
        // Versions are compared by their digits joined together: "2.1.3" becomes 213, so with a
        // version code of 212 the dialog appears and its ignore key is "ignore-version-213".
        int newVer = Integer.valueOf(entity.getVersion().replace(".", ""));

        if (newVer > currentVer) {
            //有新版本
            final String KEY_VER = "ignore-version-" + newVer;
            // An ignored version is skipped only on automatic checks of unforbidden updates; a
            // manual check or a forbidden tip shows the dialog again.
            if (PrefsUtils.getBoolean("USER_API", KEY_VER, false) && !manual && !tip.isForbidden()) {
                //被忽略的新版本
                return;
            }

            final VersionInfoEntity.UpdateTip updateTips = tip;

            new BaseAlertDialog(activity) {

                @Override
                public View createContentView(ViewGroup container) {
                    setCancelable(false);

                    View contentView = getLayoutInflater().inflate(R.layout.dialog_version_update, container, false);

                    TextView tvTitle = contentView.findViewById(R.id.tv_title);
                    TextView tvTip = contentView.findViewById(R.id.tv_tip);
                    tvTitle.setText(activity.getString(R.string.dialog_version_update_title, entity.getVersion()));
                    tvTip.setText(updateTips.getUpdateInfo());

                    TextView btnIgnore = contentView.findViewById(R.id.btn_ignore);
                    // A forbidden update hides the ignore button, and together with
                    // setCancelable(false) this leaves the update action as the only choice.
                    if (updateTips.isForbidden()) {
                        btnIgnore.setVisibility(View.GONE);
                    } else {
                        if (manual) {
                            // On a manual check the same button is labeled cancel, but it still
                            // goes through onCancel and so still records the ignore flag.
                            btnIgnore.setText(R.string.str_cancel);
                        }
                        btnIgnore.setVisibility(View.VISIBLE);
                        btnIgnore.setOnClickListener(v -> {
                            onCancel(v);
                        });
                    }

                    return contentView;
                }

                @Override
                public void onConfirm(View v) {
                    // The base confirm handler runs only for unforbidden updates; the download URL
                    // is opened in both cases.
                    if (!updateTips.isForbidden()) {
                        super.onConfirm(v);
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(entity.getUrl().trim()));
                    try {
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        //跳转系统浏览器
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                        activity.startActivity(intent);
                    }
                }

                @Override
                protected void onCancel(View v) {
                    super.onCancel(v);
                    // Stores the flag checked above, so later automatic checks skip this exact
                    // version; a newer version gets a new key.
                    PrefsUtils.putBoolean("USER_API", KEY_VER, true);
                }
            }.show();
        } else if (manual) {
            // The "no new version" toast is shown only on manual checks; automatic checks stay
            // silent.
            ToastManager.showResource(R.string.toast_version_update_no_new);
        }
    }

    public static void insertToGallery(File file, Context context) {
        // A null, missing, directory or zero-length file shows the failure toast, and no row is
        // inserted.
        if (FileUtils.isEmptyFile(file)) {
            ToastManager.showErrorResource(R.string.photo_save_fail);
            return;
        }

        // The success toast depends only on the file check; an exception from the MediaStore
        // insert is only printed.
        ToastManager.showResource(R.string.photo_save_success);

        try {
            ContentValues values = new ContentValues();
            // The row points MediaStore at the existing file through the DATA path column instead
            // of writing bytes through the resolver.
            values.put(MediaStore.Images.ImageColumns.TITLE, "");
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            ContentResolver cr = context.getContentResolver();
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pickImage(Object carrier, File output, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        // These extras request JPEG output into the given file and returned data; a carrier that
        // is neither an Activity nor an android.app.Fragment starts nothing.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", true);
        if (carrier instanceof Activity) {
            ((Activity) carrier).startActivityForResult(Intent.createChooser(intent, "选择图片"), requestCode);
        } else if (carrier instanceof Fragment) {
            ((Fragment) carrier).startActivityForResult(Intent.createChooser(intent, "选择图片"), requestCode);
        }
    }

}
