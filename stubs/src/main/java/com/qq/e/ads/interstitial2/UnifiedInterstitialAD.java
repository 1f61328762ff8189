// Stand-in for the ad SDK, which no registry serves: the interstitial is a plain placeholder dialog.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.managers.GDTAdSdk;

/**
 * Loading defers to GDTAdSdk.load for posId; showing opens the dialog, then reports opened and
 * exposure, and closed on dismiss; it never reports clicks.
 */
public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadFullScreenAD() {
        GDTAdSdk.load(posId, listener::onADReceive, listener::onNoAD);
    }

    public void showFullScreenAD(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("广告")
                .setPositiveButton("关闭", null).create();
        dialog.setOnDismissListener(d -> listener.onADClosed());
        dialog.show();
        handler.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
        });
    }
}
