/*
 * Launch screen that checks storage permissions before fetching a splash ad. Below Android 12, it
 * requests any read or write storage permission that is declared in the manifest but not yet
 * granted, using request code 1024. If none is missing, or once all are granted, it fetches the ad
 * without showing it; onADLoaded then shows it in the container. When the ad is dismissed or none
 * is available, gotoMain starts MainActivity in a new, cleared task. If a permission is denied, it
 * opens the app's settings page and finishes.
 */
package com.melronor.watch.h5;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.melronor.watch.h5.tank.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements SplashADListener, View.OnClickListener {

    /**
     * Set in onCreate before the permission check, because the fetch path ends in onADLoaded,
     * which shows the ad in this view.
     */
    private ViewGroup container = null;
    private long fetchSplashADTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        container = findViewById(R.id.splash_container);
        checkAndRequestPermission();
    }

    private SplashAD splashAD;

    /**
     * A null fetchDelay becomes 0; the ad is stored in the field so onADLoaded can show it later.
     */
    protected SplashAD getSplashAd(Activity activity, String posId,
                                         SplashADListener adListener, Integer fetchDelay) {
        fetchDelay = fetchDelay == null ? 0 : fetchDelay;
        splashAD = new SplashAD(activity, posId, adListener, fetchDelay);
        return splashAD;
    }


    private void fetchSplashAD(Activity activity, ViewGroup adContainer,
                               String posId, SplashADListener adListener) {
        fetchSplashADTime = System.currentTimeMillis();
        splashAD = getSplashAd(activity, posId, adListener, 0);
        // Only fetches; showing waits for onADLoaded. isFullScreen is false and is not changed in
        // this class, so fetchAdOnly runs.
        if (isFullScreen) {
            splashAD.fetchFullScreenAdOnly();
        } else {
            splashAD.fetchAdOnly();
        }
    }

    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<>();
        List<String> permissionsInManifest = getPermissionsInManifest();
        // From Android 12 (S) on, no permission is checked, the list stays empty, and the ad is
        // fetched at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // A permission is added only if it is not granted and the manifest declares it.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && permissionsInManifest != null && permissionsInManifest.size() > 0 && permissionsInManifest.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && permissionsInManifest != null && permissionsInManifest.size() > 0 && permissionsInManifest.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (lackedPermission.size() == 0) {
            fetchSplashAD(this, container, H5Util.SplashId, this);
        } else {
            //构建
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // The request code 1024 is matched in onRequestPermissionsResult.
            requestPermissions(requestPermissions, 1024);
        }
    }

    private List<String> getPermissionsInManifest() {
        String[] permissions = null;
        try {
            PackageInfo info = getPackageManager().
                    getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            // The permissions the app declares in its manifest, as reported by the package
            // manager.
            permissions = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Arrays.asList(permissions);
    }

    /**
     * Returns false on the first denied result; an empty array returns true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A different request code, or any denial, takes the else branch.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchSplashAD(this, container, H5Util.SplashId, this);
        } else {
            H5Util.doPrint("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
            // Any exception from opening the settings page is ignored, and the activity finishes
            // anyway.
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } catch (Exception e) {

            }
            // Closes the splash screen without starting MainActivity.
            finish();
        }
    }


    /**
     * 广告展示回调
     */
    @Override
    public void onADPresent() {

    }

    /**
     * 广告曝光回调
     */
    @Override
    public void onADExposure() {

    }

    /**
     * 广告点击回调
     */
    @Override
    public void onADClicked() {

    }

    /**
     * 广告剩余展示时间回调
     */
    @Override
    public void onADTick(long millisUntilFinished) {

    }

    /**
     * 开屏广告展示结束回调
     */
    @Override
    public void onADDismissed() {
        // When the ad is dismissed, the app moves on to the main screen.
        this.gotoMain();
    }

    private boolean isFullScreen = false;

    /**
     * 无广告回调
     */
    @Override
    public void onNoAD(AdError adError) {
        // With no ad to show, the app goes straight to the main screen.
        this.gotoMain();
    }

    /**
     * 广告加载完成回调
     */
    @Override
    public void onADLoaded(long expireTimestamp) {
        // Shows the fetched ad in the container set in onCreate.
        if (isFullScreen) {
            splashAD.showFullScreenAd(container);
        } else {
            splashAD.showAd(container);
        }
    }

    private void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes this splash activity from the task, so
        // pressing back in MainActivity does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {

    }

}
