// Stand-in for the ad SDK, which no registry serves. It serves no real ads: once started with an
// app id, every ad with a non-empty position id is had, and its callbacks come on the main looper.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class GDTAdSdk {
    private static final int ERROR_NOT_STARTED = 1;
    private static final int ERROR_NO_POS_ID = 2;

    private static String appId;
    private static boolean started;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }

    public static void initWithoutStart(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }

    public static void start(OnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            started = appId != null && !appId.isEmpty();
            if (started) {
                listener.onStartSuccess();
            } else {
                listener.onStartFailed(new IllegalStateException("no app id was given to init"));
            }
        });
    }

    /**
     * Null when an ad can be had for posId, else why not.
     */
    public static AdError adErrorFor(String posId) {
        if (!started) {
            return new AdError(ERROR_NOT_STARTED, "the SDK has not started");
        }
        if (posId == null || posId.isEmpty()) {
            return new AdError(ERROR_NO_POS_ID, "no position id");
        }
        return null;
    }
}
