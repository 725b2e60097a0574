/*
 * Drives BluetoothUtil's requests against the CabinController over the connection App.connect
 * makes, and checks the command text the cabin receives and the replies the listener gets. Every
 * reply goes into the replies list in arrival order, and any error fails the test. Each test
 * therefore waits on the list's size, or on its last entry marking the end of a chain. Command
 * lists are compared from a size taken just before the calls, which leaves out the traffic of
 * connecting.
 */
package at.ese.physiotherm.support.communication;

import at.ese.physiotherm.support.App;
import at.ese.physiotherm.support.Screen;
import cabin.CabinController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** BluetoothUtil's calls through the cabin stand-in, on the connection StartFragment makes. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private CabinController cabin;
    private final List<LoadedDataObject> replies = new ArrayList<>();
    private final ResponseListener listener = new ResponseListener() {
        @Override
        public void onSuccess(LoadedDataObject data) {
            replies.add(data);
        }

        @Override
        public void onError(LoadingErrorWrapper errorWrapper) {
            // An error reply fails the test at once, with the message the app produced.
            throw new AssertionError(errorWrapper.getErrorMessage());
        }
    };

    @Before
    public void connect() {
        // Pairing comes before App.connect, so the connection is made to this cabin.
        cabin = CabinController.pair();
        App.connect();
        // Waiting for GET FW, and then for a further 500 ms, lets the start-up exchange finish, so
        // the tests count from a quiet connection.
        Screen.waitFor(() -> cabin.commands().contains("GET FW"));
        Screen.pass(500);
    }

    private static byte[] bytes(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // The step of 31 makes each byte differ from its neighbour, so a chunk that is
            // misplaced or cut short changes the compared file.
            data[i] = (byte) (i * 31 + 7);
        }
        return data;
    }

    private List<String> sentSince(int from) {
        return cabin.commands().subList(from, cabin.commands().size());
    }

    @Test
    public void programWrittenInChunksIsReadBackWholeInPages() {
        byte[] program = bytes(150);
        int from = cabin.commands().size();
        BluetoothUtil.getInstance().saveUserProgram(listener, 2, "Relax", program);
        Screen.waitFor(() -> replies.size() == 4);
        List<String> writes = new ArrayList<>();
        for (String command : sentSince(from)) {
            // Only the offset of each FILE WRITE is kept: the text after "FILE WRITE " is cut at
            // the next space, which drops the hex payload.
            writes.add(command.startsWith("FILE WRITE") ? command.substring(0, command.indexOf(' ', 11)) : command);
        }
        // 150 bytes go out in 64-byte chunks at hex offsets 0, 40 and 80: 64 + 64 + 22 bytes.
        assertEquals("[CD 0\\UserPrograms\\, CREATE 2_Relax.prg, CD 0\\UserPrograms\\2_Relax.prg,"
                + " FILE WRITE 0, FILE WRITE 40, FILE WRITE 80]", writes.toString());
        assertArrayEquals(program, cabin.file("0\\UserPrograms\\2_Relax.prg"));

        BluetoothUtil.getInstance().loadUserProgram(listener, 2, "Relax");
        Screen.waitFor(() -> replies.size() == 6);
        // The sixth reply, tagged 4, carries the whole file in one byte array, although it was
        // read page by page, as the read at 80 shows.
        assertEquals(4, replies.get(5).getTag());
        assertArrayEquals(program, (byte[]) replies.get(5).getData());
        assertTrue(cabin.commands().contains("FILE READ 80"));

        BluetoothUtil.getInstance().removeUserProgram(listener, 2, "Relax");
        Screen.waitFor(() -> replies.size() == 8);
        assertNull(cabin.file("0\\UserPrograms\\2_Relax.prg"));

        // A write may start past the first chunk.
        String hex = BluetoothEncoder.byteArrayToHex(program);
        // The last argument counts hex characters: 256 of them are 128 bytes, so the write starts
        // at offset 0x80 and carries only the hex that follows.
        assertEquals("FILE WRITE 80 " + hex.substring(256) + "\n",
                new BluetoothCommandWrite(0, 5000L, listener, false, false, false, true, hex, 256).getCommand());
    }

    @Test
    public void listingAndLogAreAnsweredEntryByEntryUntilTheLastOfTheChain() {
        cabin.putFile("0\\Profiles\\1_Anna", bytes(10));
        cabin.putFile("0\\Profiles\\2_Ben", bytes(20));
        BluetoothUtil.getInstance().loadAllProfileHeader(listener);
        // Listings answer as a chain, so the wait ends on the reply flagged as the last of it.
        Screen.waitFor(() -> !replies.isEmpty() && replies.get(replies.size() - 1).isLastChainObject());
        // The folder change answers first, then one entry per NEXT, then the end of the chain.
        assertEquals(4, replies.size());
        // Each entry arrives as raw text with a prefix and the full path, and
        // deserializeDirectoryName cuts it down to the file name.
        assertEquals("a,0,0\\Profiles\\1_Anna", replies.get(1).getData());
        assertEquals("1_Anna", BluetoothDeserializer.deserializeDirectoryName(replies.get(1).getData().toString()));
        assertEquals("2_Ben", BluetoothDeserializer.deserializeDirectoryName(replies.get(2).getData().toString()));
        assertTrue(replies.get(3).isEndObject());

        replies.clear();
        byte[] log = bytes(80);
        cabin.putFile("0\\LogFiles\\1_7_0101.log", log);
        BluetoothUtil.getInstance().readLogFileEntry(listener, "1_7_0101");
        Screen.waitFor(() -> !replies.isEmpty() && replies.get(replies.size() - 1).isLastChainObject());
        assertEquals(5, replies.size());
        // Of the five replies, the fourth carries bytes 64 to 80 of the 80-byte log, which are its
        // last 16 bytes.
        assertArrayEquals(java.util.Arrays.copyOfRange(log, 64, 80), (byte[]) replies.get(3).getData());
    }

    @Test
    public void commandsArriveInTheOrderQueuedAndCancelDropsTheRest() {
        int from = cabin.commands().size();
        BluetoothUtil.getInstance().turnOnServiceMode(listener);
        BluetoothUtil.getInstance().powerOnModule(listener);
        BluetoothUtil.getInstance().turnOnOffAdditionalHeatElement(listener);
        BluetoothUtil.getInstance().setAudioVolume(listener, 12);
        Screen.waitFor(() -> replies.size() == 4);
        // The cabin receives one command per call, in the order queued, and the volume 12 goes out
        // as hex c.
        assertEquals("[SERVICE 1, KEYS 200, KEYS 4, SETVOL c]", sentSince(from).toString());
        assertTrue(cabin.isExtraHeaterOn());

        from = cabin.commands().size();
        BluetoothUtil.getInstance().powerOffModule(listener);
        BluetoothUtil.getInstance().stopAllUserprograms(listener);
        // Cancelling drops the stopAllUserprograms request that is still queued, while KEYS CMD 1
        // has already been sent.
        BluetoothUtil.getInstance().cancelPendingRequests();
        // The reply to the command already sent is dropped too.
        Screen.pass(500);
        // A count still at 4 shows that the reply to KEYS CMD 1 was dropped as well.
        assertEquals(4, replies.size());
        BluetoothUtil.getInstance().getFirmwareVersion(listener);
        Screen.waitFor(() -> replies.size() == 5);
        assertEquals("[KEYS CMD 1, GET FW]", sentSince(from).toString());
        // The firmware reply is the cabin's number in hex, compared in lowercase.
        assertEquals(Integer.toHexString(cabin.firmware()), replies.get(4).getData().toString().toLowerCase());
    }
}
