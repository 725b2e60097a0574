/*
 * Checks the cabin decoders and the service record serializer on byte arrays built by hand, with
 * no connection involved. Each test writes values at fixed offsets with ByteBuffer, which is
 * big-endian by default, then runs a decoder and compares each field it yields. The service test
 * also encodes a ServiceData and decodes the result, so both directions are checked against each
 * other.
 */
package at.ese.physiotherm.support.communication;

import at.ese.physiotherm.support.data.InfoData;
import at.ese.physiotherm.support.data.LightColor;
import at.ese.physiotherm.support.data.SensoCareLevel;
import at.ese.physiotherm.support.data.ServiceData;
import at.ese.physiotherm.support.util.BasicConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The decoders, on data laid out as the cabin sends it. */
@RunWith(RobolectricTestRunner.class)
public class DecodingTest {

    @Test
    public void appDataIsReadFromItsOffsets() throws Exception {
        // 64 bytes cover every offset written below, up to the short at 58. Unset bytes stay 0,
        // and the trailing zeros in the user ids and durations rely on that.
        ByteBuffer data = ByteBuffer.allocate(64);
        // 2375 comes back unchanged as the KTY value but as room temperature 23, so the room
        // temperature keeps only the whole degrees: 23.75 becomes 23.
        data.putShort(0, (short) 2375);
        // The levels go into bits 13 and up of the shorts at 3 and 5: 2 reads as INTENSE and 1 as
        // MEDIUM.
        data.putShort(3, (short) (2 << 13)).putShort(5, (short) (1 << 13));
        // Each of these shorts carries a place state in its high byte and a user program id in its
        // low byte: 0x8005 splits into 0x8000 and 5, and 0x0107 into 0x0100 and 7.
        data.putShort(23, (short) 0x8005).putShort(25, (short) 0x0107);
        data.putShort(31, (short) 1200).putShort(33, (short) 600);
        data.put(39, (byte) 4).put(40, (byte) 0xE4).put(41, (byte) 0x41).put(42, (byte) 12).put(43, (byte) 0);
        data.putShort(44, (short) 100).putShort(46, (short) 0x40);
        data.putShort(48, (short) -3);
        // Only the low byte counts as a user id: 0x0109 reads as 9.
        data.putShort(56, (short) 0x0109).putShort(58, (short) 2);
        InfoData info = BluetoothDeserializer.deserializeAppData(data.array());

        assertEquals(2375, info.getKTY());
        assertEquals(23, info.getRoomTemperature(), 0);
        assertEquals(SensoCareLevel.INTENSE, info.getSensoCareLevels()[0]);
        assertEquals(SensoCareLevel.MEDIUM, info.getSensoCareLevels()[1]);
        assertEquals(0x8000, info.getPlacesInfo()[0]);
        assertEquals(5, info.getUserProgramIds()[0]);
        assertEquals(0x0100, info.getPlacesInfo()[1]);
        assertEquals(7, info.getUserProgramIds()[1]);
        assertArrayEquals(new int[]{1200, 600, 0, 0}, info.getDurations());
        assertEquals(LightColor.BLUE, info.getLightColor());
        assertEquals(100, info.getLightBrightness());
        assertTrue(info.isMusicShuffle());
        // A source flag set with audio index 0 means nothing plays.
        assertFalse(info.isAudioPlaying());
        assertEquals(12, info.getVolume());
        assertEquals(100, info.getCabineState());
        assertEquals(0x40, info.getErrorId());
        // The integral is read as a signed short, so -3 survives.
        assertEquals(-3, info.getIntegrals()[0]);
        assertArrayEquals(new int[]{9, 2, 0, 0}, info.getUserIds());
        // The standalone getters read the same offsets as deserializeAppData, so their answers
        // must match the InfoData fields above.
        assertEquals(100, BluetoothDeserializer.getCabineState(data.array()));
        assertEquals(0x40, BluetoothDeserializer.getError(data.array()));
        assertArrayEquals(new int[]{0x8000, 0x0100, 0, 0}, BluetoothDeserializer.getUserPlaceState(data.array()));
    }

    @Test
    public void serviceRecordRoundTripsAndKeepsTheLedSpotRuleAndZeroSlots() {
        ServiceData data = new ServiceData();
        // Nothing here sets the value checked at offset 144, so the 5500 found there comes from
        // resetValueMap.
        data.resetValueMap();
        data.setMAGIC(0x5AA5);
        data.setColor1(0x00FF0000);
        data.setColor2(0x0000FF00);
        data.setLedSpot(0);
        data.setBTPOWER(-12);
        data.setTEST_RLY4_MAX(2500);
        byte[] record = BluetoothSerializer.serializeServiceParams(data);
        // The record has a fixed size of 512 bytes, whatever the field values are.
        assertEquals(512, record.length);
        assertEquals(0x5AA5, BasicConverter.byteArrayToInt(record, 0));
        assertEquals(5500, BasicConverter.byteArrayToInt(record, 144));
        assertEquals(2500, BasicConverter.byteArrayToInt(record, 488));
        // These offsets stay 0 whatever the fields hold.
        for (int zero : new int[]{140, 356, 360, 380, 384}) {
            assertEquals(0, BasicConverter.byteArrayToInt(record, zero));
        }
        // The 20-byte tail from 492 ends in a zero int at its offset 16, which is record offset
        // 508.
        assertEquals(0, BasicConverter.byteArrayToInt(Arrays.copyOfRange(record, 492, 512), 16));

        ServiceData back = BluetoothDeserializer.deserializeServiceParams(record);
        // Equal value maps show that every field survives the round trip, including the negative
        // BTPOWER of -12.
        assertEquals(data.returnValueMap(), back.returnValueMap());
        assertEquals(0x00FF0000, back.getColor1());

        // With the LED spot on, colour 1 goes out as 0, and a 0 comes back as LED spot on.
        data.setLedSpot(1);
        back = BluetoothDeserializer.deserializeServiceParams(BluetoothSerializer.serializeServiceParams(data));
        assertEquals(1, back.getLedSpot());
        assertEquals(0, back.getColor1());
        assertEquals(0x0000FF00, back.getColor2());
    }

    @Test
    public void temperaturesAndHexHelpers() {
        ByteBuffer sensors = ByteBuffer.allocate(64);
        for (int i = 0; i < 8; i++) {
            sensors.putDouble(20.25 + i);
        }
        // Eight big-endian doubles, 8 bytes each, come back as eight temperatures in order: 20.25
        // up to 27.25.
        double[] temperatures = BluetoothDeserializer.getMLXTemperatures(sensors.array());
        assertEquals(20.25, temperatures[0], 0);
        assertEquals(27.25, temperatures[7], 0);

        byte[] bytes = {0x0C, (byte) 0xC8, 0, (byte) 0xFF};
        // The two hex encoders differ only in case: lowercase here and uppercase below. The
        // decoder accepts mixed case.
        assertEquals("0cc800ff", BluetoothEncoder.byteArrayToHex(bytes));
        assertEquals("0CC800FF", BluetoothDeserializer.bytesToHex(bytes));
        assertArrayEquals(bytes, BluetoothDecoder.hexStringToByteArray("0cC800fF"));
        assertEquals("OK", BluetoothDecoder.hexStringToString("4f4b"));
        // A comma-separated hex list turns into decimal values joined by semicolons: 1A is 26 and
        // FF is 255.
        assertEquals("26;255", BluetoothDecoder.hexStringToString("1A,FF"));
        assertEquals("4f4b", BluetoothEncoder.stringToHex("OK"));
    }
}
