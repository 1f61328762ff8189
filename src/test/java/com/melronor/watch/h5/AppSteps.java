/*
 * Drives the app under Robolectric the way a user and the system would, so each test reads as
 * plain steps: open from the launcher, tap buttons, read the newest dialog and catch a process
 * exit. Robolectric runs posted work only when the main looper is idled, so the opening and
 * tapping steps idle it after acting. The ad stubs also answer by posting, so their answers are in
 * place when a step returns.
 */
package com.melronor.watch.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;

/** Steps that the tests share: the app's start, a dialog's buttons and the process's exit. */
final class AppSteps {
    private AppSteps() {
    }

    /**
     * The app's private preferences file named after its package. Tests use it to seed or read the
     * value that the consent dialog's positive button saves.
     */
    static SharedPreferences preferences() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Starts the manifest's launcher activity as a phone's launcher does, and runs what it posts. */
    static FirstCheckActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent the package manager gives for the manifest's launcher entry, so the activity
        // sees the same action and categories as when a launcher opens it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() carries the activity through create, start, resume and becoming visible.
        FirstCheckActivity activity = Robolectric.buildActivity(FirstCheckActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A launch after consent was given, which starts the ad SDK; returns the intent it starts. */
    static Intent launchAccepted() {
        // commit writes at once, so the launch below already reads the value and skips the consent
        // dialog.
        preferences().edit().putString("_fstck_", "1").commit();
        // getNextStartedActivity takes the intent off the shadow's queue, so the caller gets it
        // once; it is null when the launch started nothing.
        return shadowOf(launch()).getNextStartedActivity();
    }

    static Dialog latestDialog() {
        // Robolectric's record of the newest dialog; it is null in a test that has shown none.
        return ShadowDialog.getLatestDialog();
    }

    static void click(Button button) {
        // AlertDialog buttons dismiss their dialog, and Dialog delivers its dismiss listener
        // through a message, so the idle is what runs onDismiss callbacks.
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The status that action passes to System.exit, or -1 when it does not call it. */
    static int exitStatus(Runnable action) {
        // A one-element array, since the anonymous class can only capture effectively final
        // locals; the -1 stays when checkExit is never reached.
        int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        // Needs a JVM that still lets setSecurityManager install a manager: from Java 18 that call
        // throws UnsupportedOperationException unless java.security.manager=allow is set.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int exitStatus) {
                // Noted before the throw, so the status is kept even if the action swallows the
                // exception; System.exit(0) gives 0.
                status[0] = exitStatus;
                // Throwing makes System.exit return without ending the JVM, and unwinds out of
                // action.run.
                throw new SecurityException("System.exit(" + exitStatus + ")");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
            // The exit was stopped and its status noted.
        } finally {
            // Restored even when action throws something else, which then goes on to the test.
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
