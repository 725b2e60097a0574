package at.ese.physiotherm.support.data;

/**
 * Flag values of the place info
 */
public class PlaceFlags {
	
	/**
	 * Normal Flag: Place and program is running
	 */
	public static int FLAG_RUNNING = 0x8000;
	
	/**
	 * Finish code: Place is finished
	 */
	public static int FLAG_FINISHED = 0x4000;
	
	/**
	 * Finish code: sitting killed
	 */
	public static int FLAG_CODE_SIT_KILL = 0x3fff;
	
	/**
	 * Finish code: sitting finished
	 */
	public static int FLAG_CODE_SIT_FINISHED = 0x3ffe;
	
	/**
	 * Flag for an ongoing SensoCare program
	 */
	public static int FLAG_SENSOCARE = 0x2000;
	
	/**
	 * Flag for a SensoCare change
	 */
	public static int FLAG_CHANGE_SENSOCARE = 0x0800;
	
	/**
	 * Pair Failure
	 */
	public static int FLAG_ERROR_PAIR_FAILURE = 0x0400;
	
	/**
	 * Regulation Error
	 */
	public static int FLAG_ERROR_REGULATION = 0x0200;
	
	/**
	 * Sensor Error
	 */
	public static int FLAG_ERROR_SENSOR = 0x0100;
	
	/**
	 * ATEMP Error
	 */
	public static int FLAG_ERROR_ATEMP = 0x1000;
	
}
