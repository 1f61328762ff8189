// Stand-in for the ad SDK, which no registry serves: it only keeps the setting.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static boolean enableCollectAppInstallStatus = true;

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        enableCollectAppInstallStatus = enable;
    }
}
