package at.ese.physiotherm.support.communication;

/**
 * BluetoothCommandWrite is a basic structure for text commands that must be send through bluetooth to the physioterm device
 * to write COBS data into the physioterm file system
 * <p/>
 * <p/>
 * This structure uses a subclass with several attributes to split the big data in several parts and send with its writing offset
 */
public class BluetoothCommandWrite extends BluetoothCommand {


    //////////////////////////////////////////////////////////////////
    // CLASS VARIABLES
    //////////////////////////////////////////////////////////////////

    /**
     * Command text to write file data
     */
    private static final String COMMAND = "FILE WRITE";

    /**
     * Data has to be written
     */
    private final String mData;

    /**
     * This is a backup of the command
     */
    private final String mCommandBackup;

    /**
     * Cursor writing position on the entire file
     */
    private int mWritePosition;

    /**
     * End cursor writing position on the entire file
     */
    private int mEndWritePosition;

    /**
     * The next portion of <code>mData</code> that will be send
     */
    private String mSendData;

    //////////////////////////////////////////////////////////////////
    // GETTER SETTER
    //////////////////////////////////////////////////////////////////

    public int getEndWritingPosition() {
        // Character index in mData where the current chunk ends, exclusive.
        return mEndWritePosition;
    }

    public int getWritePosition() {
        return mWritePosition;
    }

    /**
     * Does not reselect the chunk; updateCommand must be called to pick the data for the new
     * position.
     */
    public void setWritePosition(int readPosition) {
        mWritePosition = readPosition;
    }

    public String getData() {
        return mData;
    }


    //////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    //////////////////////////////////////////////////////////////////

    /**
     * Creating instance of this class
     *
     * @param identifier
     * @param data
     * @param writePosition
     * @param sendTimeOut
     * @param listener
     * @param interfaceCommand
     * @param sendUntilError
     * @param decode
     * @param endCommand
     * @see BluetoothCommand
     */
    public BluetoothCommandWrite(int identifier, long sendTimeOut, ResponseListener listener, boolean interfaceCommand, boolean sendUntilError, boolean decode, boolean endCommand, String data, int writePosition) {
        // The base command set here is never sent, because getCommand is overridden below.
        super(identifier, COMMAND, sendTimeOut, listener, interfaceCommand, sendUntilError, decode, endCommand);

        mData = data;
        mCommandBackup = COMMAND;

        // A character index into mData; updateCommand ends the chunk 128 characters after it.
        mWritePosition = writePosition;

        // UPDATE THE COMMAND
        updateCommand();
    }

    //////////////////////////////////////////////////////////////////
    // ACTION METHODS
    //////////////////////////////////////////////////////////////////
    @Override
    public String getCommand() {
        // The position is halved before hex formatting, two characters per byte; for example
        // character 256 is sent as byte offset "80".
        return mCommandBackup + " " + Integer.toHexString(mWritePosition / 2) + " " + mSendData + "\n";
    }

    /**
     * Picks the chunk of up to 128 characters that starts at mWritePosition.
     */
    public void updateCommand() {
        // The chunk ends 128 characters after its start
        mEndWritePosition = mWritePosition + 128;
        // The last chunk is cut at the data length; with 300 characters the third call sends 256
        // to 300.
        if (mEndWritePosition < mData.length()) {
            // substring throws if mWritePosition is greater than the data length.
            mSendData = mData.substring(mWritePosition, mEndWritePosition);
        } else {
            mSendData = mData.substring(mWritePosition, mData.length());
        }
    }


}
