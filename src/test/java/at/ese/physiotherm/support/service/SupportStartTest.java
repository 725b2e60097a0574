/*
 * Checks the service start screen against a paired simulated cabin: the version line, the defaults
 * folder, opening the parameters screen, the root-only debug dump and powering the cabin down.
 * Each test pairs the cabin before App.connect, and where root mode is wanted App.setRoot comes
 * before both. Power-down is checked against both an answering cabin and a silent one.
 */
package at.ese.physiotherm.support.service;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import at.ese.physiotherm.support.App;
import at.ese.physiotherm.support.MainActivity;
import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.Screen;
import at.ese.physiotherm.support.communication.BluetoothEncoder;
import cabin.CabinController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The service start screen. */
@RunWith(RobolectricTestRunner.class)
public class SupportStartTest {

    private static String version(MainActivity main) {
        return ((TextView) main.findViewById(R.id.version_txt)).getText().toString();
    }

    @Test
    public void showsVersionsAndMakesTheDefaultsFolderAndOpensTheParameters() {
        // App.connect grants the storage permission that the screen asks for.
        CabinController.pair();
        MainActivity main = App.connect();
        // Without root the version line holds only the two versions, and the debug button is GONE.
        Screen.waitFor(() -> version(main).equals("v 1.0 | v 0.26"));
        assertEquals(View.GONE, main.findViewById(R.id.button_debug).getVisibility());

        assertTrue(DropboxTest.defaults().isDirectory());

        main.findViewById(R.id.button_cabin_properties).performClick();
        Screen.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TechnicalSupportFragment"));
    }

    @Test
    public void rootDebugButtonShowsTheActorBytes() {
        App.setRoot();
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        // In root mode the version line starts with "root = ON".
        Screen.waitFor(() -> version(main).startsWith("root = ON | v 1.0"));
        main.findViewById(R.id.button_debug).performClick();
        // The dialog must show the cabin's actor bytes in the hex form produced by
        // BluetoothEncoder.byteArrayToHex.
        String actor = BluetoothEncoder.byteArrayToHex(cabin.actor());
        Screen.waitFor(() -> Screen.dialogTexts().contains(actor));
    }

    @Test
    public void turnOffPowersDownLeavesServiceModeAndEndsTheApp() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        // State 100 is set first, so the drop to 0 shows that the power-down took effect.
        cabin.setState(100);
        main.findViewById(R.id.button_cabin_turn_off).performClick();
        Screen.waitFor(() -> Screen.dialogTexts().contains(main.getString(R.string.misc_cabin_off)));
        assertEquals(0, cabin.state());
        assertFalse(cabin.isServiceMode());
        int last = cabin.commands().size();
        // The last two commands sent must be KEYS CMD 1 and then SERVICE 0, in that order.
        assertEquals("[KEYS CMD 1, SERVICE 0]", cabin.commands().subList(last - 2, last).toString());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing OK on the power-off notice must make Screen.exits report true.
        assertTrue(Screen.exits(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screen.idle();
        }));
    }

    @Test
    public void failedPowerOffShowsTheErrorDialog() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        Screen.waitFor(() -> version(main).endsWith("v 0.26"));
        cabin.setSilent(true);
        main.findViewById(R.id.button_cabin_turn_off).performClick();
        // Eleven passes of 8 s each (88 s of simulated time) give the attempts to the silent cabin
        // time to run out before the failure dialog is expected.
        for (int retry = 0; retry <= 10; retry++) {
            Screen.pass(8000);
        }
        Screen.waitFor(() -> Screen.dialogTexts().contains(main.getString(R.string.misc_cabin_fail)));
    }
}
