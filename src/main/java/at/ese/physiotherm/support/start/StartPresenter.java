/*
 * Finds the paired devices reported by BluetoothUtil, starts its Bluetooth service for the one the
 * user or the list gives, then reads the module's app data through delayed posts on mHandler and
 * reports the result to the ResponseView. initBluetoothConnection either shows a device dialog,
 * whose confirm button starts the service, or starts the service for a lone device, or, with no
 * device, schedules a read directly. Any message from the service lands in connectionHandler,
 * which schedules a read after 100 ms. The answer arrives in onSuccess, which may power the module
 * on and poll again.
 */
package at.ese.physiotherm.support.start;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.communication.BluetoothCommandIdentifier;
import at.ese.physiotherm.support.communication.BluetoothDeserializer;
import at.ese.physiotherm.support.communication.BluetoothUtil;
import at.ese.physiotherm.support.communication.LoadedDataObject;
import at.ese.physiotherm.support.communication.LoadingErrorWrapper;
import at.ese.physiotherm.support.communication.ResponseListener;
import at.ese.physiotherm.support.communication.ResponseView;
import at.ese.physiotherm.support.data.CabineState;
import at.ese.physiotherm.support.util.error.ErrorAction;
import at.ese.physiotherm.support.util.error.ErrorHandler;

import java.util.List;

public class StartPresenter implements ResponseListener {

    private final ResponseView<Short> mResponseView;
    private final boolean mStartUp;
    private final Context mContext;
    private final Handler mHandler;
    /**
     * Ignores the message content, so every message the Bluetooth service posts here leads to one
     * more read scheduled 100 ms later.
     */
    private final Handler connectionHandler;
    private DialogInterface.OnClickListener mOnClickListener;
    private List<BluetoothDevice> mBluetoothDeviceList;
    private AlertDialog mDeviceDialog;
    private BluetoothDevice mChosenBluetoothDevice;
    /**
     * Set true as soon as a read is scheduled. While true, showBluetoothDeviceList builds the
     * dialog but does not show it. StartFragment clears it through setTryToConnect(false) when it
     * stops connecting.
     */
    private boolean mTryToConnect;
    private Runnable mStatusChecker;
    private boolean mHandlerStarted;
    private Runnable mInitStatus;
    private short mCabineState;

// ------------------------->Constructor

    public StartPresenter(Context context, ResponseView<Short> view, boolean startUp) {
        this.mResponseView = view;

        this.mHandler = new Handler();
        this.mStartUp = startUp;
        this.mContext = context;
        this.connectionHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                checkModuleState(100);
            }
        };
    }

// ------------------------->Getters / Setters

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public AlertDialog getDeviceDialog() {
        return mDeviceDialog;
    }

    public void setTryToConnect(boolean tryToConnect) {
        this.mTryToConnect = tryToConnect;
    }

// ------------------------->Action Handling

    @Override
    public void onSuccess(LoadedDataObject dataObject) {
        // 14: app data response
        if (dataObject.getTag() == BluetoothCommandIdentifier.INFO_DATA_APPDATA) {
            // Only in startup mode is the payload decoded into mCabineState and checked for
            // errors; otherwise the stored state is reported as it stands.
            if (mStartUp) {
                mCabineState = BluetoothDeserializer.getCabineState((byte[]) dataObject.getData());
                // The state is handled only when the error check returns code 0.
                if (ErrorHandler.checkError(mContext, dataObject, 2, ErrorAction.END, false, true, mOnClickListener)
                        .getCode() == 0) {
                    // A powered-off module gets the power-on command and a new read 4000 ms later,
                    // so polling repeats until another state comes back. For example, the first
                    // read gives POWER_OFF, the read at +4 s gives a state of 0 or more, and
                    // updateView gets that state.
                    if (mCabineState == CabineState.POWER_OFF) {
                        powerOnModule();
                        checkModuleState(4000);
                    } else if (mCabineState >= 0) {
                        if (mHandlerStarted) {
                            stopDelayedModuleStateCheck();
                        }
                        mResponseView.updateView(mCabineState);
                    }
                }
            } else {
                if (mHandlerStarted) {
                    stopDelayedModuleStateCheck();
                }
                mResponseView.updateView(mCabineState);
            }
        }
    }

    /**
     * All delayed reads are posted on this handler, so StartFragment clears it with
     * removeCallbacksAndMessages(null) before it reconnects or downloads.
     */
    public Handler getCheckModuleHandler() {
        return mHandler;
    }

    private void stopDelayedModuleStateCheck() {
        mHandlerStarted = false;
        mHandler.removeCallbacks(mStatusChecker);
        mHandler.removeCallbacks(mInitStatus);
        mTryToConnect = false;
    }

    @Override
    public void onError(LoadingErrorWrapper error) {
        mResponseView.showError(error.getErrorMessage());
    }

    public void powerOnModule() {
        // raise power up signal
        BluetoothUtil.getInstance().powerOnModule(this);
    }

    public void powerOffModule() {
        BluetoothUtil.getInstance().powerOffModule(this);
    }

    /**
     * Reads the app data from the module after the given delay.
     *
     * @param delay delay in milliseconds
     */
    public void checkModuleState(final int delay) {
        mTryToConnect = true;
        // Each call replaces mStatusChecker, so stopDelayedModuleStateCheck can only remove the
        // read posted last. The read reports back to this presenter's onSuccess or onError.
        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                BluetoothUtil.getInstance().readAppData(StartPresenter.this);
            }
        };

        mHandler.postDelayed(mStatusChecker, delay);
    }

    public void initBluetoothConnection() {
        if (mDeviceDialog != null) {
            mDeviceDialog.dismiss();
        }

        // With more than one device the user picks one, exactly one is used directly, and with
        // none a read is scheduled without starting the service.
        mBluetoothDeviceList = BluetoothUtil.getInstance().getPhysiothermDevices();

        if (mBluetoothDeviceList.size() > 1) {
            //show list of devices to choose
            showBluetoothDeviceList();
        } else if (mBluetoothDeviceList.size() > 0) {
            //set only device to connect to
            BluetoothUtil.getInstance().setBluetoothDevice(mBluetoothDeviceList.get(0));
            System.out.println(mBluetoothDeviceList.get(0));

            BluetoothUtil.getInstance().startBluetoothService(connectionHandler);
        } else {
            checkModuleState(100);
        }
    }

    public void showBluetoothDeviceList() {
        CharSequence s[] = new CharSequence[mBluetoothDeviceList.size()];

        if (mDeviceDialog != null) {
            mDeviceDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        for (int i = 0; i < mBluetoothDeviceList.size(); i++) {
            s[i] = mBluetoothDeviceList.get(i).getName();
        }

        // Matches the item checked by index 0 below, so confirming without touching the list
        // connects the first device.
        mChosenBluetoothDevice = mBluetoothDeviceList.get(0);
        builder.setSingleChoiceItems(s, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                mChosenBluetoothDevice = mBluetoothDeviceList.get(position);
            }
        });

        // This button confirms the choice even though it is set as the negative button; only here
        // is the service started for the chosen device.
        builder.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                mDeviceDialog.dismiss();

                BluetoothUtil.getInstance().setBluetoothDevice(mChosenBluetoothDevice);
                BluetoothUtil.getInstance().startBluetoothService(connectionHandler);
            }
        });
        builder.setTitle(mContext.getResources().getString(R.string.txt_choose_small));
        mDeviceDialog = builder.create();
        mDeviceDialog.setCancelable(false);

        // While a read is pending the dialog is only stored, and StartFragment can still dismiss
        // it through getDeviceDialog.
        if (!mTryToConnect) {
            mDeviceDialog.show();
        }
    }

}
