package at.ese.physiotherm.support.communication;

/**
 * BluetoothCommandReadLog is a basic structure for text commands that must be send through bluetooth to the physioterm device
 * to read LOG files, if the file is too long is broke down in several sub commands, with an offset  position
 * <p/>
 * <p/>
 * This basic structure will break up big text commands.
 * Those big text commands will be abbreviated as a reference pointer an offset, to know where to continued reading,
 * the offset will be the opportunity to know from where to start reading or writing
 */
public class BluetoothCommandReadLog extends BluetoothCommand {


    //////////////////////////////////////////////////////////////////
    // CLASS VARIABLES
    //////////////////////////////////////////////////////////////////

    /**
     * Command text to read log data
     */
    private static final String COMMAND = "LOG READ ";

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
     * The command text is not rebuilt here; call updateCommand afterwards.
     */
    public void setReadPosition(int readPosition) {
        mReadPosition = readPosition;
    }

    public int getReadPosition() {
        return mReadPosition;
    }


    //////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    //////////////////////////////////////////////////////////////////

    /**
     * Creating instance of this class
     *
     * @param identifier       {@link BluetoothCommand#mIdentifier}
     * @param sendTimeOut      {@link BluetoothCommand#mSendTimeOut}
     * @param listener         {@link ResponseListener}
     * @param interfaceCommand {@link BluetoothCommand#mInterfaceCommand}
     * @param sendUntilError   {@link BluetoothCommand#mSendUntilError}
     * @param decode           {@link BluetoothCommand#mDecode}
     * @param endCommand       {@link BluetoothCommand#mEndCommand}
     * @param position         {@link #mReadPosition}
     * @param offset           {@link #mReadOffset}
     */
    public BluetoothCommandReadLog(int identifier, long sendTimeOut, ResponseListener listener, boolean interfaceCommand, boolean sendUntilError, boolean decode, boolean endCommand, int position, int offset) {
        // The base command is set to "LOG READ " first and replaced right below with the formatted
        // text.
        super(identifier, COMMAND, sendTimeOut, listener, interfaceCommand, sendUntilError, decode, endCommand);

        mCommandBackup = COMMAND;

        // FORMAT COMMAND
        setCommand(COMMAND + Integer.toHexString(position) + "\n");

        // Kept in decimal; only the command text uses hexadecimal.
        mReadPosition = position;
        mReadOffset = offset;
    }


    //////////////////////////////////////////////////////////////////
    // ACTION METHODS
    //////////////////////////////////////////////////////////////////
    public void updateCommand() {
        // FORMAT COMMAND
        setCommand(mCommandBackup + Integer.toHexString(mReadPosition) + "\n");
    }
}
