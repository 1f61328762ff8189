/*
 * Checks the launcher screen's consent flow under Robolectric. The first launch shows a consent
 * dialog whose text links open each agreement. Agreeing saves a value in the app's preferences and
 * starts the splash screen in a fresh task, and later launches skip the dialog even with no
 * network. Declining exits the process. Robolectric gives each test fresh preferences, so only
 * AppSteps.launchAccepted makes a launch behave like a later one.
 */
package com.melronor.watch.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.melronor.watch.h5.tank.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstCheckActivityTest {

    @Test
    public void firstLaunchAsksConsentShowsBothAgreementsAndAgreeingOpensSplash() {
        FirstCheckActivity activity = AppSteps.launch();
        // Robolectric creates the application class the manifest names before it creates the
        // activity.
        assertTrue(activity.getApplication() instanceof H5Application);
        AlertDialog consent = (AlertDialog) AppSteps.latestDialog();
        assertEquals("温馨提醒", shadowOf(consent).getTitle());
        assertEquals("不同意", consent.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals("同意", consent.getButton(AlertDialog.BUTTON_POSITIVE).getText());

        TextView text = consent.findViewById(R.id.dlg_txt);
        // Taps each agreement link as a user would: it finds the title in its brackets in the
        // dialog text and fires the ClickableSpan covering that offset.
        for (String title : new String[] {"隐私协议", "用户协议"}) {
            int start = text.getText().toString().indexOf("《" + title + "》");
            ((Spanned) text.getText()).getSpans(start, start, ClickableSpan.class)[0].onClick(text);
            // The agreement dialog is now the newest one, opened over the consent dialog.
            AlertDialog agreement = (AlertDialog) AppSteps.latestDialog();
            assertEquals(title, shadowOf(agreement).getTitle());
            assertEquals("确认", agreement.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            AppSteps.click(agreement.getButton(AlertDialog.BUTTON_POSITIVE));
            // Confirming closes only the agreement; the consent dialog must stay, so the choice is
            // still open.
            assertFalse(agreement.isShowing());
            assertTrue(consent.isShowing());
        }

        // Agreeing comes last, after both agreements were opened and closed.
        AppSteps.click(consent.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("1", AppSteps.preferences().getString("_fstck_", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared whole, so no other flag may be set; CLEAR_TASK with NEW_TASK
        // drops the current task and leaves the splash as its root.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void laterLaunchOpensSplashWithoutAsking() {
        // With the value saved beforehand, the launch shows no dialog and goes straight to the
        // splash.
        Intent next = AppSteps.launchAccepted();
        assertNull(AppSteps.latestDialog());
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterLaunchWithoutNetworkStillOpensSplash() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the stub SDK's start reports failure, and the launch must still
        // open the splash.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent next = AppSteps.launchAccepted();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void decliningEndsTheProcessAndSavesNothing() {
        AppSteps.launch();
        AlertDialog consent = (AlertDialog) AppSteps.latestDialog();
        // Declining must call System.exit(0); exitStatus gives -1 if it never does.
        assertEquals(0, AppSteps.exitStatus(() -> AppSteps.click(consent.getButton(AlertDialog.BUTTON_NEGATIVE))));
        // Nothing is written on declining, so the next launch asks again.
        assertFalse(AppSteps.preferences().contains("_fstck_"));
    }
}
