/*
 * Runs the temperature test screen against a paired simulated cabin. It checks the six-minute
 * countdown, the actor frames sent meanwhile, and the return of the cabin's earlier actor bytes
 * when the test is left. open starts the test and waits until the cabin's actor bytes begin with
 * FRAME_START, which the tests take as the sign that test frames are being sent. The root test
 * drives the countdown dialog with volume-up key events. The last test checks that after the
 * activity is recreated, no frames keep running once the test ends.
 */
package at.ese.physiotherm.support.service;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import at.ese.physiotherm.support.App;
import at.ese.physiotherm.support.MainActivity;
import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.Screen;
import cabin.CabinController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The temperature test. */
@RunWith(RobolectricTestRunner.class)
public class TempTest {

    /** The first bytes of the fixed test frame. */
    private static final byte[] FRAME_START = {0x0C, (byte) 0xC8, 0, 0};

    /** Opens the temperature test and waits until the cabin gets the test frame. */
    public static void open(MainActivity main, CabinController cabin) {
        main.findViewById(R.id.button_temptest).performClick();
        Screen.idle();
        // Only the first four actor bytes are compared, so the rest of the frame may vary.
        Screen.waitFor(() -> Arrays.equals(FRAME_START, Arrays.copyOf(cabin.actor(), 4)));
    }

    @Test
    public void framesRunForSixMinutesThenTheSavedActorBytesAreRestored() {
        CabinController cabin = CabinController.pair();
        // The actor bytes are saved before connecting so the test can check that they are restored
        // after OK.
        byte[] saved = cabin.actor();
        MainActivity main = App.connect();
        open(main, cabin);
        assertEquals(100, cabin.state());
        assertTrue(Screen.dialogTexts().contains(main.getString(R.string.tempt_heat_up)));
        Screen.pass(60000);
        // One minute into the six, the remaining time shown starts with 04:5. The whole dialog
        // text serves as the failure message.
        assertTrue(Screen.dialogTexts(), Screen.dialogTexts().contains(main.getString(R.string.tempt_still) + "04:5"));
        Screen.pass(300000);
        assertTrue(Screen.dialogTexts().contains(main.getString(R.string.dialog_temps_ok)));
        // More than two SET ACTOR commands show that frames are resent throughout the run rather
        // than sent once.
        long frames = cabin.commands().stream().filter(c -> c.startsWith("SET ACTOR")).count();
        assertTrue(frames > 2);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TempTestFragment") == null);
        // OK closes the TempTestFragment, and the cabin gets back exactly the bytes saved before
        // the test.
        assertArrayEquals(saved, cabin.actor());
    }

    @Test
    public void inRootModeTheTwentyFirstKeyPressEndsTheTestAndRetryCountsDownAgain() {
        App.setRoot();
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        open(main, cabin);
        Dialog countdown = ShadowDialog.getLatestDialog();
        // Each of the first 20 volume-up presses leaves the test running. The 21st ends it at
        // once, without waiting for the countdown.
        for (int press = 1; press <= 21; press++) {
            assertFalse(Screen.dialogTexts().contains(main.getString(R.string.dialog_temps_ok)));
            countdown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            Screen.idle();
        }
        assertTrue(Screen.dialogTexts().contains(main.getString(R.string.dialog_temps_ok)));
        // The ended countdown shows no second finish dialog.
        Dialog finish = ShadowDialog.getLatestDialog();
        Screen.pass(360000);
        assertEquals(finish, ShadowDialog.getLatestDialog());

        ((AlertDialog) finish).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.pass(1000);
        // The negative button restarts the countdown: 1 s later it reads 05:5x, counting down from
        // a fresh six minutes.
        assertTrue(Screen.dialogTexts(), Screen.dialogTexts().contains(main.getString(R.string.tempt_still) + "05:5"));

        // From then on one key press ends the test; OK restores the saved bytes and leaves.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Screen.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TempTestFragment") == null);
    }

    @Test
    public void turningTheTabletEndsTheOldScreensCountdown() {
        CabinController cabin = CabinController.pair();
        MainActivity before = App.connect();
        open(before, cabin);
        // App.turn returns the recreated activity, while the old one's countdown was already
        // running.
        MainActivity main = App.turn(before);
        // 380 s is longer than the six-minute countdown, so the finish dialog must be showing.
        Screen.pass(380000);
        assertTrue(Screen.dialogTexts(), Screen.dialogTexts().contains(main.getString(R.string.dialog_temps_ok)));

        // OK ends the new screen's frames; the old screen's ended with it.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TempTestFragment") == null);
        App.grantPermission(main);
        int sent = cabin.commands().size();
        Screen.pass(5000);
        // No SET ACTOR command in the next 5 s shows that neither screen still sends frames.
        assertTrue(cabin.commands().subList(sent, cabin.commands().size()).stream().noneMatch(c -> c.startsWith("SET ACTOR")));
    }
}
