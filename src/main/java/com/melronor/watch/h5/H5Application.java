/*
 * Sets the ad SDK's multi-process flag to false when the app process starts, before any activity
 * runs.
 */
package com.melronor.watch.h5;

import android.app.Application;

import com.qq.e.ads.cfg.MultiProcessFlag;

public class H5Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MultiProcessFlag.setMultiProcess(false);
    }
}
