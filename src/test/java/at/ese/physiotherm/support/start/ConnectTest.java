/*
 * Drives StartActivity, reached through App.startBehindGate, against simulated paired cabins and
 * checks how the connection is made. A single cabin connects at once and hands over to
 * MainActivity, and several cabins go through a chooser dialog. A cabin that never answers ends in
 * the failure text after repeated attempts, and Retry then connects again.
 */
package at.ese.physiotherm.support.start;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connecting to the cabin from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private static String status(StartActivity activity) {
        return ((TextView) activity.findViewById(R.id.bluetooth_connection_status)).getText().toString();
    }

    @Test
    public void oneCabinConnectsAtOnceAndOpensMainActivity() {
        CabinController cabin = CabinController.pair();
        StartActivity activity = App.startBehindGate();
        Screen.waitFor(() -> status(activity).equals(activity.getString(R.string.txt_sucessful)));
        // The first command sent to the cabin is APPDATA.
        assertEquals("APPDATA", cabin.commands().get(0));
        // After a further 200 ms, MainActivity has been started and StartActivity is finishing.
        Screen.pass(200);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void severalCabinsOpenTheChooserAndTheChosenOneConnects() {
        CabinController cabin = CabinController.pair("PHYSIOcontrol A", "PHYSIOcontrol B", "Headset", null);
        StartActivity activity = App.startBehindGate();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.getListView();
        // Of the four paired names, only the two PHYSIOcontrol entries are listed.
        assertEquals(2, list.getAdapter().getCount());
        // b is the list index of "PHYSIOcontrol B" in whatever order the adapter gives, so the
        // click always picks B.
        int b = list.getAdapter().getItem(0).toString().equals("PHYSIOcontrol B") ? 0 : 1;
        list.performItemClick(list.getChildAt(b), b, b);
        chooser.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.waitFor(() -> status(activity).equals(activity.getString(R.string.txt_sucessful)));
        // Only B was connected to.
        assertEquals("[PHYSIOcontrol B]", cabin.connections().toString());
    }

    @Test
    public void silentCabinEndsInConnectionFailureThenRetryConnects() {
        CabinController cabin = CabinController.pair();
        cabin.setSilent(true);
        StartActivity activity = App.startBehindGate();
        // At this point the first attempt has sent one command.
        Screen.waitFor(() -> cabin.commands().size() == 1);
        // 10 retries of 8 s each, then the failure text with Retry and Dropbox.
        for (int retry = 0; retry <= 10; retry++) {
            Screen.pass(8000);
            // After pass retry+1 the cabin should have retry+2 commands, e.g. 2 after the first
            // pass. The eleventh pass (retry 10) expects no new command, leaving 11: the first
            // attempt plus 10 retries.
            int sent = retry + 2;
            if (retry < 10) {
                Screen.waitFor(() -> cabin.commands().size() >= sent);
            }
        }
        Screen.waitFor(() -> status(activity).equals(activity.getString(R.string.info_connection_failure)));
        assertEquals(11, cabin.commands().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_retry).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_dropbox).getVisibility());

        // Retry connects again to the cabin, answering now.
        cabin.setSilent(false);
        activity.findViewById(R.id.button_retry).performClick();
        // Retry hides its button at once, before the new connection completes.
        assertEquals(View.GONE, activity.findViewById(R.id.button_retry).getVisibility());
        Screen.waitFor(() -> status(activity).equals(activity.getString(R.string.txt_sucessful)));
    }
}
