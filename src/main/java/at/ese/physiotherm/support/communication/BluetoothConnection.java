package at.ese.physiotherm.support.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import at.ese.physiotherm.support.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * this class is responsible for the communication to the PHYSIOtherm device<br>
 * the commands will be pushed into a queue and sent to the PHYSIOtherm device one by one<br>
 * for each command, there should be a ResponseListener attached<br>
 * which handles the response from the PHYSIOtherm device
 */
public class BluetoothConnection extends Observable
{
    /**
     * if true, system output logs will be printed
     */
    private static final boolean LOG_OUTPUT = true;

    /**
     * number of reconnection attempts before a connection failure is reported
     */
    private static final int ERROR_RETRY_COUNT = 10;

    /**
     * the context this connection is running in
     */
    private final Context mContext;


    /**
     * the list of paired physiotherm devices
     */
    private List<BluetoothDevice> mPhysiothermDevices;

    /**
     * the one selected ph device of the list above
     */
    private BluetoothDevice mBluetoothDevice;

    /**
     * standard app UUID
     */
    private static final UUID BTMODULEUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // android built in classes for bluetooth operations
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Created in start() and closed by stop(), forceStop() and by the connection thread when
     * connect() fails; after a failed connect the same closed socket is still handed to
     * ConnectedThread.
     */
    private BluetoothSocket btSocket = null;


    // message type used for received data
    final int handlerState = 0;

    /**
     * Rebuilt each time sendNextCommandToBluetooth() runs while connected, so received chunks
     * always go to the handler of the latest send; ConnectedThread posts to whatever instance is
     * current at the moment of reading.
     */
    private Handler bluetoothIn;


    /**
     * the thread for establishing the connection to the PHYSIOtherm device
     */
    private Thread mConnectionThread;


    /**
     * Reads the socket in a loop and forwards each chunk to bluetoothIn; only created once
     * connect() has returned without the connection thread being interrupted.
     */
    private ConnectedThread mConnectedThread;

    /**
     * true, if the connection is established
     */
    private boolean mConnected;

    /**
     * the list of commands which should be transferred to the PHYSIOtherm device
     */
    private final List<BluetoothCommand> mBluetoothCommandList;

    /**
     * the current command, which should be/has been sent
     */
    private BluetoothCommand mCurrentBluetoothCommand;

    /**
     * if true, the command queue is active
     */
    private boolean mRunning;

    /**
     * Position of mCurrentBluetoothCommand in mBluetoothCommandList; reset to 0 whenever the list
     * is cleared so it never points past the end of an emptied list.
     */
    private int mCurrentBluetoothCommandIndex;

    /**
     * Starts at 1 because chunk 0 is the command as first queued; each OK reply moves the read
     * position to mReadCounter * readOffset, e.g. an offset of 64 gives positions 64, 128, 192.
     */
    private int mReadCounter;

    /**
     * Starts at 0 and is incremented before use, so the first follow-up write begins at 1 * 128
     * hex characters, i.e. at 64 bytes.
     */
    private int mWriteCounter;

    /**
     * Set by stopCurrentCommand() so that replies still arriving for an abandoned queue are
     * neither processed nor passed on to response listeners; cleared again when a new queue starts
     * sending.
     */
    private boolean mSkipping;


    /**
     * Commands are held in a CopyOnWriteArrayList because they are added by callers while the
     * handler and the retry runnable iterate over, read and clear the same list.
     */
    public BluetoothConnection(Context context)
    {
        this.mContext = context;
        this.mBluetoothCommandList = new CopyOnWriteArrayList<BluetoothCommand>();
    }


    public boolean isConnected()
    {
        return mConnected;
    }


    /**
     * Abandons the whole queue, not only the current command: the failure check is stopped, a
     * pending connection attempt is interrupted and every queued command is dropped. The next add
     * starts a new queue because mRunning is false.
     */
    public synchronized void stopCurrentCommand()
    {
        mSkipping = true;
        mRunning = false;
        if (mCurrentBluetoothCommand != null)
        {
            mCurrentBluetoothCommand.setCheckRunnable(false);
            mCurrentBluetoothCommand.stopCheckHandler();
            if (mConnectionThread != null)
            {
                mConnectionThread.interrupt();
            }
        }
        this.mBluetoothCommandList.clear();
        mCurrentBluetoothCommandIndex = 0;
    }


    /**
     * initializes the connection<br>
     * checks if the bluetooth is supported and enabled on the android device
     */
    public void init()
    {
        // getDefaultAdapter() returns null when the device has no Bluetooth, which checkBTState()
        // reports; searchPhysiothermDevices() needs a non-null adapter.
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.checkBTState();
    }


    /**
     * searches for paired physiotherm devices<br>
     * android shows all bluetooth device which it is paired with -> even if they are out of range
     */
    public List<BluetoothDevice> searchPhysiothermDevices()
    {
        this.mPhysiothermDevices = new ArrayList<BluetoothDevice>();
        Set<BluetoothDevice> pairedDevices = this.mBluetoothAdapter.getBondedDevices();
        if (pairedDevices != null)
        {
            for (BluetoothDevice device : pairedDevices)
            {
                // Only paired devices whose name contains "PHYSIOcontrol" are offered; a bonded
                // device without a name is not.
                if (device.getName() != null && device.getName().contains("PHYSIOcontrol"))
                {
                    this.mPhysiothermDevices.add(device);
                }
            }
        }
        return mPhysiothermDevices;
    }


    /**
     * sets the paired device which should be used for a connection
     */
    public void setBluetoothDevice(BluetoothDevice device)
    {
        this.mBluetoothDevice = device;
    }


    /**
     * starts the connection to the PHYSIOtherm device
     */
    public void start(final Handler pCallbackHandler)
    {
        // if the android device is not connected to the physiotherm, and if there is a physiotherm device
        if (!mConnected && mBluetoothDevice != null)
        {
            // create the channel from the android device to the physiotherm
            try
            {
                btSocket = createBluetoothSocket(mBluetoothDevice);
            }
            catch (IOException e)
            {
                // Nothing to connect: the callback still tells the caller the attempt is over, and
                // the caller's request then fails as on a failed connect.
                Log.e(BluetoothConnection.class.getSimpleName(), "Socket creation failed");
                pCallbackHandler.obtainMessage(0, 0, -1, 0).sendToTarget();
                return;
            }

            // initialize the connection of the physiotherm
            this.mConnectionThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Establish the connection.
                    try
                    {
                        // Blocking call, which is why it runs on its own thread; mConnected is
                        // only set when it returns normally.
                        btSocket.connect();
                        mConnected = true;
                    }
                    catch (IOException e)
                    {
                        // on error, close the connection
                        try
                        {
                            btSocket.close();
                        }
                        catch (IOException e2)
                        {
                        }
                    }

                    // continue the flow here when it is not interrupted while it was connecting
                    if (!Thread.currentThread().isInterrupted())
                    {
                        // only a connected socket gets a reader; a failed attempt still calls
                        // back, and the caller's request then fails while mConnected is false
                        if (mConnected)
                        {
                            // initialize the connected thread, that has which classes are needed for bluetooth in and output
                            mConnectedThread = new ConnectedThread(btSocket);

                            // start bluetooth thread to receive data
                            mConnectedThread.start();
                        }
                        // send empty message (not needed here), only for callback
                        pCallbackHandler.obtainMessage(0, 0, -1, 0).sendToTarget();

                    }
                }
            });
            this.mConnectionThread.start();
        }
    }


    /**
     * stops the connection to the PHYSIOtherm device
     */
    public void stop()
    {
        // if it is initialized and connected
        if (mConnected && mBluetoothDevice != null)
        {
            try
            {
                // Closing the socket makes the blocking read in ConnectedThread throw, which ends
                // that thread's loop.
                btSocket.close();
                mConnected = false;
                if (mCurrentBluetoothCommand != null)
                {
                    mCurrentBluetoothCommand.stopCheckHandler();
                }
            }
            catch (IOException ignored)
            {
            }
        }
    }


    /**
     * Closes the socket even when mConnected is false or no device is selected; btSocket must
     * already have been created.
     */
    public void forceStop()
    {
        try
        {
            btSocket.close();
            mConnected = false;
            if (mCurrentBluetoothCommand != null)
            {
                mCurrentBluetoothCommand.stopCheckHandler();
            }
        }
        catch (IOException ignored)
        {
        }
    }


    /**
     * adds a bluetooth command to the queue which should be sent to the PHYSIOtherm device
     *
     * @param command the command to send
     */
    public void addBluetoothCommandToQueue(int pIdentifier, String command, ResponseListener pResponseListener,
            boolean pSendUntilError, boolean pDecode, boolean pEndCommand)
    {
        // The device expects every command to end in a line break; the timeout of 8000 ms is given
        // per command.
        BluetoothCommand pCommand = new BluetoothCommand(pIdentifier, command + '\n', 8000L,
                pResponseListener, pSendUntilError, pDecode, pEndCommand);
        // Every queued command gets its own retry runnable, so each one keeps its own retry count.
        pCommand.setCommunicationFailureRunnable(new CustomConnectionRunnable(pCommand));
        this.mBluetoothCommandList.add(pCommand);
        if (LOG_OUTPUT)
        {
            Log.i(BluetoothConnection.class.getSimpleName(), "Added command \"" + command + "\" to queue");
        }
        // Only the first add starts the queue; later adds are picked up by the index walk in
        // sendNextCommandToBluetooth() while mRunning is true.
        if (!mRunning)
        {
            initSendingToBluetooth();
        }
    }


    public void addBluetoothCommandToQueue(int pIdentifier, String command, ResponseListener pResponseListener,
            boolean pInterfaceCommand, boolean pSendUntilError, boolean pDecode, boolean pEndCommand)
    {
        BluetoothCommand pCommand = new BluetoothCommand(pIdentifier, command + '\n', 8000L,
                pResponseListener, pInterfaceCommand, pSendUntilError, pDecode, pEndCommand);
        pCommand.setCommunicationFailureRunnable(new CustomConnectionRunnable(pCommand));
        this.mBluetoothCommandList.add(pCommand);
        if (LOG_OUTPUT)
        {
            Log.i(BluetoothConnection.class.getSimpleName(), "Added command \"" + command + "\" to queue");
        }
        if (!mRunning)
        {
            initSendingToBluetooth();
        }
    }


    public void addBluetoothCommandToQueue(BluetoothCommand bluetoothCommand)
    {
        bluetoothCommand.setCommunicationFailureRunnable(new CustomConnectionRunnable(bluetoothCommand));
        this.mBluetoothCommandList.add(bluetoothCommand);
        if (LOG_OUTPUT)
        {
            // Trims two characters from the end for the log, assuming the command ends with a
            // two-character terminator; a command shorter than 2 characters would throw.
            Log.i(BluetoothConnection.class.getSimpleName(),
                    "Added command \"" + bluetoothCommand.getCommand().substring(0, bluetoothCommand.getCommand().length() - 2) + "\" to queue");
        }
        if (!mRunning)
        {
            initSendingToBluetooth();
        }
    }


    /**
     * init the sending of the commands
     */
    private void initSendingToBluetooth()
    {
        this.mRunning = true;
        mSkipping = false;
        // Read and write counters are reset per command, so every paged command starts from its
        // first follow-up chunk.
        mReadCounter = 1;
        mWriteCounter = 0;
        if (LOG_OUTPUT)
        {
            Log.i(BluetoothConnection.class.getSimpleName(), "--------------------------------");
        }

        mCurrentBluetoothCommandIndex = 0;
        mCurrentBluetoothCommand = null;

        sendNextCommandToBluetooth();
    }


    /**
     * sends the next bluetooth command
     */
    private void sendNextCommandToBluetooth()
    {
        // Commands sent until an error are sent again unchanged until an error reply ends them.
        // Any other command only advances the queue once it is marked finished, and the method
        // returns when nothing is left.
        if (mCurrentBluetoothCommand != null)
        {
            if (!mCurrentBluetoothCommand.isSendUntilError())
            {
                if (!mCurrentBluetoothCommand.isFinished())
                {
                    return;
                }
                if (mCurrentBluetoothCommandIndex + 1 < this.mBluetoothCommandList.size())
                {
                    mCurrentBluetoothCommandIndex++;
                    mCurrentBluetoothCommand = this.mBluetoothCommandList.get(mCurrentBluetoothCommandIndex);
                    mReadCounter = 1;
                    mWriteCounter = 0;
                }
                else
                {
                    return;
                }
            }

        }
        else
        {
            // First call after initSendingToBluetooth(): index is 0 and the list is expected to
            // hold at least one command, otherwise get() throws.
            mCurrentBluetoothCommand = this.mBluetoothCommandList.get(mCurrentBluetoothCommandIndex);
        }

        // The failure check is armed before the send; a reply stops it, and if none arrives
        // CustomConnectionRunnable retries.
        mCurrentBluetoothCommand.setCheckRunnable(true);
        this.mCurrentBluetoothCommand.startCheckHandler();


        // if it is initialized and connected
        if (mConnected && mBluetoothDevice != null)
        {

            // Handler for receiving the data from the bluetooth device
            this.bluetoothIn = new Handler()
            {
                private final StringBuilder recDataString = new StringBuilder();
                final StringBuilder data = new StringBuilder();


                @Override
                public void handleMessage(android.os.Message msg)
                {
                    // if message is what we want
                    if (msg.what == handlerState)
                    {
                        // read data(string) from IO buffer
                        String readMessage = (String) msg.obj;

                        // keep appending to string until a line break arrives
                        recDataString.append(readMessage);

                        // if full line was received
                        if (recDataString.indexOf("\n") > 0 && LOG_OUTPUT && !mSkipping)
                        {
                            mCurrentBluetoothCommand.stopCheckHandler();

                            if (recDataString.toString().contains("OK"))
                            {
                                if (LOG_OUTPUT)
                                {
                                    Log.d(BluetoothConnection.class.getSimpleName(), recDataString.toString());
                                }

                                // strip the leading acknowledge and the trailing line break, if there is any payload
                                if (recDataString.toString().length() > 5)
                                {
                                    // Drops the first three characters and the last two, e.g. "OK
                                    // 1A2B\r\n" (9 characters) gives "1A2B". Replies of 5
                                    // characters or less are treated as plain acknowledgements
                                    // with no payload.
                                    data.append(recDataString.toString().substring(3, recDataString.length() - 2));
                                }

                                if (LOG_OUTPUT)
                                {
                                    Log.d(BluetoothConnection.class.getSimpleName(), "hexString length: " + data.length());
                                }
                                // Paged read: the request is moved to the next chunk and sent
                                // again without notifying the listener. Paging goes on until the
                                // device answers with something other than OK, which the else
                                // branch handles.
                                if (mCurrentBluetoothCommand instanceof BluetoothCommandRead)
                                {
                                    BluetoothCommandRead pCommand = (BluetoothCommandRead) mCurrentBluetoothCommand;
                                    pCommand.setReadPosition(mReadCounter * pCommand.getReadOffset());
                                    pCommand.updateCommand();
                                    sendCurrentCommand();
                                    mReadCounter++;
                                    recDataString.delete(0, recDataString.length());
                                    return;
                                }
                                if (mCurrentBluetoothCommand instanceof BluetoothCommandWrite)
                                {
                                    BluetoothCommandWrite bluetoothCommandWrote = (BluetoothCommandWrite) mCurrentBluetoothCommand;
                                    // Data is counted in hex characters, 2 per byte, so 64 bytes
                                    // means 128 characters. Only data longer than one chunk and
                                    // not yet fully written is sent again from the next position.
                                    if (bluetoothCommandWrote.getData().length() > BluetoothConstants.BLUETOOTH_MAX_WRITE_BYTES * 2 &&
                                            bluetoothCommandWrote.getEndWritingPosition() < (bluetoothCommandWrote.getData().length()))
                                    {
                                        mWriteCounter++;
                                        bluetoothCommandWrote.setWritePosition(mWriteCounter * (BluetoothConstants.BLUETOOTH_MAX_WRITE_BYTES * 2));
                                        bluetoothCommandWrote.updateCommand();
                                        recDataString.delete(0, recDataString.length());
                                        // This runs after recDataString was emptied, so its length
                                        // is 0 and nothing is removed from data here.
                                        data.delete(0, recDataString.length());
                                        sendCurrentCommand();
                                        return;
                                    }
                                }
                                // Unlike a paged read, the log read moves its position forward and
                                // still falls through, so every chunk is delivered to the
                                // listener.
                                if (mCurrentBluetoothCommand instanceof BluetoothCommandReadLog)
                                {
                                    BluetoothCommandReadLog pCommand = (BluetoothCommandReadLog) mCurrentBluetoothCommand;
                                    pCommand.setReadPosition(mReadCounter * pCommand.getReadOffset());
                                    pCommand.updateCommand();
                                    mReadCounter++;
                                }

                                if (mCurrentBluetoothCommand.isDecode())
                                {
                                    // decode to byte-array, if command has the flag on
                                    if (mCurrentBluetoothCommand.isInterfaceCommand())
                                    {
                                        LoadedDataObject parsedMessage = new LoadedDataObject(mCurrentBluetoothCommand.getIdentifier(),
                                                BluetoothDecoder.hexStringToByteArray(data.toString()));
                                        parsedMessage.setEndObject(mCurrentBluetoothCommand.isEndCommand());
                                        // inform all registered observers about a new message
                                        if (LOG_OUTPUT && !mSkipping)
                                        {
                                            mCurrentBluetoothCommand.getBluetoothResponseListener().onSuccess(parsedMessage);
                                        }
                                    }
                                    else
                                    {
                                        LoadedDataObject parsedMessage = new LoadedDataObject(mCurrentBluetoothCommand.getIdentifier(),
                                                BluetoothDecoder.hexStringToString(data.toString()));
                                        parsedMessage.setEndObject(mCurrentBluetoothCommand.isEndCommand());
                                        // inform all registered observers about a new message
                                        if (LOG_OUTPUT && !mSkipping)
                                        {
                                            mCurrentBluetoothCommand.getBluetoothResponseListener().onSuccess(parsedMessage);
                                        }
                                    }
                                }
                                else
                                {
                                    // inform all registered observers about a new message
                                    LoadedDataObject parsedMessage = new LoadedDataObject(mCurrentBluetoothCommand.getIdentifier(), data.toString());
                                    parsedMessage.setEndObject(mCurrentBluetoothCommand.isEndCommand());
                                    if (LOG_OUTPUT && !mSkipping)
                                    {
                                        mCurrentBluetoothCommand.getBluetoothResponseListener().onSuccess(parsedMessage);
                                    }
                                }
                            }
                            else
                            {
                                // A non-OK reply ends a paged read: the data collected so far is
                                // delivered as its result. It also ends a command sent until an
                                // error, which then reports an empty last chain element.
                                Log.e(BluetoothConnection.class.getSimpleName(), recDataString.toString());

                                if (mCurrentBluetoothCommand instanceof BluetoothCommandRead)
                                {

                                    if (mCurrentBluetoothCommand.isDecode())
                                    {
                                        // decode to byte-array, if command has the flag on
                                        if (mCurrentBluetoothCommand.isInterfaceCommand())
                                        {
                                            LoadedDataObject parsedMessage = new LoadedDataObject(mCurrentBluetoothCommand.getIdentifier(),
                                                    BluetoothDecoder.hexStringToByteArray(data.toString()));
                                            parsedMessage.setEndObject(mCurrentBluetoothCommand.isEndCommand());
                                            // inform all registered observers about a new message
                                            if (LOG_OUTPUT && !mSkipping)
                                            {
                                                mCurrentBluetoothCommand.getBluetoothResponseListener().onSuccess(parsedMessage);
                                            }
                                        }
                                        else
                                        {
                                            LoadedDataObject parsedMessage = new LoadedDataObject(mCurrentBluetoothCommand.getIdentifier(),
                                                    BluetoothDecoder.hexStringToString(data.toString()));
                                            parsedMessage.setEndObject(mCurrentBluetoothCommand.isEndCommand());
                                            // inform all registered observers about a new message
                                            if (LOG_OUTPUT && !mSkipping)
                                            {
                                                mCurrentBluetoothCommand.getBluetoothResponseListener().onSuccess(parsedMessage);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // inform all registered observers about a new message
                                        LoadedDataObject parsedMessage = new LoadedDataObject(mCurrentBluetoothCommand.getIdentifier(), data.toString());
                                        parsedMessage.setEndObject(mCurrentBluetoothCommand.isEndCommand());
                                        if (LOG_OUTPUT && !mSkipping)
                                        {
                                            mCurrentBluetoothCommand.getBluetoothResponseListener().onSuccess(parsedMessage);
                                        }
                                    }

                                }
                                else if (mCurrentBluetoothCommand.isSendUntilError())
                                {
                                    mCurrentBluetoothCommand.setSendUntilError(false);
                                    LoadedDataObject parsedMessage = new LoadedDataObject(mCurrentBluetoothCommand.getIdentifier(), "");
                                    parsedMessage.setLastChainObject(true);
                                    parsedMessage.setEndObject(mCurrentBluetoothCommand.isEndCommand());
                                    // inform all registered observers about a new message
                                    if (LOG_OUTPUT && !mSkipping)
                                    {
                                        mCurrentBluetoothCommand.getBluetoothResponseListener().onSuccess(parsedMessage);
                                    }
                                    // When this was the last queued command, the queue is reset
                                    // here because the general reset below skips commands still
                                    // marked send-until-error. The flag was cleared above, so the
                                    // reset below also applies.
                                    if (mCurrentBluetoothCommandIndex + 1 >= mBluetoothCommandList.size())
                                    {
                                        mBluetoothCommandList.clear();
                                        mReadCounter = 1;
                                        mWriteCounter = 0;
                                        mCurrentBluetoothCommandIndex = 0;
                                        mRunning = false;
                                    }
                                }
                            }

                            recDataString.delete(0, recDataString.length());
                            data.delete(0, data.length());

                            // Last command handled: the queue is emptied and stopped, so the next
                            // add starts over at index 0 with fresh counters.
                            if (mCurrentBluetoothCommandIndex + 1 >= mBluetoothCommandList.size() &&
                                    !mCurrentBluetoothCommand.isSendUntilError())
                            {
                                mBluetoothCommandList.clear();
                                mReadCounter = 1;
                                mWriteCounter = 0;
                                mCurrentBluetoothCommandIndex = 0;
                                mRunning = false;
                            }

                            // Commands sent until an error are never marked finished, so
                            // sendNextCommandToBluetooth() sends them again instead of advancing.
                            if (!mCurrentBluetoothCommand.isSendUntilError())
                            {
                                mCurrentBluetoothCommand.setFinished(true);
                            }
                            sendNextCommandToBluetooth();
                        }
                    }
                }
            };

            sendCurrentCommand();
        }
        else
        {
            Log.e(BluetoothConnection.class.getCanonicalName(), "Bluetoothconnection not set properly.");
        }


    }


    /**
     * sends the current command to the physiotherm device
     */
    private void sendCurrentCommand()
    {
        // Requires a connection to have been made; mConnectedThread is only set after a connect
        // attempt completes.
        this.mConnectedThread.write(this.mCurrentBluetoothCommand.getCommand());
        if (LOG_OUTPUT)
        {
            Log.i(BluetoothConnection.class.getSimpleName(), "Send command: " + this.mCurrentBluetoothCommand.getCommand());
        }
    }


    /**
     * Checks if the android device has a bluetooth adapter and if it is running.<br>
     * If not and has a bluetooth adapter, it starts the adapter.
     */
    private void checkBTState()
    {
        // Check for Bluetooth support and then check to make sure it is turned on
        // Emulator doesn't support Bluetooth and will return null
        if (mBluetoothAdapter == null)
        {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.info_device_does_not_support_bluetooth),
                    Toast.LENGTH_LONG).show();
        }
        else
        {
            // enable() only requests the switch-on; the calling thread waits up to five seconds
            // for the adapter, and if it is still off, connecting fails as with a device out of
            // range.
            if (!mBluetoothAdapter.isEnabled())
            {
                mBluetoothAdapter.enable();
            }
            for (int i = 0; i < 50 && !mBluetoothAdapter.isEnabled(); i++)
            {
                SystemClock.sleep(100);
            }
        }
    }


    /**
     * create the bluetooth socket to the physiotherm
     *
     * @param device the device that should be connected
     */
    private BluetoothSocket createBluetoothSocket(BluetoothDevice device) throws IOException
    {
        // RFCOMM socket for the given service UUID; the connection is opened later by connect() on
        // the connection thread.
        return device.createRfcommSocketToServiceRecord(BTMODULEUUID);
    }


    /**
     * This class is responsible for the bluetooth send and receive operations
     */
    private class ConnectedThread extends Thread
    {
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;


        public ConnectedThread(BluetoothSocket socket)
        {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams, using temp objects because member streams are final
            try
            {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            }
            catch (IOException e)
            {
            }

            // Either stream stays null if getting it failed; read() or write() would then throw a
            // NullPointerException.
            this.mmInStream = tmpIn;
            this.mmOutStream = tmpOut;
        }


        public void run()
        {
            // Reads at most 256 bytes at a time; a reply may arrive split over several messages
            // and is put back together by the handler.
            byte[] buffer = new byte[256];
            int bytes;

            // Keep looping to listen for received messages
            while (true)
            {
                try
                {
                    // read bytes from input buffer
                    bytes = this.mmInStream.read(buffer);
                    // The stream has ended when read() returns -1. Bytes are decoded with the
                    // platform default charset.
                    if (bytes < 0)
                    {
                        break;
                    }
                    String readMessage = new String(buffer, 0, bytes);
                    // Send the obtained bytes to the receiving handler
                    bluetoothIn.obtainMessage(handlerState, bytes, -1, readMessage).sendToTarget();
                }
                catch (IOException e)
                {
                    break;
                }
            }
        }


        // sends data to the remote device
        public void write(String input) {
            byte[] msgBuffer = input.getBytes();           // send bytes to connected Bluetooth Device
            try {
                // Write failures are ignored; a lost command is only noticed through the failure
                // check timing out.
                mmOutStream.write(msgBuffer);
            }
            catch (IOException e)
            {
            }
        }

    }

    /**
     * Runs when a command has had no reply within its timeout. It reconnects and restarts the
     * queue up to ERROR_RETRY_COUNT times, then reports a connection failure and abandons the
     * queue.
     */
    private class CustomConnectionRunnable implements Runnable
    {
        private final BluetoothCommand mBluetoothCommand;

        /**
         * Kept per runnable, and each queued command has its own, so the limit of 10 applies to
         * each command separately.
         */
        private int mRetryCounter = 0;


        public CustomConnectionRunnable(BluetoothCommand command)
        {
            mBluetoothCommand = command;
        }


        @Override
        public void run()
        {
            // Tests the currently active command, not the one this runnable was created for.
            if (mCurrentBluetoothCommand.isCheckRunnableRunning())
            {
                if (mRetryCounter < ERROR_RETRY_COUNT)
                {
                    Log.e(BluetoothConnection.class.getCanonicalName(),
                            "Retrying " + mRetryCounter + " | " + mCurrentBluetoothCommand.getCommand());
                    stop();
                    if (!mConnected || mBluetoothAdapter == null)
                    {
                        init();
                    }
                    start(new Handler()
                    {
                        @Override
                        public void handleMessage(Message msg)
                        {
                            // All commands are marked unfinished and the queue restarts from index
                            // 0, so commands that already succeeded are sent again after
                            // reconnecting.
                            for (int i = 0; i < mBluetoothCommandList.size(); i++)
                            {
                                mBluetoothCommandList.get(i).setFinished(false);
                            }

                            initSendingToBluetooth();
                            // Schedules the next check itself, 8000 ms later, so repeated silence
                            // leads to the next retry.
                            mCurrentBluetoothCommand.getCommunicationFailureHandler().postDelayed(CustomConnectionRunnable.this,
                                    8000L);
                            mRetryCounter++;
                        }
                    });
                }
                else
                {
                    if (!mSkipping)
                    {
                        try
                        {
                            // The listener may belong to a UI that is already gone, so any
                            // exception it throws is caught and only logged.
                            mBluetoothCommand.getBluetoothResponseListener().onError(
                                    new LoadingErrorWrapper(mContext.getResources().getString(R.string.info_connection_failure), LoadingErrorIdentifier.TIME_OUT));
                        }
                        catch (Exception pE)
                        {
                            Log.e(BluetoothConnection.class.getSimpleName(),
                                    "Error message could not be shown - maybe fragment is already destroyed?");
                        }
                    }
                    // interrupt connection thread
                    stopCurrentCommand();
                }
            }
        }
    }
}
