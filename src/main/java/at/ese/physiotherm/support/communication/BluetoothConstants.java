/*
 * Protocol constants: acknowledgement tokens and per-chunk byte limits.
 */
package at.ese.physiotherm.support.communication;

public class BluetoothConstants
{


    public final static String BLUETOOTH_ACKNOWLEDGE_OK = "OK";
    public final static String BLUETOOTH_ACKNOWLEDGE_ERROR = "ERROR";

    /**
     * Write chunks step by twice this, 128 hex characters, since each byte takes two hex digits.
     */
    public final static int BLUETOOTH_MAX_WRITE_BYTES = 64;

    public final static int BLUETOOTH_MAX_READ_BYTES = 64;
}
