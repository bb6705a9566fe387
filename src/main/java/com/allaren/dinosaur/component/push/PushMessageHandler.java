/*
 * Turns raw push payloads into app events: onPushReceived hands the string to a background task,
 * dispatchMessage parses it as JSON and picks a branch by its integer type, and each branch posts
 * an event on the RxBus once the fields it needs are present. Type 1 posts a MatchEvent, 2 a
 * UserNotice, 3 a UserDuration and 4 a UserAlert; anything else is dropped.
 */
package com.allaren.dinosaur.component.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.allaren.base.tools.Logger;
import com.allaren.base.util.TaskScheduler;
import com.allaren.dinosaur.ui.video.RxBus;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.model.event.MatchEvent;
import com.allaren.dinosaur.model.event.UserAlert;
import com.allaren.dinosaur.model.event.UserDuration;
import com.allaren.dinosaur.model.event.UserNotice;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {

    private static PushMessageHandler instance;

    public static synchronized PushMessageHandler getInstance() {
        if (instance == null) {
            instance = new PushMessageHandler();
        }

        return instance;
    }

    /**
     * Returns null when the payload has no "user" object; otherwise fastjson maps that object's
     * JSON text onto User.
     */
    @Nullable
    private User parseUser(JSONObject content) {
        User user = null;
        try {
            String userStr = content.getJSONObject("user").toString();
            user = JSON.parseObject(userStr, User.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    @WorkerThread
    private void postCardEvent(@NonNull User user) {
        RxBus.getInstance().post(new UserNotice(user));
    }

    @WorkerThread
    private void postDurationEvent(@NonNull User user, long duration) {
        RxBus.getInstance().post(new UserDuration(user, duration));
    }

    @WorkerThread
    private void postMatchEvent(@NonNull User user, @NonNull String deviceId) {
        RxBus.getInstance().post(new MatchEvent(user, deviceId));
    }

    @WorkerThread
    private void postRefuseEvent(@NonNull User user) {
        RxBus.getInstance().post(new UserAlert(user));
    }

    private void dispatchMessage(String message) {
        // A string that is not a JSON object leaves content null and the message is dropped.
        JSONObject content = null;

        try {
            content = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (content != null) {
            // A missing or non-numeric type falls back to 0, which is treated as invalid like any
            // negative value.
            int type = content.optInt("type", 0);
            if (type <= 0) {
                // 无效的Type
                return;
            }

            switch (type) {

                case 1: {
                    // Both a user and a deviceId are required; if deviceId is absent the null
                    // fallback skips the event.
                    String deviceId = content.optString("deviceId", null);
                    User user = parseUser(content);

                    if (user != null && deviceId != null) {
                        postMatchEvent(user, deviceId);
                    }

                }
                break;

                case 2:
                {
                    User user = parseUser(content);
                    if (user != null) {
                        postCardEvent(user);
                    }
                }
                break;

                case 3: {
                    User user = parseUser(content);
                    // A missing duration reads as 0, so a type 3 payload carrying only a user
                    // posts nothing; only positive durations are sent.
                    long duration = content.optLong("duration", 0);

                    if (user != null && duration > 0) {
                        postDurationEvent(user, duration);
                    }
                }
                break;

                case 4: {
                    User user = parseUser(content);
                    if (user != null) {
                        postRefuseEvent(user);
                    }
                }
                break;

                default:
                    break;
            }

        }
    }

    public void onPushReceived(String message) {
        if (message != null) {
            Logger.log("====收到推送：" + message);
            // Parsing and posting run off the caller's thread, which is why the post helpers are
            // marked for worker threads.
            TaskScheduler.postInBackground(() -> dispatchMessage(message));
        }
    }

}
