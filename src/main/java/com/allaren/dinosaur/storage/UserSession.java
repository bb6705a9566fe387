/*
 * Holds the signed-in user in static fields backed by the USER_API preferences: the user as JSON,
 * the user id and the API token. Reads load lazily from preferences and cache the parsed user.
 * Writes go through saveUserJson, which keeps currentUser, userId and the stored JSON in step. An
 * empty JSON clears all three. A user counts as logged in only when both a token and a readable
 * user exist.
 */
package com.allaren.dinosaur.storage;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.allaren.base.ActivityStack;
import com.allaren.base.activity.BaseActivity;
import com.allaren.base.tools.PrefsUtils;
import com.allaren.dinosaur.component.push.PushManager;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.ui.reg.LoginActivity;

public class UserSession {

    private static String userId;
    private static User currentUser;

    public static void clearSession() {
        PushManager.clearPushId(true);
        // Empty JSON clears the cached user and id. The token is cleared separately on the next
        // line.
        saveUserJson("");
        saveToken("");
    }

    public static void redirectToLogin(BaseActivity currentActivity) {
        clearSession();
        Intent intent = new Intent(currentActivity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every other activity in the task, so back
        // cannot return to the signed-out screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        currentActivity.startActivity(intent);
        currentActivity.enterFadeLeft();
        ActivityStack.getInstance().finishActivity(LoginActivity.class);
    }

    public static void saveUser(User user) {
        if (user == null) {
            saveUserJson("");
            return;
        }
        saveUserJson(JSON.toJSONString(user));
    }

    public static void saveToken(String token) {
        PrefsUtils.putString("USER_API", "token", token);
    }

    public static void updateLocation(String province, String country, String city) {
        User user = getUser();
        if (user != null) {
            user.setCity(city);
            user.setCountry(country);
            user.setProvince(province);
            saveUser(user);
        }
    }

    public static String getUserId() {
        // An empty cached id triggers a preference read on each call. The result can still be null
        // when no id is stored.
        return !TextUtils.isEmpty(userId) ? userId : (userId = PrefsUtils.getString("USER_API", "uid", null));
    }

    private static void saveUserId(String uid) {
        userId = uid;
        PrefsUtils.putString("USER_API", "uid", uid);
    }


    @Nullable
    public static User getUser() {
        // A null user is re-read on every call, so a missing or unparsable entry costs a
        // preference read each time.
        if (currentUser == null) {
            try {
                String userJson = PrefsUtils.getString("USER_API", "user", null);

                if (userJson != null) {
                    currentUser = JSON.parseObject(userJson, User.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return currentUser;
    }

    private static void saveUserJson(String userJson) {
        if (TextUtils.isEmpty(userJson)) {
            currentUser = null;
            saveUserId(null);
            PrefsUtils.remove("USER_API", "user");
        } else {
            try {
                // If parsing throws, currentUser and userId keep their previous values, yet the
                // new JSON is still saved below.
                currentUser = JSON.parseObject(userJson, User.class);
                saveUserId(currentUser.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            PrefsUtils.putString("USER_API", "user", userJson);
        }
    }

    public static boolean hasQrCode() {
        User user = getUser();
        return user != null && !TextUtils.isEmpty(user.getQrcode());
    }

    public static boolean isLoggedIn() {
        // Both are required, so a token with no stored user counts as logged out.
        return !TextUtils.isEmpty(getToken()) && getUser() != null;
    }

    @Nullable
    public static String getToken() {
        return PrefsUtils.getString("USER_API", "token", null);
    }

    @Nullable
    public static String getCountry() {
        User user = getUser();
        return user != null ? user.getCountry() : null;
    }

    @Nullable
    public static String getProvince() {
        User user = getUser();
        return user != null ? user.getProvince() : null;
    }

    @Nullable
    public static String getCity() {
        User user = getUser();
        return user != null ? user.getCity() : null;
    }
}
