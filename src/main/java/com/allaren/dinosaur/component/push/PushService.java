/*
 * Base class for push providers: each one reports its PushType and start and stop behavior, and
 * the base keeps a START or UNSTART state that setState changes only for a matching type.
 */
package com.allaren.dinosaur.component.push;

import android.content.Context;

import com.allaren.dinosaur.component.push.mi.MiPushProvider;

public abstract class PushService {

    public enum PushType {

        /**
         * These codes are what PushManager stores in preferences and sends when binding a device.
         */
        UNKNOWN(-1), MI_PUSH(0), GoZap(1), GT_PUSH(2);

        /**
         * The reverse of getCode. Any code not listed, including the -1 default read from
         * preferences, yields UNKNOWN.
         */
        public static PushType fromCode(int code) {
            PushType type;
            switch (code) {
                case 1:
                    type = GoZap;
                    break;
                case 0:
                    type = MI_PUSH;
                    break;
                case 2:
                    type = GT_PUSH;
                    break;
                default:
                    type = UNKNOWN;
                    break;
            }
            return type;
        }

        int code;

        PushType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum PushState {
        START,
        UNSTART,

    }

    PushState state = PushState.UNSTART;

    protected abstract PushType getPushType();

    protected abstract void stopPush(Context context);

    protected abstract void startPush(Context context, String appId);


    /**
     * Updates meant for another type are ignored; setState(GT_PUSH, START) on a provider whose
     * type is MI_PUSH leaves state unchanged.
     */
    public void setState(PushType pushType, PushState state) {
        if (pushType == getPushType()) {
            this.state = state;
        }
    }

    public PushState getState() {
        return state;
    }

    public static class PushServiceFactory {

        /**
         * The argument is not read; every call returns a new MiPushProvider.
         */
        public static PushService create(PushType clientType) {
            return new MiPushProvider();
        }
    }
}
