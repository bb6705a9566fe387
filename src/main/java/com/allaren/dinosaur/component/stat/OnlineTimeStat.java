/*
 * Measures, in server time, how long the user stays online between start and stop, and reports
 * each span to the server. A span that crosses into the next day is split into two reports at the
 * next day start. A report that cannot be sent, because the device is offline or the request
 * fails, is appended to pendingStats. The whole list is then cached under a per-user key. The
 * constructor loads that cache, removes it and resends every entry.
 */
package com.allaren.dinosaur.component.stat;

import com.allaren.base.ServerTime;
import com.allaren.base.data.cache.CacheManager;
import com.allaren.base.tools.Logger;
import com.allaren.base.tools.NetworkUtils;
import com.allaren.dinosaur.App;
import com.allaren.dinosaur.common.DateUtils;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.model.entity.OnLineBean;
import com.allaren.dinosaur.network.AppApi;
import com.allaren.dinosaur.network.subscriber.ToastSubscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnlineTimeStat {

    private List<OnLineBean> pendingStats;
    public String statKey = "OnLineStat";

    public OnlineTimeStat() {
        pendingStats = new ArrayList<>();
        // The key is per user, formed as OnLineStat followed by the id. A null id appends the text
        // null.
        statKey = statKey + UserSession.getUserId();
        List<OnLineBean> cachedStats;
        if ((cachedStats = CacheManager.getInstance().load(statKey, OnLineBean.class)) != null) {
            Logger.log("======统计缓存:" + Arrays.toString(cachedStats.toArray()));
            // The cache is removed before resending. Entries that fail again are added to the
            // fresh pendingStats and cached anew.
            CacheManager.getInstance().remove(statKey);
            for (OnLineBean bean : cachedStats) {
                sendOnlineStat(bean.getStartTime(), bean.getDuration());
            }
        }
    }

    private long startTimeMillis;
    private boolean running;

    private void recordOnline(long startTimeMillis, long durationMillis) {
        long endTimeMillis = startTimeMillis + durationMillis;

        long nextDayStart = DateUtils.getNextDayStart(startTimeMillis).getTime();

        // Example: start at 23:59:00 with a duration of 120000 ms. If getNextDayStart gives
        // 00:00:00, 60000 ms go to the first day and 60000 ms are reported starting at midnight.
        if (endTimeMillis > nextDayStart) {
            long lastDayDuration = nextDayStart - startTimeMillis;
            long nextDayDuration = durationMillis - lastDayDuration;
            Logger.log("今天在线：" + lastDayDuration);
            Logger.log("明天在线：" + nextDayDuration);
            recordIfLoggedIn(startTimeMillis, lastDayDuration);
            recordIfLoggedIn(nextDayStart, nextDayDuration);
        } else {
            Logger.log("统计到在线时间：" + durationMillis);
            recordIfLoggedIn(startTimeMillis, durationMillis);
        }
    }

    private void recordIfLoggedIn(long startTimeMillis, long durationMillis) {
        // Spans that end while logged out are discarded rather than cached.
        if (UserSession.isLoggedIn()) {
            sendOnlineStat(startTimeMillis, durationMillis);
            return;
        }
    }

    private void sendOnlineStat(long startTimeMillis, long durationMillis) {
        if (NetworkUtils.isNetworkAvailable(App.getInstance())) {
            AppApi.reportOnlineDuration(durationMillis, startTimeMillis, new ToastSubscriber<Void>(App.getInstance()) {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    pendingStats.add(new OnLineBean(startTimeMillis, durationMillis));
                    CacheManager.getInstance().put(statKey, pendingStats);
                }
            });
        } else {
            pendingStats.add(new OnLineBean(startTimeMillis, durationMillis));
            CacheManager.getInstance().put(statKey, pendingStats);
        }
    }

    public void start() {
        // A second start while running keeps the first start time.
        if (running) {
            return;
        }

        Logger.log("统计开始");
        running = true;
        startTimeMillis = ServerTime.getInstance().getCurrentTime();
    }

    public void stop() {
        if (!running) {
            return;
        }

        running = false;

        Logger.log("统计停止");
        long durationMillis = ServerTime.getInstance().getCurrentTime() - startTimeMillis;
        // Spans shorter than one second are not recorded.
        if (durationMillis >= 1000) {
            recordOnline(startTimeMillis, durationMillis);
        }
    }

}
