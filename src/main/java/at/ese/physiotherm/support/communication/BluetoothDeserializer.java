/*
 * Turns data received over Bluetooth into app values. Comma-separated text lines yield an audio
 * file name or the last folder name. Byte frames are read at fixed offsets into ServiceData,
 * InfoData or plain arrays. Every method is static and takes the raw input itself, so calls can
 * come in any order. The small getters read the same offsets as deserializeAppData, so a layout
 * change has to be made in both places. Multi-byte values are built by BasicConverter, which
 * therefore sets their byte order and width.
 */
package at.ese.physiotherm.support.communication;

import android.util.Log;

import at.ese.physiotherm.support.data.InfoData;
import at.ese.physiotherm.support.data.LightColor;
import at.ese.physiotherm.support.data.SensoCareLevel;
import at.ese.physiotherm.support.data.ServiceData;
import at.ese.physiotherm.support.util.BasicConverter;

public class BluetoothDeserializer {

	static byte[] test;
	/**
	 * Lookup table from a nibble value 0..15 to its uppercase hex digit, used by bytesToHex.
	 */
	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Returns the second comma-separated field, e.g. "7,track.mp3" gives "track.mp3". With no
	 * comma it returns "-", and that includes an empty line, since split then yields one element.
	 * Anything after a second comma is dropped.
	 */
	public static String deserializeAudioFileData(String line) {
		String data[] = line.split(",");
		if (data.length > 1)
			return data[1];
		else
			return "-";
	}

	/**
	 * Accepts only lines with exactly three comma fields and takes the path from the third; the
	 * regex "\\\\" matches one backslash. A path of two segments returns the second and a path of
	 * three returns the third, e.g. "a,b,SD\\music" gives "music". Any other segment or field
	 * count gives an empty string. Because split drops trailing empty segments, "SD\\music\\"
	 * still counts as two segments.
	 */
	public static String deserializeDirectoryName(String line) {
		String[] data = line.split(",");
		if (data.length == 3) {

			String file = data[2];
			if (file.split("\\\\").length == 2) {
				return file.split("\\\\")[1];
			} else if (file.split("\\\\").length == 3) {
				return file.split("\\\\")[2];
			} else
				return "";

		} else
			return "";
	}

	/**
	 * Each byte becomes two uppercase digits. Masking with 0xFF gives 0..255; the high nibble
	 * picks the first digit and the low nibble the second, e.g. byte -86 is 0xAA and prints "AA".
	 * An empty array gives an empty string.
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
	
	/**
	 * Reads the service parameter frame as ints at 4-byte steps from offset 0 to 488. Each offset
	 * is written out in full, so inserting a field means moving every later offset by hand. Offset
	 * 132 feeds two settings. Offsets 140, 356, 360, 380 and 384 are read and their values
	 * discarded.
	 */
	public static ServiceData deserializeServiceParams(byte[] elem){
		
		ServiceData data = new ServiceData();
		
		Log.i(BluetoothDeserializer.class.getSimpleName(), "Lenght: " + elem.length);
		
		
		System.out.println("KEK READ: " + bytesToHex(elem));

		data.setMAGIC(BasicConverter.byteArrayToInt(elem, 0));
		data.setTURN_ON_TIME(BasicConverter.byteArrayToInt(elem, 4));
		data.setTURN_ON_TIME_PRG(BasicConverter.byteArrayToInt(elem, 8));
		data.setTURN_ON_TIME_FE(BasicConverter.byteArrayToInt(elem, 12));
		data.setT_MENU(BasicConverter.byteArrayToInt(elem, 16));
		data.setT_OFF(BasicConverter.byteArrayToInt(elem, 20));
		data.setT_CLEANING(BasicConverter.byteArrayToInt(elem, 24));
		data.setT_REPEAT(BasicConverter.byteArrayToInt(elem, 28));
		data.setT_REPEAT_DELAY(BasicConverter.byteArrayToInt(elem, 32));
		data.setT_FF_FR_REPEAT(BasicConverter.byteArrayToInt(elem, 36));
		data.setT_FF_FR_DELAY(BasicConverter.byteArrayToInt(elem, 40));
		data.setT_SHUFFLE(BasicConverter.byteArrayToInt(elem, 44));
		data.setT_SITSENSOR(BasicConverter.byteArrayToInt(elem, 48));
		data.setT_KILL(BasicConverter.byteArrayToInt(elem, 52));
		data.setT_CD(BasicConverter.byteArrayToInt(elem, 56));
		data.setBT_NAME(BasicConverter.byteArrayToInt(elem, 60));
		data.setREMOTESWITCH(BasicConverter.byteArrayToInt(elem, 64));
		data.setFE_COLOR(BasicConverter.byteArrayToInt(elem, 68));
		data.setFE_BRIGHTNESS(BasicConverter.byteArrayToInt(elem, 72));
		data.setFE_MP3_INDEX(BasicConverter.byteArrayToInt(elem, 76));
		data.setFE_VOLUME(BasicConverter.byteArrayToInt(elem, 80));
		data.setAUDIO_MUX(BasicConverter.byteArrayToInt(elem, 84));
		data.setSTANDBY(BasicConverter.byteArrayToInt(elem, 88));
		data.setKAL_POWER_AWP1(BasicConverter.byteArrayToInt(elem, 92));
		data.setKAL_POWER_AWP2(BasicConverter.byteArrayToInt(elem, 96));
		data.setKAL_POWER_AWP3(BasicConverter.byteArrayToInt(elem, 100));
		data.setKAL_POWER_AWP4(BasicConverter.byteArrayToInt(elem, 104));
		data.setEMERGENCY_CALL(BasicConverter.byteArrayToInt(elem, 108));
		data.setFAN(BasicConverter.byteArrayToInt(elem, 112));
		data.setEXTIN1(BasicConverter.byteArrayToInt(elem, 116));
		data.setEXTIN2(BasicConverter.byteArrayToInt(elem, 120));
		data.setEXTIN3(BasicConverter.byteArrayToInt(elem, 124));
		data.setKAL_COEFFICIENT(BasicConverter.byteArrayToInt(elem, 128));

		// A zero at offset 132 selects LED spot mode, setting ledSpot to 1 and color1 to 0. Any
		// other value becomes color1 with ledSpot 0, e.g. 5 gives ledSpot 0 and color1 5.
		if(BasicConverter.byteArrayToInt(elem, 132)==0)
		{
			data.setLedSpot(1);
			data.setColor1(0);
		}
		else
		{
			data.setLedSpot(0);
			data.setColor1(BasicConverter.byteArrayToInt(elem, 132));
		}
		
		data.setColor2(BasicConverter.byteArrayToInt(elem, 136));
		//DUMMY
		BasicConverter.byteArrayToInt(elem, 140);
		data.setT_HIGH(BasicConverter.byteArrayToInt(elem, 144));
		data.setT_HIGH_HYST(BasicConverter.byteArrayToInt(elem, 148));
		data.setT_TNZ_SB(BasicConverter.byteArrayToInt(elem, 152));
		data.setT_TNZ(BasicConverter.byteArrayToInt(elem, 156));
		data.setT_TNZ_HYST(BasicConverter.byteArrayToInt(elem, 160));
		data.setIMIN_TNZ(BasicConverter.byteArrayToInt(elem, 164));
		data.setIMAX_TNZ(BasicConverter.byteArrayToInt(elem, 168));
		data.setI_TNZ_SB(BasicConverter.byteArrayToInt(elem, 172));
		data.setKTY_CALIB(BasicConverter.byteArrayToInt(elem, 176));
		data.setIMAX_TNZUSED(BasicConverter.byteArrayToInt(elem, 180));
		data.setRLY(BasicConverter.byteArrayToInt(elem, 184));
		data.setSC_FLAGS(BasicConverter.byteArrayToInt(elem, 188));
		data.setSC_DT(BasicConverter.byteArrayToInt(elem, 192));
		data.setLANGUAGE(BasicConverter.byteArrayToInt(elem, 196));
		data.setADDITIONALHEAT(BasicConverter.byteArrayToInt(elem, 200));
		data.setM_DEMOMODE(BasicConverter.byteArrayToInt(elem, 204));
		data.setREFLEX_FILTER_KOEFF(BasicConverter.byteArrayToInt(elem, 208));
		data.setHTF1_REFLEX(BasicConverter.byteArrayToInt(elem, 212));
		data.setHTF2_REFLEX(BasicConverter.byteArrayToInt(elem, 216));
		data.setHTF3_REFLEX(BasicConverter.byteArrayToInt(elem, 220));
		data.setHTF4_REFLEX(BasicConverter.byteArrayToInt(elem, 224));
		data.setHTF1_MSB(BasicConverter.byteArrayToInt(elem, 228));
		data.setHTF1_LSB(BasicConverter.byteArrayToInt(elem, 232));
		data.setHTF2_MSB(BasicConverter.byteArrayToInt(elem, 236));
		data.setHTF2_LSB(BasicConverter.byteArrayToInt(elem, 240));
		data.setHTF3_MSB(BasicConverter.byteArrayToInt(elem, 244));
		data.setHTF3_LSB(BasicConverter.byteArrayToInt(elem, 248));
		data.setHTF4_MSB(BasicConverter.byteArrayToInt(elem, 252));
		data.setHTF4_LSB(BasicConverter.byteArrayToInt(elem, 256));
		data.setHTF_CALIB1(BasicConverter.byteArrayToInt(elem, 260));
		data.setHTF_CALIB2(BasicConverter.byteArrayToInt(elem, 264));
		data.setHTF_CALIB3(BasicConverter.byteArrayToInt(elem, 268));
		data.setHTF_CALIB4(BasicConverter.byteArrayToInt(elem, 272));
		data.setPG_AWP1(BasicConverter.byteArrayToInt(elem, 276));
		data.setPG_AWP2(BasicConverter.byteArrayToInt(elem, 280));
		data.setPG_AWP3(BasicConverter.byteArrayToInt(elem, 284));
		data.setPG_AWP4(BasicConverter.byteArrayToInt(elem, 288));
		data.setPG_TNZ(BasicConverter.byteArrayToInt(elem, 292));
		data.setPG_TNZ_SB(BasicConverter.byteArrayToInt(elem, 296));
		data.setSC_T_HIGH(BasicConverter.byteArrayToInt(elem, 300));
		data.setSC_T_LOW(BasicConverter.byteArrayToInt(elem, 304));
		data.setSC_T_ERROR(BasicConverter.byteArrayToInt(elem, 308));
		data.setSC_TIME_ERROR(BasicConverter.byteArrayToInt(elem, 312));
		data.setTNZ_IKOEFF(BasicConverter.byteArrayToInt(elem, 316));
		data.setTNZ_PKOEFF(BasicConverter.byteArrayToInt(elem, 320));
		data.setSC_TSTART_TM(BasicConverter.byteArrayToInt(elem, 324));
		data.setBTPOWER(BasicConverter.byteArrayToInt(elem, 328));
		data.setLIGHTSCALE_RED(BasicConverter.byteArrayToInt(elem, 332));
		data.setLIGHTSCALE_ORANGE(BasicConverter.byteArrayToInt(elem, 336));
		data.setLIGHTSCALE_GREEN(BasicConverter.byteArrayToInt(elem, 340));
		data.setLIGHTSCALE_BLUE(BasicConverter.byteArrayToInt(elem, 344));
		data.setLIGHTSCALE_PURPLE(BasicConverter.byteArrayToInt(elem, 348));
		data.setTSOLLTOL(BasicConverter.byteArrayToInt(elem, 352));
		
		//DUMMY
		BasicConverter.byteArrayToInt(elem, 356);
		// Result discarded like the call above; because every offset is absolute, these reads do
		// not move LOGTIME from 364.
		BasicConverter.byteArrayToInt(elem, 360);
		
		data.setLOGTIME(BasicConverter.byteArrayToInt(elem, 364));
		data.setLOGFILES(BasicConverter.byteArrayToInt(elem, 368));
		data.setGAMMA(BasicConverter.byteArrayToInt(elem, 372));
		data.setWARP(BasicConverter.byteArrayToInt(elem, 376));
		
		//DUMMY
		BasicConverter.byteArrayToInt(elem, 380);
		BasicConverter.byteArrayToInt(elem, 384);
		
		data.setACOK(BasicConverter.byteArrayToInt(elem, 388));
		data.setDIMMER(BasicConverter.byteArrayToInt(elem, 392));
		data.setTEST_PG1_MIN(BasicConverter.byteArrayToInt(elem, 396));
		data.setTEST_PG1_MAX(BasicConverter.byteArrayToInt(elem, 400));
		data.setTEST_PG2_MIN(BasicConverter.byteArrayToInt(elem, 404));
		data.setTEST_PG2_MAX(BasicConverter.byteArrayToInt(elem, 408));
		data.setTEST_PG3_MIN(BasicConverter.byteArrayToInt(elem, 412));
		data.setTEST_PG3_MAX(BasicConverter.byteArrayToInt(elem, 416));
		data.setTEST_PG4_MIN(BasicConverter.byteArrayToInt(elem, 420));
		data.setTEST_PG4_MAX(BasicConverter.byteArrayToInt(elem, 424));
		data.setTEST_PG5_MIN(BasicConverter.byteArrayToInt(elem, 428));
		data.setTEST_PG5_MAX(BasicConverter.byteArrayToInt(elem, 432));
		data.setTEST_PG6_MIN(BasicConverter.byteArrayToInt(elem, 436));
		data.setTEST_PG6_MAX(BasicConverter.byteArrayToInt(elem, 440));
		data.setTEST_PG7_MIN(BasicConverter.byteArrayToInt(elem, 444));
		data.setTEST_PG7_MAX(BasicConverter.byteArrayToInt(elem, 448));
		data.setTEST_PG8_MIN(BasicConverter.byteArrayToInt(elem, 452));
		data.setTEST_PG8_MAX(BasicConverter.byteArrayToInt(elem, 456));
		data.setTEST_RLY1_MIN(BasicConverter.byteArrayToInt(elem, 460));
		data.setTEST_RLY1_MAX(BasicConverter.byteArrayToInt(elem, 464));
		data.setTEST_RLY2_MIN(BasicConverter.byteArrayToInt(elem, 468));
		data.setTEST_RLY2_MAX(BasicConverter.byteArrayToInt(elem, 472));
		data.setTEST_RLY3_MIN(BasicConverter.byteArrayToInt(elem, 476));
		data.setTEST_RLY3_MAX(BasicConverter.byteArrayToInt(elem, 480));
		data.setTEST_RLY4_MIN(BasicConverter.byteArrayToInt(elem, 484));
		data.setTEST_RLY4_MAX(BasicConverter.byteArrayToInt(elem, 488));
		
		return data;
	}
	
	
	/**
	 * Returns a 23-element int array that is never filled, so every entry is 0. The frame is used
	 * only for the length log and a lowercase hex dump from BluetoothEncoder.
	 */
	public static int[] deserializeActorData(byte[] elem)
	{
		int[] result = new int[23];
		
		Log.i(BluetoothDeserializer.class.getSimpleName(), "Lenght: " + elem.length);
		
		System.out.println(">>>"+BluetoothEncoder.byteArrayToHex(elem)+"<<<");

		return result;
	}
	
	/**
	 * Decodes the status frame into InfoData by fixed byte offsets: KTY and room temperature from
	 * 0, SensoCare levels from 3, back temperatures from 11, heater power from 19 up to 23, place
	 * and program per arm from 23, durations from 31, then light, shuffle, volume and audio in
	 * bytes 39 to 43. Cabin state, error, integrals and user ids follow from 44. Arrays from
	 * getters such as getSensoCareLevels and getPlacesInfo are written in place, so InfoData must
	 * create them with at least as many slots as the converter returns.
	 */
	public static InfoData deserializeAppData(byte[] elem) throws Exception {
		InfoData info = new InfoData();

		// KTY
		info.setKTY(BasicConverter.toShort(elem, 0, 2));

		// Room Temperature
		info.setRoomTemperature(BasicConverter.toShort(elem, 0, 2) / 100);

		// SensoCare
		short[] senso = BasicConverter.toShortArray(elem, 3, 4);
		for (int i = 0; i < senso.length; i++) {
			// Shifting right by 13 keeps the top three bits of each short. The short is
			// sign-extended first, so 0x6000 gives 3 while 0xE000 gives -1, and getSensoCare
			// receives values from -4 to 3.
			info.getSensoCareLevels()[i] = SensoCareLevel.getSensoCare(senso[i] >> 13);
		}

		// Senso Care Temperature
		short[] sensoTemp = BasicConverter.toShortArray(elem, 11, 4);
		for (int i = 0; i < sensoTemp.length; i++) {
			info.getSensoCareBackTemperature()[i] = sensoTemp[i];
		}

		// Heater Power
		info.setHeaterPower(BasicConverter.getTrimmedByteBuffer(elem, 19, 23));

		// User & Place States
		short[] userPlaceState = BasicConverter.toShortArray(elem, 23, 4);
		for (int i = 0; i < userPlaceState.length; i++) {
			// Each short packs two bytes. The high byte is kept in place rather than shifted down,
			// and the low byte is the program id, e.g. 0x0305 stores 768 as place info and 5 as
			// program id.
			info.getPlacesInfo()[i] = userPlaceState[i] & 0xff00;
			info.getUserProgramIds()[i] = userPlaceState[i] & 0xff;
		}

		// Durations
		info.setDurations(BasicConverter.toIntegerArray(elem, 31, 4));

		// LightColor
		info.setLightColor(LightColor.getLightColor(elem[39]));

		// Brightness
		info.setLightBrightness(elem[40] & 127);

		// MusicShuffle
		if ((elem[41] & 64) > 0) {
			// Bit 6 (value 64) of byte 41 selects shuffle; the same byte is tested again below for
			// the audio state.
			info.setMusicShuffle(true);
		} else {
			info.setMusicShuffle(false);
		}

		// Volume
		info.setVolume(elem[42]);

		// Current Audio
		info.setCurrentAudioIndex(elem[43] & 0xff);
		
		// Audio counts as playing when the low seven bits of byte 41 are all zero, or when they
		// are not and the current audio index is non-zero. These seven bits include the shuffle
		// bit, so 0x40 with index 0 reports not playing, while 0x00 with index 0 reports playing.
		if( (elem[41] & 127) != 0 )
		{
			if(info.getCurrentAudioIndex() != 0)
			{
				info.setAudioPlaying(true);
			}
			else
			{
				info.setAudioPlaying(false);
			}
		}
		else
		{
			info.setAudioPlaying(true);
		}

		// Cabine State
		info.setCabineState(BasicConverter.toShort(elem, 44, 46));

		// Error
		info.setErrorId(BasicConverter.toShort(elem, 46, 48));

		// Integrals
		short[] integrals = BasicConverter.toShortArray(elem, 48, 4);
		for (int i = 0; i < integrals.length; i++) {
			info.getIntegrals()[i] = integrals[i];
		}

		// UserIds
		short[] userIds = BasicConverter.toShortArray(elem, 56, 4);
		for (int i = 0; i < userIds.length; i++) {
			// Only the low byte of each user id is kept here, e.g. 0x0107 gives 7; getUserIds
			// keeps the full short instead.
			info.getUserIds()[i] = userIds[i] & 0xff;
		}

		return info;

	}


	/**
	 * get senso care back temperature
	 *
	 * @param elem
	 * @return int[]
	 */
	public static int[] getSensoTemperature(byte[] elem) {
		// Same offset 11 and count 4 as deserializeAppData; each short is widened to int with its
		// sign kept, so negative readings stay negative.
		short[] sensoTemp = BasicConverter.toShortArray(elem, 11, 4);
		int[] sensoCareTemp = new int[4];
		for (int i = 0; i < sensoTemp.length; i++) {
			sensoCareTemp[i] = sensoTemp[i];
		}
		return sensoCareTemp;
	}

	/**
	 * get cabine state
	 *
	 * @param elem
	 * @return short
	 */
	public static short getCabineState(byte[] elem) {
		// Reads the span from 44 up to 46, which deserializeAppData stores as the cabin state.
		return BasicConverter.toShort(elem, 44, 46);
	}

	/**
	 * get error id
	 *
	 * @param elem
	 * @return short
	 */
	public static short getError(byte[] elem) {
		// Reads the span from 46 up to 48, which deserializeAppData stores as the error id.
		return BasicConverter.toShort(elem, 46, 48);
	}

	/**
	 * get information of all users at arm positions
	 *
	 * @param elem
	 * @return int[]
	 */
	public static int[] getUserIds(byte[] elem) {
		// The full short is kept, so a set high byte shows in the result, e.g. 0x0107 gives 263
		// rather than 7.
		short[] userIds = BasicConverter.toShortArray(elem, 56, 4);
		int[] appUserIds = new int[4];
		for (int i = 0; i < userIds.length; i++) {
			appUserIds[i] = userIds[i];
		}
		return appUserIds;
	}

	/**
	 * Returns the low byte of each place short from offset 23, e.g. 0x0305 gives 5.
	 */
	public static int[] getUserProgramIds(byte[] elem){
		short[] userPlaceState = BasicConverter.toShortArray(elem, 23, 4);
		int[] appPlaceState = new int[4];
		for (int i = 0; i < userPlaceState.length; i++) {
			appPlaceState[i] = userPlaceState[i] & 0xff;
		}
		return appPlaceState;
	}
	
	/**
	 * Keeps the high byte of each short unshifted, so 0x0305 gives 768, not 3, and 0x8305 gives
	 * 0x8300 once widened and masked.
	 */
	public static int [] getUserPlaceState(byte[] elem){
		short[] userPlaceState = BasicConverter.toShortArray(elem, 23, 4);
		int[] appPlaceState = new int[4];
		for (int i = 0; i < userPlaceState.length; i++) {
			appPlaceState[i] = userPlaceState[i] & 0xff00;
		}
		return appPlaceState;
	}

	/**
	 * True only for exactly "T"; "t", "T " and every other string give false, and a null argument
	 * throws NullPointerException.
	 */
	private static boolean getLongBoolean(String serverMsg) {
		if (serverMsg.equals("T"))
			return true;
		else
			return false;

	}

	/**
	 * Reads eight doubles from consecutive 8-byte windows from i*8 to i*8+8, e.g. the third value
	 * comes from bytes 16 to 24. The eight windows together cover bytes 0 to 64.
	 */
	public static double[] getMLXTemperatures(byte[] elem) {

		double[] temperatures = new double[8];

		for (int i = 0; i < temperatures.length; i++) {

			int start = i * 8;
			int ende = i * 8 + 8;
			temperatures[i] = BasicConverter.toDouble(elem, start, ende);

		}

		return temperatures;

	}
}
