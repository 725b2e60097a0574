package at.ese.physiotherm.support.communication;

////////////////////////////////////////////////////////////////////////////////
/**
 *  This helper class stores all existing command identifiers
 */
public class BluetoothCommandIdentifier {

    /**
     * No response will be process on background for this command
     */
    public static final int NO_DATA = 0;

    /**
     * Profile data
     */
    public static final int PROFILE_DATA = 1;

    /**
     * Profile header data
     */
    public static final int PROFILE_HEADER_DATA = 2;

    /**
     * File name data
     */
    public static final int FILE_NAME = 3;

    /**
     * User program data
     */
    public static final int USER_PROGRAM_DATA = 4;

    /**
     * User program header data
     */
    public static final int USER_PROGRAM_HEADER_DATA = 5;

    /**
     * User program header standard data
     */
    public static final int USER_PROGRAM_HEADER_DATA_STD = 6;

    /**
     * User program standard data
     */
    public static final int USER_PROGRAM_DATA_STD = 7;

    /**
     * User program template data
     */
    public static final int USER_PROGRAM_TEMPLATE_DATA = 8;

    /**
     * Medical logbook data
     */
    public static final int MEDICAL_LOGBOOK_DATA = 9;

    /**
     * Medical logbook header data
     */
    public static final int MEDICAL_LOGBOOK_HEADER_DATA = 10;

    /**
     * Music data
     */
    public static final int MUSIC_DATA = 11;

    /**
     * Music data filename
     */
    public static final int MUSIC_DATA_FILENAME = 12;

    /**
     * Music data folder
     */
    public static final int MUSIC_DATA_FOLDER = 13;

    /**
     * Info data for app data
     */
    public static final int INFO_DATA_APPDATA = 14;

    /**
     * Sensor data
     */
    public static final int INFO_DATA_SENSOR = 15;

    /**
     * Sensor data 2
     */
    public static final int INFO_DATA_SENSOR2 = 31;

    /**
     * Sensor data 3
     */
    public static final int INFO_DATA_SENSOR3 = 32;

    /**
     * Firmware version
     */
    public static final int INFO_FIRMWARE_VERSION = 33;

    /**
     *  Actor data
     */
    public static final int INFO_DATA_ACTOR = 34;

    /**
     * Set actor data
     */
    public static final int INFO_SET_DATA_ACTOR = 35;

    /**
     * IDENTIFIER FOR LIGHT DATA
     */
    public static final int LIGHT_DATA = 17;


    /**
     * 16 fills the gap between INFO_DATA_SENSOR and LIGHT_DATA.
     */
    public static final int SENSO_DATA = 16;

    public static final int TEST = 18;

    public static final int START_DATA = 19;

    public static final int SERVICE_DATA = 20;

    public static final int SERVICE_DATA_TEMPERATURE = 21;

    public static final int SERVICE_LOAD_PARAMS = 22;

    public static final int SERVICE_SAVE_PARAMS = 23;

    public static final int SERVICE_READ_PARAMS = 24;

    public static final int STOP_DATA = 25;

    public static final int CABINE_DEFAULTS = 26;

    public static final int CABINE_DEFAULT_DATA = 27;

    public static final int COPY_DATA = 28;

    public static final int LOG_FILE_DATA = 29;

    /**
     * 30 is the last value before the sensor block that starts at 31.
     */
    public static final int USER_CORRECTION = 30;

}
