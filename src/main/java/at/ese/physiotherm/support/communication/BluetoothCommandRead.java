package at.ese.physiotherm.support.communication;

/**
 * BluetoothCommandRead is a basic structure for text commands that must be send through bluetooth to the physioterm device
 * to read COBS files
 * <p>
 * This basic structure will break up big text commands.
 * Those big text commands will be abbreviated as a reference pointer an offset, to know where to continued reading,
 * the offset will be the opportunity to know from where to start reading or writing
 */
public class BluetoothCommandRead extends BluetoothCommand {


    //////////////////////////////////////////////////////////////////
    // CLASS VARIABLES
    //////////////////////////////////////////////////////////////////

    /**
     * Command text to read file data
     */
    private static final String COMMAND = "FILE READ";

    /**
     * This is a backup of the command
     */
    private final String mCommandBackup;

    /**
     * Cursor reading position on the entire file
     */
    private int mReadPosition;

    /**
     * Offset to read over the full data the next sub part to get
     */
    private final int mReadOffset;


    //////////////////////////////////////////////////////////////////
    // GETTER SETTER
    //////////////////////////////////////////////////////////////////

    public int getReadOffset() {
        // Fixed at construction; callers use it to step the read position between chunks.
        return mReadOffset;
    }

    /**
     * Changing the position has no effect on the command text until updateCommand is called.
     */
    public void setReadPosition(int readPosition) {
        mReadPosition = readPosition;
    }

    public int getReadPosition() {
        return mReadPosition;
    }


    //////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    //////////////////////////////////////////////////////////////////

    /**
     * Creating instance of this class
     *
     * @param identifier
     * @param sendTimeOut
     * @param listener
     * @param interfaceCommand
     * @param sendUntilError
     * @param decode
     * @param endCommand
     * @param position
     * @param offset
     * @see BluetoothCommand
     */
    public BluetoothCommandRead(int identifier, long sendTimeOut, ResponseListener listener, boolean interfaceCommand, boolean sendUntilError, boolean decode, boolean endCommand, int position, int offset) {
        // The base command is set to bare "FILE READ" first and replaced right below with the
        // formatted text.
        super(identifier, COMMAND, sendTimeOut, listener, interfaceCommand, sendUntilError, decode, endCommand);

        mCommandBackup = COMMAND;

        // FORMAT COMMAND
        setCommand(COMMAND + " " + Integer.toHexString(position) + "\n");

        // Kept in decimal; only the command text uses hexadecimal.
        mReadPosition = position;
        mReadOffset = offset;
    }


    //////////////////////////////////////////////////////////////////
    // ACTION METHODS
    //////////////////////////////////////////////////////////////////

    public void updateCommand() {
        // FORMAT COMMAND
        setCommand(mCommandBackup + " " + Integer.toHexString(mReadPosition) + "\n");
    }
}
