package at.ese.physiotherm.support.data;

/**
 * Holds cabin state codes only; PlaceFlags holds the per-place bit flags.
 */
public class CabineState {

	/**
	 * POWER OFF CONSTANT
	 */
	public static final int POWER_OFF = 0x00;
	
	/**
	 * POWER ON CONSTANT
	 */
	public static final int POWER_ON_100 = 100;
	
	/**
	 * POWER ON CONSTANT
	 */
	public static final int POWER_ON_101 = 101;

	/**
	 * Additional heat element state
	 */
	public static final int ADDITIONAL_HEAT_ELEMENT = POWER_OFF + 9;
	
	/**
	 * Cleaning mode state
	 */
	public static final int CLEANING_MODE = 90;
	
	/**
	 * Emergency mode state
	 */
	public static final int EMERGENCY_MODE = 91;
	
	/**
	 * No Valid State! Has to be handled as Error
	 */
	public static final short ERROR = 256;
	
}
