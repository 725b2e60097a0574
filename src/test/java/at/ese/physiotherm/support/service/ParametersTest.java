/*
 * Drives the cabin parameters screen, TechnicalSupportFragment, against the CabinController. The
 * tests cover opening the screen, the scaled display of each row, validation, saving, loading
 * defaults, leaving with unsaved edits and turning the tablet. Rows are reached by their display
 * name: header finds a row's title in the list, and field and choose reach that row's input and
 * option button through ids offset from the header's id by 4 and by 5. Saving is checked on the
 * cabin side through its command log and parameter values, and on the screen through the toast and
 * hasAlreadySaved.
 */
package at.ese.physiotherm.support.service;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cabin parameters screen. */
@RunWith(RobolectricTestRunner.class)
public class ParametersTest {

    /** Opens the parameters screen from the service start screen and waits until it shows the values. */
    public static TechnicalSupportFragment open(MainActivity main) {
        // The button on the service start screen opens the fragment under the tag
        // "TechnicalSupportFragment".
        main.findViewById(R.id.button_cabin_properties).performClick();
        Screen.idle();
        TechnicalSupportFragment fragment = (TechnicalSupportFragment) main.getSupportFragmentManager()
                .findFragmentByTag("TechnicalSupportFragment");
        // A row shows "-" until the cabin's record has been read, so the wait ends once values are
        // on screen.
        Screen.waitFor(() -> !info(main, "Maximum temperature").equals("-"));
        return fragment;
    }

    /** The header row of the parameter with the given display name. */
    static ViewGroup header(MainActivity main, String name) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains the name, ignoring case, so the loop
        // keeps only the exact match. Otherwise "Maximum temperature" would also find "Maximum
        // temperature hysteresis".
        main.findViewById(R.id.testtest).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(name)) {
                // The title sits one container down inside the header row, hence the two steps up.
                return (ViewGroup) view.getParent().getParent();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The value line under a parameter's name. */
    static String info(MainActivity main, String name) {
        // The header's first child holds the title at position 0 and the value line at position 1.
        return ((TextView) ((ViewGroup) header(main, name).getChildAt(0)).getChildAt(1)).getText().toString();
    }

    @Test
    public void cabinOffGoesToServiceModeAndShowsEveryRowScaled() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        open(main);
        List<String> commands = cabin.commands();
        // Reaching the screen with the cabin off puts it in service mode and reads the record.
        // FILE READ 1c0 is the last 64-byte page of 512 bytes, since 0x1c0 = 448.
        assertTrue(commands.toString(), commands.containsAll(List.of("SERVICE 1", "DELETE PARAM.BIN", "COPYPARAM", "FILE READ 1c0")));
        assertTrue(cabin.isServiceMode());
        // Values are scaled from the record: T_HIGH 5500 shows as 55.0 °C.
        assertEquals("55.0 °C", info(main, "Maximum temperature"));
        assertEquals("3000 ms", info(main, "Switch-off delay"));
        // The trailing spaces belong to the value line and differ by row kind, so each text is
        // compared exactly.
        assertEquals("0.85  ", info(main, "Calibration efficiency"));
        assertEquals("1.0  ", info(main, "Light scale red"));
        assertEquals("0x00ff8000 ", info(main, "Colour 1"));
        assertEquals("0b00001100 ", info(main, "Heaters place 2"));
        assertEquals("Mode 2", info(main, "Dimmer"));
        assertEquals("EN", info(main, "Language"));
        assertEquals("Green", info(main, "Remote colour"));
        assertEquals("0b110", info(main, "Emergency call"));
        assertEquals("-6  ", info(main, "Bluetooth power"));

        // Each row's body starts collapsed and its header toggles it and the chevron.
        ViewGroup row = header(main, "Maximum temperature");
        // A row's body is found by the header's id plus 3, inside the second child of the row's
        // parent.
        View body = ((ViewGroup) row.getParent()).getChildAt(1).findViewById(row.getId() + 3);
        ImageView chevron = (ImageView) row.getChildAt(1);
        assertEquals(View.GONE, body.getVisibility());
        row.performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        // Opening the body switches the chevron to its upward image.
        assertEquals(R.drawable.ic_chevron_up_orange_18dp, shadowOf(chevron.getDrawable()).getCreatedFromResId());
        row.performClick();
        assertEquals(View.GONE, body.getVisibility());

        // The top header shows and hides the whole list and the second save button.
        View list = main.findViewById(R.id.testtest);
        assertEquals(View.GONE, list.getVisibility());
        main.findViewById(R.id.layout_klappe).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_save2).getVisibility());
        // Letting 50 ms pass lays out the opened list, so a drawn row has a height.
        Screen.pass(50);
        assertTrue("row drawn", header(main, "Maximum temperature").getHeight() > 0);
        main.findViewById(R.id.layout_klappe).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.button_save2).getVisibility());
    }

    static EditText field(MainActivity main, String name) {
        // The input field's id is the header's id plus 4.
        return (EditText) main.findViewById(header(main, name).getId() + 4);
    }

    /** Picks an option of a select row's dialog (toggles options of a check row's) and confirms. */
    static void choose(MainActivity main, String name, int... options) {
        // The option button's id is the header's id plus 5, and clicking it opens the choice
        // dialog.
        main.findViewById(header(main, name).getId() + 5).performClick();
        Screen.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int option : options) {
            // A list click selects an option in a single-choice list and toggles one in a
            // multi-choice list.
            dialog.getListView().performItemClick(null, option, option);
        }
        // The negative button confirms the choice in this dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.idle();
    }

    @Test
    public void invalidFieldsAreListedAndNothingIsSent() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        TechnicalSupportFragment fragment = open(main);
        // 70 is above the limit of 60.0, the empty field and "-" are not numbers, and 0 is below 1
        // s.
        field(main, "Maximum temperature").setText("70");
        field(main, "Switch-off delay").setText("");
        field(main, "Menu timeout").setText("0");
        field(main, "Calibration efficiency").setText("-");
        int sent = cabin.commands().size();
        main.findViewById(R.id.button_save).performClick();
        Screen.pass(500);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.contains("Maximum temperature\nValid values: 30.0 - 60.0 °C"));
        assertTrue(toast, toast.contains("Switch-off delay\nValid values: 1000 - 5000 ms"));
        assertTrue(toast, toast.contains("Menu timeout\nValid values: 1 - 30 s"));
        assertTrue(toast, toast.contains("Calibration efficiency\nValid values"));
        // An untouched valid row with a similar name stays out of the message, so only the failing
        // rows are reported.
        assertFalse(toast, toast.contains("Maximum temperature hysteresis"));
        // Nothing goes to the cabin, and the save flag stays false.
        assertEquals(sent, cabin.commands().size());
        assertFalse(fragment.hasAlreadySaved);
    }

    @Test
    public void validSaveWritesFlashesAndReadsBack() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        TechnicalSupportFragment fragment = open(main);
        field(main, "Maximum temperature").setText("50.5");
        // Option 1 of the dialog is Mode 1.
        choose(main, "Dimmer", 1);
        assertEquals("Mode 1", info(main, "Dimmer"));
        assertFalse(fragment.hasAlreadySaved);

        int sent = cabin.commands().size();
        main.findViewById(R.id.button_save2).performClick();
        Screen.waitFor(() -> main.getString(R.string.txt_saved).equals(ShadowToast.getTextOfLatestToast()));
        List<String> commands = cabin.commands().subList(sent, cabin.commands().size());
        List<String> writes = new ArrayList<>();
        int lastWrite = 0;
        for (int i = 0; i < commands.size(); i++) {
            String command = commands.get(i);
            if (command.startsWith("FILE WRITE")) {
                // Each write is reduced to its offset plus the length of the hex payload after its
                // last space.
                writes.add(command.substring(0, command.lastIndexOf(' ')) + " " + (command.length() - command.lastIndexOf(' ') - 1));
                lastWrite = i;
            }
        }
        // Eight writes of 128 hex characters, 64 bytes each, at offsets 0 to 1c0 cover the
        // 512-byte record.
        assertEquals("[FILE WRITE 0 128, FILE WRITE 40 128, FILE WRITE 80 128, FILE WRITE c0 128, FILE WRITE 100 128,"
                + " FILE WRITE 140 128, FILE WRITE 180 128, FILE WRITE 1c0 128]", writes.toString());
        // FLASHPARAM must follow directly after the last write.
        assertEquals("FLASHPARAM", commands.get(lastWrite + 1));
        // 50.5 °C goes out in hundredths as 5050, and MAGIC keeps its value although no row edits
        // it.
        assertEquals(5050, cabin.param("T_HIGH"));
        assertEquals(1, cabin.param("Dimmer"));
        assertEquals(0x5AA5, cabin.param("MAGIC"));
        assertEquals("50.5 °C", info(main, "Maximum temperature"));
        assertTrue(fragment.hasAlreadySaved);
    }

    @Test
    public void saveWithoutEditsKeepsEveryUnitKindUnchanged() {
        CabinController cabin = CabinController.pair();
        // A colour with its top bit set, and a temperature whose hundredths are inexact in binary.
        cabin.setParam("FARBE1", 0xFF008000);
        cabin.setParam("T_HIGH", 3205);
        MainActivity main = App.connect();
        open(main);
        // The colour with its top bit set is shown as unsigned hex, not as a negative number.
        assertEquals("0xff008000 ", info(main, "Colour 1"));
        byte[] before = cabin.params();
        // The cabin's value changes after the form has loaded, so matching bytes show that the
        // save wrote the form's 3205 and did not keep the cabin's 3000.
        cabin.setParam("T_HIGH", 3000);
        main.findViewById(R.id.button_save).performClick();
        Screen.waitFor(() -> main.getString(R.string.txt_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(before, cabin.params());
    }

    @Test
    public void clearedStandbyBitsSwitchServiceModeOnBeforeTheNextSave() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        open(main);
        assertEquals("0b100", info(main, "Standby"));
        // Checking bit 0 and unchecking bit 2 in the check dialog gives 0b1.
        choose(main, "Standby", 0, 2);
        assertEquals("0b1", info(main, "Standby"));

        main.findViewById(R.id.button_save).performClick();
        Screen.waitFor(() -> main.getString(R.string.txt_saved).equals(ShadowToast.getTextOfLatestToast()));
        // The saved standby value is 1.
        assertEquals(1, cabin.param("STANDBY"));
        int sent = cabin.commands().size();
        main.findViewById(R.id.button_save).performClick();
        Screen.waitFor(() -> cabin.commands().size() > sent + 1);
        // The second save starts with SERVICE 1 before it goes to PARAM.BIN.
        assertEquals("[SERVICE 1, CD 0\\PARAM.BIN]", cabin.commands().subList(sent, sent + 2).toString());
    }

    @Test
    public void defaultsFromTheFolderLoadIntoTheFormAndSave() throws Exception {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        File folder = DropboxTest.defaults();
        folder.mkdirs();
        byte[] record = cabin.params();
        // WARM differs from the cabin only in T_HIGH 4200, and COOL equals the cabin's record.
        ByteBuffer.wrap(record).putInt(CabinController.PARAM_OFFSETS.get("T_HIGH"), 4200);
        Files.write(new File(folder, "WARM.BIN").toPath(), record);
        Files.write(new File(folder, "COOL.BIN").toPath(), cabin.params());
        TechnicalSupportFragment fragment = open(main);
        Spinner spinner = (Spinner) main.findViewById(R.id.spinner_cabine_defaults);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        // The first spinner entry is the nothing-selected text; the file names follow in any
        // order.
        assertEquals(main.getString(R.string.name_nothing_selected), items.get(0));
        assertEquals(Set.of("WARM", "COOL"), new HashSet<>(items.subList(1, items.size())));

        spinner.setSelection(items.indexOf("WARM"));
        Screen.waitFor(() -> info(main, "Maximum temperature").equals("42.0 °C"));
        // Picking a file fills the form without saving it.
        assertFalse(fragment.hasAlreadySaved);
        main.findViewById(R.id.button_save).performClick();
        // Saving writes the loaded 4200 to the cabin.
        Screen.waitFor(() -> cabin.param("T_HIGH") == 4200);

        // The first entry again reloads from the cabin.
        cabin.setParam("T_HIGH", 5900);
        spinner.setSelection(0);
        Screen.waitFor(() -> info(main, "Maximum temperature").equals("59.0 °C"));
    }

    @Test
    public void backAfterAnEditAsksFirstAndAfterASaveLeavesAtOnce() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        open(main);
        field(main, "Maximum temperature").setText("45");
        main.onBackPressed();
        Screen.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screen.dialogTexts().contains(main.getString(R.string.text_back_alert)));
        // The negative button keeps the screen open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TechnicalSupportFragment"));

        main.onBackPressed();
        Screen.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("TechnicalSupportFragment"));
        assertNotNull(main.findViewById(R.id.version_txt));
        // Back on the start screen, the permission request is answered again before the screen is
        // reopened.
        App.grantPermission(main);

        open(main);
        field(main, "Maximum temperature").setText("45");
        main.findViewById(R.id.button_save).performClick();
        Screen.waitFor(() -> cabin.param("T_HIGH") == 4500 && main.getString(R.string.txt_saved).equals(ShadowToast.getTextOfLatestToast()));
        Dialog before = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        Screen.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("TechnicalSupportFragment"));
        // After a save, back leaves without a new dialog: the latest dialog is still the one from
        // before.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void turningTheTabletWhileTheCabinTurnsOffLoadsTheValuesOnce() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        // With the cabin at state 100, opening the screen first turns it off, and the wait below
        // ends once its state reaches 0.
        cabin.setState(100);
        main.findViewById(R.id.button_cabin_properties).performClick();
        Screen.waitFor(() -> cabin.state() == 0);
        App.turn(main);
        // The old screen's four-second wait, in real time, ends with it; the new screen loads once
        // the connection, closed with the old activity, is made again.
        long end = System.currentTimeMillis() + 6000;
        Screen.waitFor(() -> System.currentTimeMillis() > end);
        Screen.pass(20000);
        // A single COPYPARAM shows that the value load ran once across the old and the new screen.
        assertEquals(cabin.commands().toString(), 1, cabin.commands().stream().filter("COPYPARAM"::equals).count());
    }

    @Test
    public void runningCabinIsTurnedOffFirst() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        cabin.setState(100);
        open(main);
        List<String> commands = cabin.commands();
        int off = commands.indexOf("KEYS CMD 1");
        // KEYS CMD 1 must come before SERVICE 1, and off > 0 also rules out its absence, where
        // indexOf gives -1.
        assertTrue(commands.toString(), off > 0 && commands.indexOf("SERVICE 1") > off);
        // The cabin ends in state 0.
        assertEquals(0, cabin.state());
    }
}
