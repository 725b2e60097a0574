/*
 * Drives the start-up test screen of a paired simulated cabin through Robolectric, covering both
 * places' sensor confirmation, heat-up and stop, and the rejection, duplicate-code and back paths.
 * Each test pairs a CabinController, optionally sets its parameters or sensor readings, and then
 * connects the app. The static helpers open, confirmPlace and startHeatUp carry the button order
 * the screen requires: OK for sensor 1, OK for sensor 2, heat-up, then the final OK. Assertions
 * then inspect the cabin's recorded commands, its state and the program loaded in each slot.
 */
package at.ese.physiotherm.support.service;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import at.ese.physiotherm.support.App;
import at.ese.physiotherm.support.MainActivity;
import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.Screen;
import cabin.CabinController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start-up test. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Reads the shown text of display slot 1 to 6. Slots are 1-based, so slot 1 maps to ids[0],
     * and a slot outside 1..6 throws ArrayIndexOutOfBoundsException. The text includes the unit,
     * e.g. "21.50 °C", or is "-" for an empty slot.
     */
    static String temperature(MainActivity main, int slot) {
        int[] ids = {R.id.textview_temperature_1, R.id.textview_temperature_2, R.id.textview_temperature_3,
                R.id.textview_temperature_4, R.id.textview_temperature_5, R.id.textview_temperature_6};
        return ((TextView) main.findViewById(ids[slot - 1])).getText().toString();
    }

    static Button button(MainActivity main, int id) {
        return (Button) main.findViewById(id);
    }

    /** Opens the start-up test from the service start screen and waits for the first readings. */
    static void open(MainActivity main) {
        main.findViewById(R.id.button_startup).performClick();
        Screen.idle();
        // Waits until slot 1 ends in °C and does not begin with ".00", so that later assertions
        // see the first readings rather than the earlier text.
        Screen.waitFor(() -> temperature(main, 1).endsWith("°C") && !temperature(main, 1).startsWith(".00"));
    }

    /** Confirms the sensors, heats up for 30 s and stops the program. */
    static void confirmPlace(MainActivity main, CabinController cabin, int slot, String program) {
        // slot is the cabin's 0-based program slot (0 for place 1, 1 for place 2), not a display
        // slot as in temperature. The isClickable checks pin the required order: OK 2 is enabled
        // only after OK 1, and heat-up only after OK 2.
        button(main, R.id.button_ok_nr_1).performClick();
        assertTrue(button(main, R.id.button_ok_nr_2).isClickable());
        assertFalse(button(main, R.id.button_heatup).isClickable());
        button(main, R.id.button_ok_nr_2).performClick();
        assertTrue(button(main, R.id.button_heatup).isClickable());
        button(main, R.id.button_heatup).performClick();
        Screen.waitFor(() -> program.equals(cabin.program(slot)));
        // The final OK must not be offered while the heat-up program runs.
        assertFalse(button(main, R.id.button_ok_nr_0).isClickable());
        Screen.pass(30000);
        // Offered once the first readings after the heat-up are checked.
        Screen.waitFor(() -> button(main, R.id.button_ok_nr_0).isClickable());
        button(main, R.id.button_ok_nr_0).performClick();
        // Clicking the final OK stops the program, and the wait ends when the cabin reports no
        // program in that slot.
        Screen.waitFor(() -> cabin.program(slot) == null);
    }

    /** Confirms the two sensors of place 1 and starts its heat-up. */
    static void startHeatUp(MainActivity main, CabinController cabin) {
        button(main, R.id.button_ok_nr_1).performClick();
        button(main, R.id.button_ok_nr_2).performClick();
        button(main, R.id.button_heatup).performClick();
        // Unlike confirmPlace, this checks no button states and returns as soon as program slot 0
        // holds any program, leaving the heat-up running.
        Screen.waitFor(() -> cabin.program(0) != null);
    }

    @Test
    public void bothPlacesAreConfirmedHeatedAndStopped() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        open(main);
        // Opening the test puts the cabin into service mode, shown by the KEYS 200 command, state
        // 100 and the service flag.
        assertTrue(cabin.commands().contains("KEYS 200"));
        assertEquals(100, cabin.state());
        assertTrue(cabin.isServiceMode());
        assertEquals("21.50 °C", temperature(main, 1));
        assertEquals("21.60 °C", temperature(main, 2));
        // With default settings the first two slots hold readings and the third shows "-".
        assertEquals("-", temperature(main, 3));

        confirmPlace(main, cabin, 0, "Prg\\88.prg");
        assertEquals(main.getString(R.string.text_user1_ok), ShadowToast.getTextOfLatestToast());
        // After place 1 the confirm button stays disabled, because place 2 is still to do.
        assertFalse(button(main, R.id.button_confirm_test).isClickable());

        // Place 2: its own sensors (codes 3 and 4) in the same slots.
        Screen.pass(1000);
        double first = Double.parseDouble(temperature(main, 1).replace(" °C", ""));
        double second = Double.parseDouble(temperature(main, 2).replace(" °C", ""));
        // The two slots must differ by 0.1 ± 0.06 degree, i.e. by between 0.04 and 0.16.
        assertEquals(0.1, second - first, 0.06);
        confirmPlace(main, cabin, 1, "Prg\\87.prg");
        assertEquals(main.getString(R.string.text_user2_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(button(main, R.id.button_confirm_test).isClickable());

        // Confirming the whole test sends STARTPRG 3,xxx and removes the StartUpTestFragment.
        button(main, R.id.button_confirm_test).performClick();
        Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("StartUpTestFragment") == null);
        assertTrue(cabin.commands().contains("STARTPRG 3,xxx"));
    }

    @Test
    public void sensorsShowInCodeOrderAndPlaceTwoReadsItsOwnSlots() {
        CabinController cabin = CabinController.pair();
        // With this HTF1_LSB value the first two slots show the default readings in swapped order
        // (21.60 in slot 1). Sensors 2 and 3 are set to 30.0 and 30.5 so that place 2's readings
        // can be recognised.
        cabin.setParam("HTF1_LSB", 0x0102);
        cabin.setSensor(2, 30.0);
        cabin.setSensor(3, 30.5);
        MainActivity main = App.connect();
        open(main);
        assertEquals("21.60 °C", temperature(main, 1));
        assertEquals("21.50 °C", temperature(main, 2));
        confirmPlace(main, cabin, 0, "Prg\\88.prg");
        Screen.pass(1000);
        // After place 1 both slots show 30.x, so place 2 reads sensors 2 and 3 in the same display
        // slots. The message argument prints the actual text on failure.
        assertTrue(temperature(main, 1), temperature(main, 1).startsWith("30."));
        assertTrue(temperature(main, 2), temperature(main, 2).startsWith("30."));
    }

    @Test
    public void readingsOffByMoreThanOneDegreeOrAbove90AreRejected() {
        CabinController cabin = CabinController.pair();
        // A reading of 23.0 is more than one degree from either default reading (21.50 or 21.60),
        // so OK 2 raises the threshold dialog whose text ends in 1.
        cabin.setSensor(1, 23.0);
        MainActivity main = App.connect();
        open(main);
        button(main, R.id.button_ok_nr_1).performClick();
        button(main, R.id.button_ok_nr_2).performClick();
        Screen.idle();
        assertTrue(Screen.dialogTexts().contains(main.getString(R.string.text_threshold) + "1"));
        assertFalse(button(main, R.id.button_heatup).isClickable());
        // Retry starts the place again.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        assertTrue(button(main, R.id.button_ok_nr_1).isClickable());
        // After Retry, place 1 starts over with only OK 1 enabled.
        assertFalse(button(main, R.id.button_ok_nr_2).isClickable());

        // A reading of 95.0 is above the 90 limit, so pressing OK 1 alone raises the
        // max-temperature dialog.
        cabin.setSensor(0, 95.0);
        Screen.waitFor(() -> temperature(main, 1).startsWith("95"));
        button(main, R.id.button_ok_nr_1).performClick();
        Screen.idle();
        assertTrue(Screen.dialogTexts().contains(main.getString(R.string.text_max_temp) + "90"));
        // Cancel leaves the test.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("StartUpTestFragment") == null);
    }

    @Test
    public void withoutPlaceTwoTheTestEndsAfterPlaceOne() {
        CabinController cabin = CabinController.pair();
        cabin.setParam("PG_AWP2", 0);
        MainActivity main = App.connect();
        open(main);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.linearlayout_user_2).getVisibility());
        confirmPlace(main, cabin, 0, "Prg\\88.prg");
        assertEquals(main.getString(R.string.text_user1_ok_only), ShadowToast.getTextOfLatestToast());
        assertTrue(button(main, R.id.button_confirm_test).isClickable());
    }

    @Test
    public void twoSensorsWithOneCodeShowTheDuplicateDialog() {
        CabinController cabin = CabinController.pair();
        cabin.setParam("HTF1_LSB", 0x0101);
        MainActivity main = App.connect();
        main.findViewById(R.id.button_startup).performClick();
        Screen.waitFor(() -> Screen.dialogTexts().contains(main.getString(R.string.error_doubles)));
    }

    @Test
    public void backDuringTheTestStopsTheProgramsReadsTheParametersAndLeaves() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        open(main);
        startHeatUp(main, cabin);
        Screen.pass(1000);
        // Taking the command count here keeps commands sent before the back press out of the later
        // check.
        int sent = cabin.commands().size();
        // Back during the heat-up wait, allowed as a reading still on its way allows it: the wait
        // ends with the test.
        main.setLoading(true);
        main.onBackPressed();
        Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("StartUpTestFragment") == null);
        List<String> after = cabin.commands().subList(sent, cabin.commands().size());
        // Leaving sends STARTPRG 0,xxx, STARTPRG 3,xxx and FILE READ 0 in any order, and then
        // clears program slot 0.
        assertTrue(after.toString(), after.containsAll(List.of("STARTPRG 0,xxx", "STARTPRG 3,xxx", "FILE READ 0")));
        assertNull(cabin.program(0));
        int left = cabin.commands().size();
        // Another 30 s without a GET SENSOR command shows that polling for readings stopped when
        // the screen closed.
        Screen.pass(30000);
        assertTrue(cabin.commands().subList(left, cabin.commands().size()).stream().noneMatch(c -> c.startsWith("GET SENSOR")));
    }

    @Test
    public void readingsAbove90AfterTheHeatUpAreRejected() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        open(main);
        startHeatUp(main, cabin);
        // The 95-degree reading is set while the heat-up runs. After the 30 s heat-up the check
        // rejects it and OK 0 stays disabled.
        cabin.setSensor(0, 95.0);
        Screen.pass(30000);
        Screen.waitFor(() -> Screen.dialogTexts().contains(main.getString(R.string.text_max_temp) + "90"));
        assertFalse(button(main, R.id.button_ok_nr_0).isClickable());
    }
}
