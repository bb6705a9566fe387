/*
 * Asks for runtime permissions through a builder that holds the activity, request code,
 * permissions and an optional rationale handler. request checks which permissions are still
 * missing, then answers at once, shows the rationale, or asks Android for the missing ones. Every
 * outcome comes back through the activity's onRequestPermissionsResult. There the activity is
 * expected to call the static onRequestPermissionsResult, which turns the arrays into one
 * PermissionCallback call. hasPermanentlyDenied and settingsDialog cover the case where Android no
 * longer prompts.
 */
package com.allaren.component.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.allaren.component.request.RequestCallback;
import com.allaren.component.request.RequestHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests. The answer always arrives in the activity's
 * onRequestPermissionsResult, which hands it to {@link #onRequestPermissionsResult}: also when
 * everything was already granted or the rationale was refused.
 */
public class PermissionHelper {

    private final Activity activity;
    private int requestCode;
    /**
     * Empty by default: a request with no permissions yields empty arrays, which the static
     * handler ignores, so no callback fires.
     */
    private String[] permissions = new String[0];
    private RequestHandler rationale;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Shown before asking when Android says a rationale should be shown for a missing permission.
     */
    public PermissionHelper rationale(RequestHandler rationale) {
        this.rationale = rationale;
        return this;
    }

    public void request() {
        List<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // One permission that needs a rationale is enough to show it for the whole
                // request.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }

        if (missing.isEmpty()) {
            // Reports every configured permission as granted; this happens synchronously inside
            // request.
            answer(permissions, PackageManager.PERMISSION_GRANTED);
            return;
        }

        // Only the missing permissions are asked for, so already granted ones are absent from the
        // result.
        final String[] asked = missing.toArray(new String[0]);
        if (showRationale && rationale != null) {
            rationale.handle(requestCode, new RequestCallback() {
                @Override
                public void onAccept() {
                    // Accepting asks Android for the same missing set.
                    ActivityCompat.requestPermissions(activity, asked, requestCode);
                }

                @Override
                public void onRefuse() {
                    // Refusing reports only the missing permissions as denied, without asking
                    // Android.
                    answer(asked, PackageManager.PERMISSION_DENIED);
                }
            });
        } else {
            // No rationale handler, or no rationale needed: ask directly.
            ActivityCompat.requestPermissions(activity, asked, requestCode);
        }
    }

    private void answer(String[] perms, int result) {
        int[] results = new int[perms.length];
        Arrays.fill(results, result);
        // Calls the activity's own method, the same path Android uses, so callers handle every
        // answer in one place.
        activity.onRequestPermissionsResult(requestCode, perms, results);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallback callback) {
        // An interrupted request comes back empty: Android calls that a cancellation, not an answer.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission past the end of grantResults counts as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        // Example: asking for camera and audio with only audio denied calls onDenied with just
        // audio; onGranted runs only when nothing was denied.
        if (denied.isEmpty()) {
            callback.onGranted(requestCode, granted);
        } else {
            callback.onDenied(requestCode, denied);
        }
    }

    /**
     * True when a denied permission will not be asked for again ("don't ask again").
     */
    public static boolean hasPermanentlyDenied(Activity activity, List<String> perms) {
        for (String permission : perms) {
            // Android also reports no rationale for a permission that was never asked for, so this
            // check means something only after a denial.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A dialog leading to the app's settings page, opened for a result under requestCode.
     */
    public static AlertDialog settingsDialog(final Activity activity, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("需要权限")
                .setMessage("权限已被拒绝，请在设置中打开")
                .setPositiveButton("去设置", (dialog, which) -> {
                    // Opens the system details page for this app's package.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    // The result returns under requestCode, letting the activity check the
                    // permissions again.
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
