/*
 * Tests PermissionHelper's request flow under Robolectric: a builder on an activity asks for
 * camera and audio with request code 1001, and its rationale always refuses. Permissions already
 * granted are not asked for again. Answers fed back through ResultActivity's
 * onRequestPermissionsResult reach a callback. Every outcome is written as a string into the
 * activity's results list, which the tests compare whole.
 */
package com.allaren.component.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * Passes the system's answer to PermissionHelper, whose callback logs "granted" or "denied"
     * with the request code and the permission list.
     */
    public static class ResultActivity extends Activity {
        final List<String> results = new ArrayList<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionCallback() {
                @Override
                public void onGranted(int requestCode, List<String> perms) {
                    results.add("granted " + requestCode + " " + perms);
                }

                @Override
                public void onDenied(int requestCode, List<String> perms) {
                    results.add("denied " + requestCode + " " + perms);
                }
            });
        }
    }

    /**
     * A field initializer, so each test method, which runs on a new instance, gets a freshly set
     * up activity.
     */
    private final ResultActivity activity = Robolectric.setupActivity(ResultActivity.class);

    private void request() {
        PermissionHelper.with(activity).requestCode(1001).permissions(CAMERA, AUDIO)
                .rationale((requestId, callback) -> {
                    activity.results.add("rationale " + requestId);
                    callback.onRefuse();
                })
                .request();
    }

    @Test
    public void asksOnlyForMissingAndReportsTheDenied() {
        // Camera is granted beforehand, so only audio should be asked for.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        request();

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{AUDIO}, asked.requestedPermissions);
        // Robolectric records the request without answering it; the test answers by calling the
        // activity's handler with a denial for audio.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals("[denied 1001 [" + AUDIO + "]]", activity.results.toString());
    }

    @Test
    public void allGrantedIsReportedWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, AUDIO);
        request();

        // No system request was made, and both permissions are reported granted in the order
        // given.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("[granted 1001 [" + CAMERA + ", " + AUDIO + "]]", activity.results.toString());
    }

    @Test
    public void refusedRationaleIsReportedAsDeniedWithoutAsking() {
        // With a rationale due for audio, the helper calls the rationale before asking; its
        // refusal reports both permissions denied, camera too, since camera is not granted here.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        request();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("[rationale 1001, denied 1001 [" + CAMERA + ", " + AUDIO + "]]", activity.results.toString());
    }
}
