// Stand-in for the ad SDK, which no registry serves. It serves no real ads: once started with an
// app id while a network is connected, every ad with a non-empty position id is had, and its
// callbacks come on the main looper.
package com.qq.e.comm.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.function.Consumer;

public class GDTAdSdk {
    private static final int ERROR_NOT_STARTED = 1;
    private static final int ERROR_NO_POS_ID = 2;

    private static Context context;
    private static String appId;
    private static boolean started;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void init(Context context, String appId) {
        initWithoutStart(context, appId);
    }

    public static void initWithoutStart(Context context, String appId) {
        GDTAdSdk.context = context.getApplicationContext();
        GDTAdSdk.appId = appId;
    }

    public static void start(OnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            started = appId != null && !appId.isEmpty() && network != null && network.isConnected();
            if (started) {
                listener.onStartSuccess();
            } else {
                listener.onStartFailed(new IllegalStateException("no app id was given, or no network is connected"));
            }
        });
    }

    /**
     * Answers on the main looper: onAd when an ad can be had for posId, else onNoAd with why not.
     */
    public static void load(String posId, Runnable onAd, Consumer<AdError> onNoAd) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) {
                onNoAd.accept(new AdError(ERROR_NOT_STARTED, "the SDK has not started"));
            } else if (posId == null || posId.isEmpty()) {
                onNoAd.accept(new AdError(ERROR_NO_POS_ID, "no position id"));
            } else {
                onAd.run();
            }
        });
    }
}
