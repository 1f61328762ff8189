/*
 * Prints, rather than asserts, what the first screen leaves showing: the consent dialog's title,
 * the start of its text and its two buttons, or else the class of the next screen it started.
 */
package com.melronor.watch.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.melronor.watch.h5.tank.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host, Robolectric, which has created H5Application from the manifest
 * already: it starts the MAIN / LAUNCHER activity as a launcher would and prints what the screen
 * shows. Run by the README's start command; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        Activity activity = AppSteps.launch();

        System.out.println("Started " + activity.getClass().getSimpleName());
        Dialog dialog = AppSteps.latestDialog();
        // instanceof is false for null, so a launch that showed no dialog, as one after consent,
        // takes the else branch, and so does a dialog already dismissed.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            AlertDialog alert = (AlertDialog) dialog;
            String text = ((TextView) alert.findViewById(R.id.dlg_txt)).getText().toString();
            System.out.println("Dialog: " + shadowOf(alert).getTitle());
            // Math.min keeps substring in range for text shorter than 120 characters; the dots are
            // printed either way.
            System.out.println(text.substring(0, Math.min(text.length(), 120)) + "...");
            System.out.println("[" + alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "] ["
                    + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        } else {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // next is null when the activity started nothing.
            System.out.println("Next screen: " + (next == null ? "none" : next.getComponent().getClassName()));
        }
    }
}
