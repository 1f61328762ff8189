// Stand-in for the ad SDK, which no registry serves: the reward video plays nothing, it only runs
// for a few seconds, rewards and closes.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.managers.GDTAdSdk;

import java.util.Collections;

public class RewardVideoAD {
    private static final long PLAY_MILLIS = 5000;

    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        GDTAdSdk.load(posId, () -> {
            listener.onADLoad();
            listener.onVideoCached();
        }, listener::onError);
    }

    public void showAD() {
        handler.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
        handler.postDelayed(() -> {
            listener.onVideoComplete();
            listener.onReward(Collections.singletonMap("posId", posId));
            listener.onADClose();
        }, PLAY_MILLIS);
    }
}
