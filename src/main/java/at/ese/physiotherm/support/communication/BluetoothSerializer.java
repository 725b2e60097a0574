/*
 * Packs a service-parameter object into one fixed-size byte record by writing its values, in a set
 * order, as 4-byte integers into a heap ByteBuffer. Each value's byte offset comes only from its
 * place in that order, so the reader must use the same sequence. Zero-valued slots keep later
 * fields at their offsets. One slot depends on the LED spot setting. No state is kept between
 * calls, so the static methods can be called in any order.
 */
package at.ese.physiotherm.support.communication;

import android.util.Log;

import at.ese.physiotherm.support.data.ServiceData;

import java.nio.ByteBuffer;

/**
 * Serializer of ServiceParams
 */
public class BluetoothSerializer {

    /**
     * Maps a flag to a one-letter code, "T" for true and "F" for false, for text output rather
     * than the binary record.
     */
    private static String getShortBoolean(boolean b) {
        return b ? "T" : "F";
    }

    /**
     * Needs a non-null argument, since the first getter call would otherwise throw a
     * NullPointerException. Every value goes into the buffer in the default big-endian byte order,
     * so moving, adding or removing a write shifts all later fields and changes the layout the
     * receiver expects.
     */
    public static byte[] serializeServiceParams(ServiceData serviceParams) {
        // 0x200 gives 512 bytes, room for 128 ints, and 123 are written below. A sixth new field
        // would raise BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(0x200);
        // The first value lands at offset 0 and each putInt moves the position on by 4, so a
        // field's offset is its index times 4.
        buffer.putInt(serviceParams.getMAGIC());
        buffer.putInt(serviceParams.getTURN_ON_TIME());
        buffer.putInt(serviceParams.getTURN_ON_TIME_PRG());
        buffer.putInt(serviceParams.getTURN_ON_TIME_FE());
        buffer.putInt(serviceParams.getT_MENU());
        buffer.putInt(serviceParams.getT_OFF());
        buffer.putInt(serviceParams.getT_CLEANING());
        buffer.putInt(serviceParams.getT_REPEAT());
        buffer.putInt(serviceParams.getT_REPEAT_DELAY());
        buffer.putInt(serviceParams.getT_FF_FR_REPEAT());
        buffer.putInt(serviceParams.getT_FF_FR_DELAY());
        buffer.putInt(serviceParams.getT_SHUFFLE());
        buffer.putInt(serviceParams.getT_SITSENSOR());
        buffer.putInt(serviceParams.getT_KILL());
        buffer.putInt(serviceParams.getT_CD());
        buffer.putInt(serviceParams.getBT_NAME());
        buffer.putInt(serviceParams.getREMOTESWITCH());
        buffer.putInt(serviceParams.getFE_COLOR());
        buffer.putInt(serviceParams.getFE_BRIGHTNESS());
        buffer.putInt(serviceParams.getFE_MP3_INDEX());
        buffer.putInt(serviceParams.getFE_VOLUME());
        buffer.putInt(serviceParams.getAUDIO_MUX());
        buffer.putInt(serviceParams.getSTANDBY());
        buffer.putInt(serviceParams.getKAL_POWER_AWP1());
        buffer.putInt(serviceParams.getKAL_POWER_AWP2());
        buffer.putInt(serviceParams.getKAL_POWER_AWP3());
        buffer.putInt(serviceParams.getKAL_POWER_AWP4());
        buffer.putInt(serviceParams.getEMERGENCY_CALL());
        buffer.putInt(serviceParams.getFAN());
        buffer.putInt(serviceParams.getEXTIN1());
        buffer.putInt(serviceParams.getEXTIN2());
        buffer.putInt(serviceParams.getEXTIN3());
        buffer.putInt(serviceParams.getKAL_COEFFICIENT());
        // Index 33, offset 132: this slot carries Color1 only when the LED spot value is 0. Any
        // other value writes 0 instead, but the slot is always written so the fields after it do
        // not shift.
        if (serviceParams.getLedSpot() == 0) {
            buffer.putInt(serviceParams.getColor1());
        } else {
            buffer.putInt(0);
        }
        buffer.putInt(serviceParams.getColor2());
        // A fixed zero that holds index 35 so that T_HIGH starts at offset 144.
        buffer.putInt(0);
        buffer.putInt(serviceParams.getT_HIGH());
        buffer.putInt(serviceParams.getT_HIGH_HYST());
        buffer.putInt(serviceParams.getT_TNZ_SB());
        buffer.putInt(serviceParams.getT_TNZ());
        buffer.putInt(serviceParams.getT_TNZ_HYST());
        buffer.putInt(serviceParams.getIMIN_TNZ());
        buffer.putInt(serviceParams.getIMAX_TNZ());
        buffer.putInt(serviceParams.getI_TNZ_SB());
        buffer.putInt(serviceParams.getKTY_CALIB());
        buffer.putInt(serviceParams.getIMAX_TNZUSED());
        buffer.putInt(serviceParams.getRLY());
        buffer.putInt(serviceParams.getSC_FLAGS());
        buffer.putInt(serviceParams.getSC_DT());
        buffer.putInt(serviceParams.getLANGUAGE());
        buffer.putInt(serviceParams.getADDITIONALHEAT());
        buffer.putInt(serviceParams.getM_DEMOMODE());
        buffer.putInt(serviceParams.getREFLEX_FILTER_KOEFF());
        buffer.putInt(serviceParams.getHTF1_REFLEX());
        buffer.putInt(serviceParams.getHTF2_REFLEX());
        buffer.putInt(serviceParams.getHTF3_REFLEX());
        buffer.putInt(serviceParams.getHTF4_REFLEX());
        buffer.putInt(serviceParams.getHTF1_MSB());
        buffer.putInt(serviceParams.getHTF1_LSB());
        buffer.putInt(serviceParams.getHTF2_MSB());
        buffer.putInt(serviceParams.getHTF2_LSB());
        buffer.putInt(serviceParams.getHTF3_MSB());
        buffer.putInt(serviceParams.getHTF3_LSB());
        buffer.putInt(serviceParams.getHTF4_MSB());
        buffer.putInt(serviceParams.getHTF4_LSB());
        buffer.putInt(serviceParams.getHTF_CALIB1());
        buffer.putInt(serviceParams.getHTF_CALIB2());
        buffer.putInt(serviceParams.getHTF_CALIB3());
        buffer.putInt(serviceParams.getHTF_CALIB4());
        buffer.putInt(serviceParams.getPG_AWP1());
        buffer.putInt(serviceParams.getPG_AWP2());
        buffer.putInt(serviceParams.getPG_AWP3());
        buffer.putInt(serviceParams.getPG_AWP4());
        buffer.putInt(serviceParams.getPG_TNZ());
        buffer.putInt(serviceParams.getPG_TNZ_SB());
        buffer.putInt(serviceParams.getSC_T_HIGH());
        buffer.putInt(serviceParams.getSC_T_LOW());
        buffer.putInt(serviceParams.getSC_T_ERROR());
        buffer.putInt(serviceParams.getSC_TIME_ERROR());
        buffer.putInt(serviceParams.getTNZ_IKOEFF());
        buffer.putInt(serviceParams.getTNZ_PKOEFF());
        buffer.putInt(serviceParams.getSC_TSTART_TM());
        buffer.putInt(serviceParams.getBTPOWER());
        buffer.putInt(serviceParams.getLIGHTSCALE_RED());
        buffer.putInt(serviceParams.getLIGHTSCALE_ORANGE());
        buffer.putInt(serviceParams.getLIGHTSCALE_GREEN());
        buffer.putInt(serviceParams.getLIGHTSCALE_BLUE());
        buffer.putInt(serviceParams.getLIGHTSCALE_PURPLE());
        buffer.putInt(serviceParams.getTSOLLTOL());
        // Two zero slots, indexes 99 and 100, keep LOGTIME at offset 404.
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(serviceParams.getLOGTIME());
        buffer.putInt(serviceParams.getLOGFILES());
        buffer.putInt(serviceParams.getGAMMA());
        buffer.putInt(serviceParams.getWARP());
        // Two more zero slots, indexes 105 and 106, put ACOK at offset 428.
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(serviceParams.getACOK());
        buffer.putInt(serviceParams.getDIMMER());
        buffer.putInt(serviceParams.getTEST_PG1_MIN());
        buffer.putInt(serviceParams.getTEST_PG1_MAX());
        buffer.putInt(serviceParams.getTEST_PG2_MIN());
        buffer.putInt(serviceParams.getTEST_PG2_MAX());
        buffer.putInt(serviceParams.getTEST_PG3_MIN());
        buffer.putInt(serviceParams.getTEST_PG3_MAX());
        buffer.putInt(serviceParams.getTEST_PG4_MIN());
        buffer.putInt(serviceParams.getTEST_PG4_MAX());
        buffer.putInt(serviceParams.getTEST_PG5_MIN());
        buffer.putInt(serviceParams.getTEST_PG5_MAX());
        buffer.putInt(serviceParams.getTEST_PG6_MIN());
        buffer.putInt(serviceParams.getTEST_PG6_MAX());
        buffer.putInt(serviceParams.getTEST_PG7_MIN());
        buffer.putInt(serviceParams.getTEST_PG7_MAX());
        buffer.putInt(serviceParams.getTEST_PG8_MIN());
        buffer.putInt(serviceParams.getTEST_PG8_MAX());
        // The relay test limits follow the eight program-group pairs. The last one, TEST_RLY4_MAX,
        // is index 122 and ends at byte 492.
        buffer.putInt(serviceParams.getTEST_RLY1_MIN());
        buffer.putInt(serviceParams.getTEST_RLY1_MAX());
        buffer.putInt(serviceParams.getTEST_RLY2_MIN());
        buffer.putInt(serviceParams.getTEST_RLY2_MAX());
        buffer.putInt(serviceParams.getTEST_RLY3_MIN());
        buffer.putInt(serviceParams.getTEST_RLY3_MAX());
        buffer.putInt(serviceParams.getTEST_RLY4_MIN());
        buffer.putInt(serviceParams.getTEST_RLY4_MAX());

        // array() returns the whole backing array, whatever the position, so this always logs 512
        // and not the 492 bytes written.
        Log.i(BluetoothSerializer.class.getSimpleName(), "Size: " + buffer.array().length);
        // The caller gets the buffer's own backing array, not a copy. Its last 20 bytes stay zero
        // because ByteBuffer.allocate zero-fills them.
        return buffer.array();
    }
}
