/*
 * Checks the splash screen that runs between the consent screen and MainActivity. The stub SDK
 * decides what happens. When the SDK was started, the splash ad is shown as one placeholder view
 * in the splash container and dismissed after five seconds, and only then does MainActivity open
 * in a fresh task. When it was not started, MainActivity opens at once. At API level 30 the
 * storage permissions are asked first, and the ad waits for the answer.
 */
package com.melronor.watch.h5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;

import com.melronor.watch.h5.tank.R;
import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static SplashActivity start(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Idling runs the stub's posted load answer and, in the same pass, the first countdown
        // tick, so the view count is settled on return.
        ShadowLooper.idleMainLooper();
        return splash;
    }

    private static int adViews(SplashActivity splash) {
        // The stub's showAd adds exactly one placeholder child, so 1 means the ad is shown and 0
        // that it is not.
        return ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount();
    }

    private static void assertOpensMain(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash must hand over to MainActivity in a new, cleared task, so back does not
        // return to it.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void splashShowsTheAdThenOpensMainOnceItIsDismissed() {
        SplashActivity splash = start(AppSteps.launchAccepted());
        // launchAccepted started the stub SDK, so the ad is on screen once start returns.
        assertEquals(1, adViews(splash));
        // The stub ticks 5000, 4000, 3000, 2000 and 1000 ms one second apart from when it was
        // shown. After 4 seconds the last tick has run but not the dismiss, so nothing has been
        // started yet.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // At 5 seconds tick reaches 0 and calls onADDismissed, upon which the splash opens
        // MainActivity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertOpensMain(splash);
    }

    @Test
    public void withoutAnAdSplashOpensMainAtOnce() {
        // With the SDK marked not started, the load reports onNoAD, so no view is added and
        // MainActivity opens without waiting. Robolectric supplies a default intent for null.
        ReflectionHelpers.setStaticField(GDTAdSdk.class, "started", false);
        SplashActivity splash = start(null);
        assertEquals(0, adViews(splash));
        assertOpensMain(splash);
    }

    @Test
    public void belowAndroid12TheDeclaredStoragePermissionsAreAskedFirst() {
        Intent intent = AppSteps.launchAccepted();
        int sdk = Build.VERSION.SDK_INT;
        // Makes the activity take its path for API level 30; the real level is restored in finally
        // because the field is static and would otherwise carry into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            SplashActivity granted = start(intent);
            PermissionsRequest request = shadowOf(granted).getLastRequestedPermission();
            // The activity asks for read and write storage under request code 1024, and the
            // answers below are sent with the same code.
            assertEquals(1024, request.requestCode);
            assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            // The ad waits for the answer: there is no view until the permissions are granted.
            assertEquals(0, adViews(granted));
            granted.onRequestPermissionsResult(1024, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            // Granting both lets the splash go on, and the idle runs the stub's posted load
            // answer, which shows the ad.
            ShadowLooper.idleMainLooper();
            assertEquals(1, adViews(granted));

            // A second splash from the same intent, this time answered with one permission denied.
            SplashActivity denied = start(intent);
            denied.onRequestPermissionsResult(1024, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
            // One denial is enough: the splash opens the app's own details page in Settings and
            // finishes without showing an ad.
            Intent settings = shadowOf(denied).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:" + denied.getPackageName(), settings.getDataString());
            assertTrue(denied.isFinishing());
            assertEquals(0, adViews(denied));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
