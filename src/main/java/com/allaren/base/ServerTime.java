/*
 * Lazily created singleton clock. Once it is given a server timestamp, it reports server time as a
 * stored offset plus the time elapsed since boot; until then it falls back to the device wall
 * clock.
 */
package com.allaren.base;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.Date;

public class ServerTime {

    private static ServerTime instance;

    private boolean hasOffset = false;
    private long offsetMillis;

    private Date date;
    private Calendar calendar;

    public static ServerTime getInstance() {
        if (instance == null) {
            synchronized (ServerTime.class) {
                if (instance == null) {
                    instance = new ServerTime();
                }
            }
        }

        return instance;
    }

    private ServerTime() {
        date = new Date();
        calendar = Calendar.getInstance();
    }

    public synchronized long setServerTime(long serverTime) {
        // Example: a server time of 1,000,000 at an elapsed time of 40,000 stores 960,000, so
        // 5,000 ms later getCurrentTime returns 1,005,000, whatever happens to the device clock.
        offsetMillis = serverTime - SystemClock.elapsedRealtime();
        hasOffset = true;

        return serverTime;
    }

    /**
     * Returns the same shared Calendar on every call, reset to the current time.
     */
    public Calendar getCalendar() {
        calendar.setTimeInMillis(getCurrentTime());
        return calendar;
    }

    public synchronized long getCurrentTime() {
        return hasOffset ? offsetMillis + SystemClock.elapsedRealtime() : System.currentTimeMillis();
    }

}
