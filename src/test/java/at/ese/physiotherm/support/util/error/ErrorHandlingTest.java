package at.ese.physiotherm.support.util.error;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import at.ese.physiotherm.support.App;
import at.ese.physiotherm.support.MainActivity;
import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.Screen;
import at.ese.physiotherm.support.communication.LoadedDataObject;
import at.ese.physiotherm.support.service.ParametersTest;
import at.ese.physiotherm.support.service.TempTest;
import at.ese.physiotherm.support.start.StartActivity;
import cabin.CabinController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app-data error handling and a lost connection. */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlingTest {

    /** App data as the cabin sends it: KTY 2150, the given state, error word and place 1 and 2 flags. */
    private static LoadedDataObject appData(int state, int error, int place1, int place2) {
        ByteBuffer data = ByteBuffer.allocate(64);
        data.putShort(0, (short) 2150);
        data.putShort(23, (short) place1);
        data.putShort(25, (short) place2);
        data.putShort(44, (short) state);
        data.putShort(46, (short) error);
        return new LoadedDataObject(14, data.array());
    }

    private static String check(Context context, LoadedDataObject data, boolean stopRecovery) {
        int code = ErrorHandler.checkError(context, data, 2, ErrorAction.END, stopRecovery, true, null).getCode();
        Screen.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return code + " " + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /** Opens the start-up test and waits for the dialog holding the text. */
    private static MainActivity startUpTestShows(CabinController cabin, String text) {
        MainActivity main = App.connect();
        main.findViewById(R.id.button_startup).performClick();
        Screen.waitFor(() -> Screen.dialogTexts().contains(text));
        return main;
    }

    @Test
    public void generalErrorShowsItsTextAndCodeAndDropsThePendingRequests() {
        CabinController cabin = CabinController.pair();
        cabin.setError(0x18);
        Context context = RuntimeEnvironment.getApplication();
        startUpTestShows(cabin, context.getString(R.string.ERROR_STB) + "\n\n(Error Code: 24)");
        Screen.pass(5000);
        List<String> commands = cabin.commands();
        assertEquals("APPDATA", commands.get(commands.size() - 1));
        assertTrue(commands.toString(), !commands.contains("KEYS 200"));
    }

    @Test
    public void dialogTextFollowsTheCodeOrder() {
        CabinController.pair();
        MainActivity main = App.connect();
        String kty = Integer.toBinaryString(2150);
        assertTrue(check(main, appData(100, 0x30, 0, 0), false).startsWith("48 Heating circuit 0*" + kty + " failed."));
        assertTrue(check(main, appData(100, 0x1400, 0, 0), false).contains("ambient temperature error at place 0."));
        assertTrue(check(main, appData(100, 0x300, 0, 0), false).contains(main.getString(R.string.ERROR_SC_Sensor).replace("X", "0")));
        assertTrue(check(main, appData(100, 0x4000, 0, 0), false).contains(main.getString(R.string.info_cabine_error)));
        // Places in order, per place ATEMP, pair failure, regulation, sensor.
        assertTrue(check(main, appData(100, 0, 0, 0x0300), false).startsWith("512 Regulation error at place 2."));
        assertTrue(check(main, appData(100, 0, 0x0100, 0x1000), false).startsWith("256 SensoCare sensor error at place 1."));
        assertTrue(check(main, appData(91, 0, 0, 0), false).startsWith("91 " + main.getString(R.string.ERROR_EMERGENCY_SHUTDOWN)));
        Dialog last = ShadowDialog.getLatestDialog();
        assertEquals(0, ErrorHandler.checkError(main, appData(0, 0, 0, 0), 2, ErrorAction.END, false, true, null).getCode());
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void placeFlagsShowThePlaceError() {
        CabinController cabin = CabinController.pair();
        cabin.setPlaceFlags(2, 0x0500);
        startUpTestShows(cabin, "Sensor pairing failed at place 2.\n\n(Error Code: 1024)");
    }

    @Test
    public void cleaningModeDialogLeadsBackToTheStartScreen() {
        CabinController cabin = CabinController.pair();
        cabin.setState(90);
        MainActivity main = startUpTestShows(cabin,
                RuntimeEnvironment.getApplication().getString(R.string.info_cabine_in_cleaning_mode));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("StartUpTestFragment") == null);
    }

    @Test
    public void stopRecoveryOnACabinThatIsOffOffersARestart() {
        CabinController.pair();
        MainActivity main = App.connect();
        String shown = check(main, appData(0, 0, 0, 0), true);
        assertEquals("99 " + main.getString(R.string.info_about_restart), shown);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screen.exits(() -> {
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screen.idle();
        }));
        assertRestartScheduled(main);
    }

    private static void assertRestartScheduled(Context context) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(StartActivity.class.getName(), shadowOf(alarms.getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    /** Silences the cabin; after the reconnects the screen shows the failure and restarts the app. */
    private static void loseTheConnection(MainActivity main, CabinController cabin) {
        cabin.setSilent(true);
        Screen.waitFor(() -> {
            Screen.pass(1000);
            String toast = ShadowToast.getTextOfLatestToast();
            return toast != null && toast.startsWith(main.getString(R.string.info_connection_failure));
        });
        assertTrue(Screen.exits(() -> Screen.pass(1000)));
        assertRestartScheduled(main);
    }

    @Test
    public void lostConnectionIsRetriedTenTimesThenTheParametersScreenRestartsTheApp() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        ParametersTest.open(main);
        int connections = cabin.connections().size();
        cabin.setSilent(true);
        main.findViewById(R.id.button_save).performClick();
        for (int retry = 1; retry <= 10; retry++) {
            Screen.pass(8000);
            int attempts = connections + retry;
            Screen.waitFor(() -> cabin.connections().size() == attempts);
        }
        loseTheConnection(main, cabin);
        assertEquals(connections + 10, cabin.connections().size());
    }

    @Test
    public void lostConnectionDuringTheTemperatureTestRestartsTheApp() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        TempTest.open(main, cabin);
        cabin.setSilent(true);
        assertTrue(Screen.exits(() -> Screen.waitFor(() -> {
            Screen.pass(1000);
            // The restart is scheduled right before the exit, which the connection's own catch ends.
            return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() != null;
        })));
        assertRestartScheduled(main);
    }

    @Test
    public void lostConnectionDuringTheStartUpTestRestartsTheApp() {
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        main.findViewById(R.id.button_startup).performClick();
        Screen.waitFor(() -> cabin.commands().contains("GET SENSOR3"));
        loseTheConnection(main, cabin);
    }
}
