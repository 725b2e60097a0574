package at.ese.physiotherm.support.start;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import at.ese.physiotherm.support.LoadingActivity;
import at.ese.physiotherm.support.MainActivity;
import at.ese.physiotherm.support.ProgressFragment;
import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.communication.BluetoothUtil;
import at.ese.physiotherm.support.service.DropBoxHandler;

/**
 * Fragment of the StartActivity which is responsible for the user interface and the bluetooth connnection
 */
public class StartFragment extends ProgressFragment<Short> {

    /**
     * Set once a Dropbox download has started; onResume then does not reconnect over Bluetooth.
     */
    public boolean doDropBox;
    /**
     * Set as soon as the Dropbox button is pressed, before the permission answer. It is never
     * reset here, so Bluetooth stays off for this fragment's life.
     */
    public boolean dropBoxRequested;
    private Button mButtonDropBox;
    private TextView mTextViewBluetoothConnectionStatus;
    private ProgressBar mProgressBar;
    private Button mButtonRetry;
    private Handler mStartupHandler;
    private Runnable mStartupRunnable;
    private boolean mStop;
    private StartPresenter mStartPresenter;
    private DropBoxHandler db;

    /**
     * Runs startup proceedure. Response of successfully established connection to Cabine Controller.
     *
     * @param o Short with response of bluetooth connection status
     */
    @Override
    public void updateView(Short o) {
        // The Short value is ignored; any successful response leads to the MainActivity start.
        startMainActivity();
    }

    /**
     * Shows the connection failure, updates UI
     *
     * @param errorMessage Error Message
     */
    @Override
    public void showError(String errorMessage) {
        // A failed connection shows both Retry and Dropbox, so the user can choose offline data.
        mTextViewBluetoothConnectionStatus.setText(getActivity().getResources().getString(R.string.info_connection_failure));
        mButtonRetry.setVisibility(View.VISIBLE);
        mButtonDropBox.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Starts progress dialog
     *
     * @param active Flag if progress dialog should be hidden or shown
     */
    @Override
    public void onProgress(boolean active) {
        ((LoadingActivity) getActivity()).setLoading(!active);
        // Buttons are disabled while loading, so a second Retry or download cannot start at the
        // same time.
        mButtonRetry.setEnabled(!active);
        mButtonDropBox.setEnabled(!active);
        super.onProgress(active);
    }

    /**
     * Setting up needed variables and UI
     *
     * @param inflater           Inflates custom Layout
     * @param container          See inflater
     * @param savedInstanceState Normal onCreate Parameter
     * @return custom layout view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_start, container, false);

        setProgressBarLayout(view.findViewById(R.id.relativelayout_progress));

        db = null;
        doDropBox = false;

        mTextViewBluetoothConnectionStatus = (TextView) view.findViewById(R.id.bluetooth_connection_status);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mProgressBar.getProgressDrawable().setColorFilter(
                Color.WHITE, PorterDuff.Mode.SRC_IN
        );
        mProgressBar.getIndeterminateDrawable().setColorFilter(
                Color.WHITE, PorterDuff.Mode.SRC_IN
        );

        mButtonDropBox = (Button) view.findViewById(R.id.button_dropbox);
        mButtonDropBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropBoxRequested = true;
                // The result comes back in StartActivity.onRequestPermissionsResult under code 13,
                // which then calls downloadDropBoxFiles.
                ActivityCompat.requestPermissions(StartFragment.this.getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        13);
            }
        });

        mButtonRetry = (Button) view.findViewById(R.id.button_retry);
        mButtonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the pending app-data reads from the earlier attempt before the Bluetooth
                // service is restarted.
                if (mStartPresenter.getCheckModuleHandler() != null) {
                    mStartPresenter.getCheckModuleHandler().removeCallbacksAndMessages(null);
                }
                stopConnecting();
                BluetoothUtil.getInstance().stopBluetoothService();
                // Init runs again after the stop, so that connectBluetooth works on a fresh
                // service.
                BluetoothUtil.init(getActivity().getApplicationContext());
                connectBluetooth();
            }
        });

        return view;
    }

    /**
     * Stops the bluetooth connection and downloads the files from dropbox, after permission request
     */
    public void downloadDropBoxFiles() {
        // The progress stays on while the download runs; the ending is reported through
        // downloadFinishedDialog and makeToast.
        onProgress(true);
        if (mStartPresenter.getCheckModuleHandler() != null) {
            mStartPresenter.getCheckModuleHandler().removeCallbacksAndMessages(null);
        }
        // The same teardown as Retry, so no module check or connect result can start MainActivity
        // during the download.
        stopConnecting();
        BluetoothUtil.getInstance().stopBluetoothService();
        mTextViewBluetoothConnectionStatus.setText(getContext().getResources().getText(R.string.misc_offline));
        mButtonRetry.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        doDropBox = true;

        db = new DropBoxHandler(this, null);
        db.downloadFiles();
    }

    /**
     * Shows toast messages
     *
     * @param msg Message for display
     */
    public void makeToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows dialog with information about sucessfull or failed download of files from dropbox
     *
     * @param msg dl_ok or dl_fail String
     */
    public void downloadFinishedDialog(String msg) {
        CharSequence m = msg;
        ContextThemeWrapper cw = new ContextThemeWrapper( getContext(), R.style.AlertDialogTheme );
        // Only the keys "dl_ok" and "dl_fail" are translated; any other text is shown as given.
        if (msg.compareTo("dl_ok") == 0)
            m = getResources().getText(R.string.misc_dl_ok);
        else if (msg.compareTo("dl_fail") == 0)
            m = getResources().getText(R.string.misc_dl_fail);

        AlertDialog.Builder alert = new AlertDialog.Builder(cw);
        alert.setTitle(getContext().getResources().getText(R.string.misc_info))
                .setMessage(m)
                .setPositiveButton(getContext().getResources().getText(R.string.misc_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_info).show();
    }

    /**
     * Initalizes connection to Cabine Controller over bluetooth connetion
     *
     * @param savedInstanceState Normal onCreate Parameter
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before the presenter and before onResume's connectBluetooth, which use
        // BluetoothUtil.getInstance().
        BluetoothUtil.init(getActivity().getApplicationContext());

        // startUp is false, so onSuccess skips the power-on path and reports the stored cabine
        // state directly.
        mStartPresenter = new StartPresenter(getActivity(), this, false);
    }

    /**
     * Stops connection after GUI is not the focus anymore
     */
    @Override
    public void onPause() {
        // Sets mStop so a pending delayed MainActivity start does not run while the fragment is
        // paused.
        stopConnecting();
        super.onPause();
    }

    /**
     * Connects to CabineController, boolen doDropBox and dropBoxRequested indicate if permission to access dropbox files are given.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Skips the Bluetooth connect while a Dropbox request or download is underway.
        if (!doDropBox && !dropBoxRequested)
            connectBluetooth();
    }

    /**
     * Starts the bluetooth connection to the Cabine Controller and updates the UI
     */
    private void connectBluetooth() {
        // Clears the stop flag left by stopConnecting; otherwise a successful connect would never
        // open MainActivity.
        mStop = false;
        if (mStartPresenter.getDeviceDialog() != null) {
            mStartPresenter.getDeviceDialog().dismiss();
        }
        mButtonRetry.setVisibility(View.GONE);

        //shows the dropbox button after 3 seconds
        final Handler handler = new Handler();
        // This callback is not removed by stopConnecting, so it can still show the button after a
        // Retry or a pause.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mButtonDropBox != null) {
                    mButtonDropBox.setVisibility(View.VISIBLE);
                }
            }
        }, 3000);

        mProgressBar.setVisibility(View.VISIBLE);
        mTextViewBluetoothConnectionStatus.setText(getActivity().getResources().getString(R.string.txt_connecting));

        mStartPresenter.initBluetoothConnection();
    }

    /**
     * Stops service related and status indicated variables related to the connection status
     */
    private void stopConnecting() {

        BluetoothUtil.getInstance().cancelPendingRequests();
        // Clears the presenter flag so that a later device list is shown again.
        mStartPresenter.setTryToConnect(false);
        mStop = true;
        if (mStartupHandler != null) {
            mStartupHandler.removeCallbacks(mStartupRunnable);
        }
    }

    /**
     * Asynchronous runnable starting the MainActivity
     */
    private void startMainActivity() {
        mTextViewBluetoothConnectionStatus.setText(getContext().getString(R.string.txt_sucessful));
        mProgressBar.setVisibility(View.GONE);
        mStartupHandler = new Handler();
        mStartupRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked at run time, so a pause or Retry within the 200 ms delay cancels the
                // switch to MainActivity.
                if (!mStop) {
                    getActivity().startActivity(new Intent(getActivity().getApplicationContext(), MainActivity.class));
                    getActivity().finish();
                }
            }
        };
        // 200 ms delay, so the "successful" text is visible before MainActivity opens.
        mStartupHandler.postDelayed(mStartupRunnable, 200);
    }

}
