/*
 * Checks the password prompt that StartActivity shows on a plain launcher start. A wrong password
 * shows a notice and, after a real wait, exits through ExitActivity. Cancel exits through
 * ExitActivity with a task-clearing intent, and recreating the activity shows a fresh prompt.
 */
package at.ese.physiotherm.support.start;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.Screen;
import at.ese.physiotherm.support.service.ExitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service password gate. */
@RunWith(RobolectricTestRunner.class)
public class PasswordGateTest {

    /**
     * Builds StartActivity from a launcher intent and runs it through setup, then runs queued
     * main-thread work so the prompt dialog is showing when this returns.
     */
    private StartActivity start() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Screen.idle();
        return controller.get();
    }

    @Test
    public void wrongPasswordShowsNoticeThenEndsTheApp() throws Exception {
        StartActivity activity = start();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screen.dialogTexts().contains(activity.getString(R.string.text_input_pw)));

        Screen.find(prompt.getWindow().getDecorView(), EditText.class).setText("wrong");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        assertTrue(Screen.dialogTexts().contains(activity.getString(R.string.text_wrong_restart)));
        // No StartFragment is added after a wrong password.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("StartFragment"));

        // The notice stays 5 s (a real sleep on a background thread), then the app exits.
        boolean exited = Screen.exits(() -> {
            // Polls for 15 s of wall-clock time, running queued work every 100 ms, which covers
            // the 5 s notice. An interrupt is rethrown as IllegalStateException.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                Screen.idle();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        assertTrue(exited);
        assertTrue(activity.isFinishing());
        assertEquals(ExitActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningTheTabletWhileThePromptIsOpenAsksAgain() {
        StartActivity activity = start();
        Dialog first = ShadowDialog.getLatestDialog();
        activity.recreate();
        Screen.idle();
        // Recreating the activity shows a new dialog instance with the same prompt text.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(Screen.dialogTexts().contains(activity.getString(R.string.text_input_pw)));
    }

    @Test
    public void cancelEndsTheApp() {
        StartActivity activity = start();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screen.exits(() -> {
            prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Screen.idle();
        }));
        assertTrue(activity.isFinishing());
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // The exit intent must carry FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
