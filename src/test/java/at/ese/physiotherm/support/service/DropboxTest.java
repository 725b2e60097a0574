/*
 * Tests the download of cabin default records from a local DropboxServer into the app's
 * CabineDefaults folder. The download runs from the start screen while offline and from the
 * parameters screen while connected. serve writes records into the temporary folder the server
 * shares, and the start-screen helper first leaves an OLD.BIN in the target folder. Each test then
 * waits for the success or failure dialog before checking which files are present: a full success
 * replaces the folder's content, while a missing server or a failed listing leaves it as it was.
 */
package at.ese.physiotherm.support.service;

import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import at.ese.physiotherm.support.App;
import at.ese.physiotherm.support.MainActivity;
import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.Screen;
import at.ese.physiotherm.support.start.StartActivity;
import cabin.CabinController;
import dropbox.DropboxServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Downloading the cabin defaults from Dropbox. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private DropboxServer server;

    @After
    public void stopServer() {
        // The server is stopped after each test so that the next test can start its own; a test
        // that never calls serve leaves the field null.
        if (server != null) {
            server.stop();
        }
    }

    /** The app's CabineDefaults folder on external storage. */
    static File defaults() {
        // This folder lies under external storage, and ParametersTest reads the same one.
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/at.ese.physiotherm.support/CabineDefaults");
    }

    private static Set<String> names(File folder) {
        // A sorted set makes the comparison independent of the order in which the file system
        // lists names.
        return new TreeSet<>(Arrays.asList(folder.list()));
    }

    /** Serves 512-byte records whose maximum temperature is the given value, one file each. */
    private void serve(String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            byte[] record = CabinController.pair().params();
            // Each record is the cabin's parameter record with T_HIGH set to 4000 plus 100 per
            // position, so the first file holds 4000, shown as 40.0 °C.
            ByteBuffer.wrap(record).putInt(CabinController.PARAM_OFFSETS.get("T_HIGH"), 4000 + i * 100);
            Files.write(new File(served.getRoot(), names[i]).toPath(), record);
        }
        server = DropboxServer.start(served.getRoot());
    }

    /** Starts offline (the cabin does not answer) and downloads with the start screen's button. */
    private static StartActivity downloadFromTheStartScreen() throws IOException {
        defaults().mkdirs();
        // OLD.BIN is a 512-byte record, and only a full replacement removes it.
        Files.write(new File(defaults(), "OLD.BIN").toPath(), new byte[512]);
        // A silent cabin leaves the start screen offline, and the 3 s that pass let it give up
        // before the button is pressed.
        CabinController.pair().setSilent(true);
        StartActivity activity = App.startBehindGate();
        Screen.pass(3000);
        activity.findViewById(R.id.button_dropbox).performClick();
        // The button first raises a permission request, which is answered here as granted.
        App.grantPermission(activity);
        assertEquals(activity.getString(R.string.misc_offline),
                ((TextView) activity.findViewById(R.id.bluetooth_connection_status)).getText().toString());
        return activity;
    }

    @Test
    public void startScreenDownloadReplacesTheDefaultsWithTheServedFiles() throws Exception {
        serve("A.BIN", "B.BIN", "C.BIN");
        StartActivity activity = downloadFromTheStartScreen();
        Screen.waitFor(() -> Screen.dialogTexts().contains(activity.getString(R.string.misc_dl_ok)));
        // OLD.BIN is gone and exactly the served names remain, with the same bytes.
        assertEquals(Set.of("A.BIN", "B.BIN", "C.BIN"), names(defaults()));
        assertArrayEquals(Files.readAllBytes(new File(served.getRoot(), "C.BIN").toPath()),
                Files.readAllBytes(new File(defaults(), "C.BIN").toPath()));
    }

    @Test
    public void withoutTheServerTheDownloadFailsAndTheOldFilesStay() throws Exception {
        StartActivity activity = downloadFromTheStartScreen();
        Screen.waitFor(() -> Screen.dialogTexts().contains(activity.getString(R.string.misc_dl_fail)));
        // Without a server nothing is deleted.
        assertEquals(Set.of("OLD.BIN"), names(defaults()));
    }

    @Test
    public void aFailingListingKeepsTheLocalFiles() throws Exception {
        serve("A.BIN");
        server.setFailListing(true);
        StartActivity activity = downloadFromTheStartScreen();
        Screen.waitFor(() -> Screen.dialogTexts().contains(activity.getString(R.string.misc_dl_fail)));
        assertEquals(Set.of("OLD.BIN"), names(defaults()));
    }

    @Test
    public void anEntryThatCannotBeWrittenFailsWhileTheOthersArrive() throws Exception {
        serve("A.BIN", "LOCKED.BIN", "Z.BIN");
        // A folder of that name with content in it cannot be deleted or written as a file.
        new File(defaults(), "LOCKED.BIN").mkdirs();
        // The file inside keeps the folder from being deleted, so that entry cannot be written.
        Files.write(new File(defaults(), "LOCKED.BIN/KEEP").toPath(), new byte[1]);
        StartActivity activity = downloadFromTheStartScreen();
        Screen.waitFor(() -> Screen.dialogTexts().contains(activity.getString(R.string.misc_dl_fail)));
        // OLD.BIN is gone and the entry sorted after the locked one still arrives, so one failed
        // entry does not stop the rest, although the dialog reports failure.
        assertEquals(Set.of("A.BIN", "LOCKED.BIN", "Z.BIN"), names(defaults()));
        assertTrue(new File(defaults(), "Z.BIN").isFile());
    }

    @Test
    public void parametersScreenDownloadListsTheNewFilesToPick() throws Exception {
        serve("WARM.BIN", "COOL.BIN");
        CabinController cabin = CabinController.pair();
        MainActivity main = App.connect();
        ParametersTest.open(main);
        main.findViewById(R.id.button_dropbox).performClick();
        Screen.waitFor(() -> Screen.dialogTexts().contains(main.getString(R.string.misc_dl_ok)));
        Spinner spinner = (Spinner) main.findViewById(R.id.spinner_cabine_defaults);
        // Three items are expected: the nothing-selected entry and the two new files without their
        // .BIN.
        Screen.waitFor(() -> spinner.getCount() == 3);
        // The order of the two names is not fixed, so WARM is looked for at position 1 or 2.
        int warm = spinner.getItemAtPosition(1).equals("WARM") ? 1 : 2;
        spinner.setSelection(warm);
        // Picking WARM fills the form with its 4000, shown as 40.0 °C. The cabin keeps its 5500
        // because nothing has been saved.
        Screen.waitFor(() -> ParametersTest.info(main, "Maximum temperature").equals("40.0 °C"));
        assertEquals(5500, cabin.param("T_HIGH"));
    }
}
