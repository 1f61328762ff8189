// Stand-in for the ad SDK, which no registry serves: the splash ad is a plain placeholder view that
// counts down for a few seconds and is then dismissed.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;

public class SplashAD {
    private static final long SHOW_MILLIS = 5000;
    private static final long TICK_MILLIS = 1000;
    private static final long VALID_MILLIS = 30 * 60 * 1000;

    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * activity and fetchDelay are ignored in this stub; in the SDK, fetchDelay bounds how long
     * fetching the ad may take.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        GDTAdSdk.load(posId, () -> listener.onADLoaded(SystemClock.elapsedRealtime() + VALID_MILLIS),
                listener::onNoAD);
    }

    public void fetchFullScreenAdOnly() {
        fetchAdOnly();
    }

    public void showAd(ViewGroup container) {
        TextView placeholder = new TextView(container.getContext());
        placeholder.setText("广告");
        placeholder.setTextSize(32);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA0));
        container.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        handler.post(() -> {
            listener.onADPresent();
            listener.onADExposure();
            tick(SHOW_MILLIS);
        });
    }

    public void showFullScreenAd(ViewGroup container) {
        showAd(container);
    }

    private void tick(long millisLeft) {
        if (millisLeft <= 0) {
            listener.onADDismissed();
            return;
        }
        listener.onADTick(millisLeft);
        handler.postDelayed(() -> tick(millisLeft - TICK_MILLIS), TICK_MILLIS);
    }
}
