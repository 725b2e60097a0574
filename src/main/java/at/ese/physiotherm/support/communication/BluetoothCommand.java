package at.ese.physiotherm.support.communication;

import android.os.Handler;

////////////////////////////////////////////////////////////////////////////////
/**
 * This class is a container for command information. It contains attributes like {@link ResponseListener} to give the responses
 * to calling class. It's also containing a command, timeout send until error and interface download command.
 *
 * @see BluetoothUtil
 * @see ResponseListener
 */
public class BluetoothCommand {

    //////////////////////////////////////////////////////////////////
    // CLASS VARIABLES
    //////////////////////////////////////////////////////////////////

    /**
     * This is the identifier will be returned back on response. It will be used to map with response content and differential responses when
     * the same response listener is waiting so many different responses
     */
    private final int mIdentifier;

    /**
     * In this filed contains the text command to send to bluetooth
     */
    private String mCommand;

    /**
     * Time to wait the microcontroller to lunch a response for the sent command
     */
    private final long mSendTimeOut;

    /**
     * {@link Handler} to check when response time is out
     */
    private Handler mCommunicationFailureHandler;

    /**
     * {@link Runnable}
     */
    private Runnable mCommunicationFailureRunnable;

    /**
     * {@link ResponseListener} to receive response when process is finish
     */
    private final ResponseListener mBluetoothResponseListener;

    /**
     * If no response from bluetooth device we trigger an timeout after some time, and then we use this attribute to receive the command again
     */
    private boolean mSendUntilError;

    /**
     * This attribute is to know if the result needs to be decode or not
     */
    private final boolean mDecode;

    /**
     * This attribute is to know it's finished to send and has returned a result
     */
    private boolean mFinished;

    /**
     * This attribute will know if we will end automatically the response
     */
    private final boolean mEndCommand;

    /**
     * This attribute will tell to do a check for automatically timeout
     */
    private boolean mCheckRunnableRunning;

    /**
     * This attribute will tell if this command it's send from the interface
     */
    private final boolean mInterfaceCommand;

    /**
     * Some commands, like temperature command return list data
     */
    private boolean mListData;


    //////////////////////////////////////////////////////////////////
    // GETTER SETTER
    //////////////////////////////////////////////////////////////////

    public boolean isInterfaceCommand() {
        // Set only through the constructor; the seven-argument constructor always uses false.
        return mInterfaceCommand;
    }

    public boolean isEndCommand() {
        return mEndCommand;
    }

    public int getIdentifier() {
        return mIdentifier;
    }

    public boolean isDecode() {
        return mDecode;
    }


    /**
     * Mutable so the sender can switch off resending after a timeout.
     */
    public boolean isSendUntilError() {
        return mSendUntilError;
    }

    public void setSendUntilError(boolean sendUntilError) {
        mSendUntilError = sendUntilError;
    }

    public ResponseListener getBluetoothResponseListener() {
        return mBluetoothResponseListener;
    }

    public void setFinished(boolean finished) {
        mFinished = finished;
    }

    public boolean isFinished() {
        return mFinished;
    }

    /**
     * Every constructor starts this as true.
     */
    public boolean isCheckRunnableRunning() {
        return mCheckRunnableRunning;
    }

    public void setCheckRunnable(boolean check) {
        mCheckRunnableRunning = check;
    }

    /**
     * Must be set before startCheckHandler; postDelayed is given this runnable as it stands.
     */
    public void setCommunicationFailureRunnable(Runnable runnable) {
        mCommunicationFailureRunnable = runnable;
    }

    /**
     * Subclasses rebuild the command text through this setter when their position changes.
     */
    public void setCommand(String command) {
        mCommand = command;
    }

    public String getCommand() {
        return mCommand;
    }

    /**
     * Null until startCheckHandler has run.
     */
    public Handler getCommunicationFailureHandler() {
        return mCommunicationFailureHandler;
    }

    public void setListData(boolean listData) {
        mListData = listData;
    }

    public boolean isListData() {
        return mListData;
    }


    //////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    //////////////////////////////////////////////////////////////////


    /**
     * Creating instance of this class
     *
     * @param identifier                {@link #mIdentifier}
     * @param command                   {@link #mCommand}
     * @param sendTimeOut               {@link #mSendTimeOut}
     * @param bluetoothResponseListener {@link #mBluetoothResponseListener}
     * @param interfaceCommand          {@link #mInterfaceCommand}
     * @param sendUntilError            {@link #mSendUntilError}
     * @param decode                    {@link #mDecode}
     * @param listData                  {@link #mListData}
     * @param endCommand                {@link #mEndCommand}
     */
    public BluetoothCommand(int identifier, String command, long sendTimeOut, ResponseListener bluetoothResponseListener, boolean interfaceCommand, boolean sendUntilError, boolean decode, boolean listData, boolean endCommand) {
        // Full constructor; the only one that takes listData.
        this.mIdentifier = identifier;
        this.mCommand = command;
        this.mSendTimeOut = sendTimeOut;
        mCheckRunnableRunning = true;
        this.mBluetoothResponseListener = bluetoothResponseListener;
        this.mSendUntilError = sendUntilError;
        this.mDecode = decode;
        this.mEndCommand = endCommand;
        mInterfaceCommand = interfaceCommand;
        mListData = listData;
    }

    /**
     * Creating instance of this class
     *
     * @param identifier                {@link #mIdentifier}
     * @param command                   {@link #mCommand}
     * @param sendTimeOut               {@link #mSendTimeOut}
     * @param bluetoothResponseListener {@link #mBluetoothResponseListener}
     * @param sendUntilError            {@link #mSendUntilError}
     * @param decode                    {@link #mDecode}
     * @param endCommand                {@link #mEndCommand}
     */
    public BluetoothCommand(int identifier, String command, long sendTimeOut, ResponseListener bluetoothResponseListener, boolean sendUntilError, boolean decode, boolean endCommand) {
        // Builds a command that is not an interface command and not list data.
        this.mIdentifier = identifier;
        this.mCommand = command;
        this.mSendTimeOut = sendTimeOut;
        mCheckRunnableRunning = true;
        this.mBluetoothResponseListener = bluetoothResponseListener;
        this.mSendUntilError = sendUntilError;
        this.mDecode = decode;
        this.mEndCommand = endCommand;
        this.mInterfaceCommand = false;
        mListData = false;
    }

    /**
     * Creating instance of this class
     *
     * @param identifier                {@link #mIdentifier}
     * @param command                   {@link #mCommand}
     * @param sendTimeOut               {@link #mSendTimeOut}
     * @param bluetoothResponseListener {@link #mBluetoothResponseListener}
     * @param interfaceCommand          {@link #mInterfaceCommand}
     * @param sendUntilError            {@link #mSendUntilError}
     * @param decode                    {@link #mDecode}
     * @param endCommand                {@link #mEndCommand}
     */
    public BluetoothCommand(int identifier, String command, long sendTimeOut, ResponseListener bluetoothResponseListener, boolean interfaceCommand, boolean sendUntilError, boolean decode, boolean endCommand) {
        // Like the full constructor, but listData is always false.
        this.mIdentifier = identifier;
        this.mCommand = command;
        this.mSendTimeOut = sendTimeOut;
        mCheckRunnableRunning = true;
        this.mBluetoothResponseListener = bluetoothResponseListener;
        this.mSendUntilError = sendUntilError;
        this.mDecode = decode;
        this.mEndCommand = endCommand;
        mInterfaceCommand = interfaceCommand;
        mListData = false;
    }

    //////////////////////////////////////////////////////////////////
    // ACTION METHODS
    //////////////////////////////////////////////////////////////////

    /**
     * Start the command check, and wait for a response. If to much time of waiting occurs an timeout is called so a listener can used
     * to receive that timeout event
     */
    public void startCheckHandler() {
        // new Handler() binds to the looper of the calling thread, so this must run on a thread
        // with a looper. The timeout runnable then runs on that thread.
        mCommunicationFailureHandler = new Handler();
        // A second call replaces the handler; a runnable posted by the first call can then no
        // longer be removed by stopCheckHandler.
        mCommunicationFailureHandler.postDelayed(mCommunicationFailureRunnable, mSendTimeOut);
    }

    /**
     * Remove the callbacks and stop the timeout handler
     */
    public void stopCheckHandler() {
        // Safe to call before startCheckHandler; it then does nothing.
        if (mCommunicationFailureHandler != null) {
            mCommunicationFailureHandler.removeCallbacks(mCommunicationFailureRunnable);
        }
    }
}
