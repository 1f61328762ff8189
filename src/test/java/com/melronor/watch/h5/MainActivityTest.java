/*
 * Exercises MainActivity's web page and the bridge it registers under the name watchhf. A test
 * plays the page by invoking evalAndroidMethod with a JSON string whose _actype chooses the
 * action. The app answers by loading javascript: URLs, so its answers are read back as the
 * WebView's last loaded URL. The ad actions need the stub SDK started, which
 * AppSteps.launchAccepted does through the launcher screen before MainActivity is built. The stubs
 * then answer on the main looper, which the tests idle or advance.
 */
package com.melronor.watch.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.melronor.watch.h5.tank.R;
import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page loaded at start; while it is still the last URL, nothing has been sent to the page.
     */
    private static final String PAGE = "file:///android_asset/index.html";

    private MainActivity activity;
    private WebView web;

    private void startMain() {
        // setup() runs the activity through create, start and resume, where the page is loaded.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = activity.findViewById(R.id.myweb);
    }

    /** What the page does: window.watchhf.evalAndroidMethod(json). */
    private void pageCalls(String json) {
        ((MainActivity) shadowOf(web).getJavascriptInterface("watchhf")).evalAndroidMethod(json);
        // The call runs on the test thread, whereas on a device WebView calls bridge methods on a
        // background thread; idling runs whatever the method posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    private String sentToPage() {
        // Robolectric keeps only the latest loadUrl, so two answers in a row show only the second.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void mainScreenLoadsThePageFullScreenWithTheBridge() throws Exception {
        startMain();
        assertEquals(PAGE, sentToPage());
        // The bundled page itself makes the bridge call, so the name registered below is the one
        // it uses.
        try (InputStream page = activity.getAssets().open("index.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("watchhf.evalAndroidMethod"));
        }
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getAllowFileAccess());
        assertTrue(settings.getDomStorageEnabled());
        // The activity itself is the bridge object.
        assertSame(activity, shadowOf(web).getJavascriptInterface("watchhf"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Masks to the two bits, so other system UI flags may also be set.
        assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
        // true tells WebView that the app handles the URL, so WebView does not load it; only the
        // bare address is caught, and a path under it is left to load.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.google.com/"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.google.com/x"));

        boolean[] confirmed = {false};
        // JsResult reports confirm or cancel to its receiver; this receiver notes a confirm.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        // true means the app shows the alert itself instead of WebView's own.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, PAGE, "hello", result));
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) AppSteps.latestDialog();
        assertEquals("hello", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals("确定", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // confirmed is already true with no button clicked, so the client confirms the result when
        // it shows the dialog and the page does not wait for the button.
        assertTrue(confirmed[0]);
    }

    @Test
    public void needysxyAnswersThatTheAgreementIsNeeded() {
        startMain();
        // The answer calls window.ysxyBack with need 1, guarded so a page without that function
        // does not fail.
        pageCalls("{\"_actype\":\"needysxy\"}");
        assertEquals("javascript:if(window.ysxyBack){window.ysxyBack('{\"need\":1}')}", sentToPage());
    }

    @Test
    public void dovibVibratesShortForType0AndLongForAnyOther() {
        startMain();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // ShadowVibrator records the duration of the latest vibrate: 100 ms for type 0, then 500
        // ms for type 2, which stands here for any non-zero type.
        pageCalls("{\"_actype\":\"dovib\",\"type\":0}");
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        pageCalls("{\"_actype\":\"dovib\",\"type\":2}");
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void outEndsTheProcessWithStatus0() {
        startMain();
        // out ends the process through System.exit with status 0.
        assertEquals(0, AppSteps.exitStatus(() -> pageCalls("{\"_actype\":\"out\"}")));
    }

    @Test
    public void badCallsChangeNothingAndSendNothingBack() {
        startMain();
        // Unparsable JSON, JSON without _actype, and an unknown _actype must each return without
        // throwing, load no URL and show no dialog.
        pageCalls("not json");
        pageCalls("{\"type\":0}");
        pageCalls("{\"_actype\":\"fly\"}");
        assertEquals(PAGE, sentToPage());
        assertNull(AppSteps.latestDialog());
    }

    @Test
    public void interLoadsAndShowsAFullScreenAdUntilItIsClosed() {
        // Saving consent and launching starts the stub SDK; without that, every ad load reports
        // onNoAD.
        AppSteps.launchAccepted();
        startMain();
        // The stub answers the load on the main looper, which pageCalls idles, so the placeholder
        // ad dialog is already showing.
        pageCalls("{\"_actype\":\"inter\"}");
        AlertDialog ad = (AlertDialog) AppSteps.latestDialog();
        assertTrue(ad.isShowing());
        // The app keeps the shown interstitial in H5Util.mInter while it is open.
        assertNotNull(H5Util.mInter);
        // Clicking the button dismisses the dialog, the stub turns that into onADClosed, and the
        // app then drops its reference.
        AppSteps.click(ad.getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(H5Util.mInter);
    }

    @Test
    public void videoAnswersTheRewardOnceAndNoAdWhenNoneIsHad() {
        AppSteps.launchAccepted();
        startMain();
        // Two calls in a row, yet only one reward answer is expected.
        pageCalls("{\"_actype\":\"video\"}");
        pageCalls("{\"_actype\":\"video\"}");
        // The stub's load answer ran during pageCalls, and its showAD scheduled the reward and
        // close 5000 ms later, so advancing 5 seconds delivers them and the page gets state 2.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("javascript:if(window.jsVideoResult){window.jsVideoResult('{\"state\":2}')}", sentToPage());
        // Resetting the last URL to the page and advancing 10 more seconds shows that no further
        // answer comes, from the second call or otherwise.
        web.loadUrl(PAGE);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(PAGE, sentToPage());

        // Marks the stub SDK as not started, so the next load reports onNoAD at once and the page
        // gets state 0.
        ReflectionHelpers.setStaticField(GDTAdSdk.class, "started", false);
        pageCalls("{\"_actype\":\"video\"}");
        assertEquals("javascript:if(window.jsVideoResult){window.jsVideoResult('{\"state\":0}')}", sentToPage());
    }
}
