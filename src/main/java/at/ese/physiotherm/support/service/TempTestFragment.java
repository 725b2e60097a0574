/*
 * Runs the timed temperature test. Once the module reports ready, it saves the module's current
 * actor data and then keeps sending a fixed test frame every 500 ms while a six-minute countdown
 * dialog is shown. The shared flag testRunning steers the loop: startTest sets it, the finish
 * dialog's OK or onDestroy clears it, and ActorTask checks it before each send to choose between
 * the test frame and the saved frame. Control runs from onResume through
 * StartPresenter.checkModuleState and updateView to startTest, then prepareActorData,
 * streamActorData and repeated ActorTask runs, and any Bluetooth error in that loop restarts the
 * app through ErrorHandler.
 */
package at.ese.physiotherm.support.service;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.ese.physiotherm.support.LoadingActivity;
import at.ese.physiotherm.support.MainActivity;
import at.ese.physiotherm.support.ProgressFragment;
import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.communication.BluetoothEncoder;
import at.ese.physiotherm.support.communication.BluetoothUtil;
import at.ese.physiotherm.support.communication.LoadedDataObject;
import at.ese.physiotherm.support.communication.LoadingErrorWrapper;
import at.ese.physiotherm.support.communication.ResponseListener;
import at.ese.physiotherm.support.communication.ResponseView;
import at.ese.physiotherm.support.data.ServiceData;
import at.ese.physiotherm.support.start.StartPresenter;
import at.ese.physiotherm.support.util.error.ErrorHandler;

import java.nio.ByteBuffer;

public class TempTestFragment extends ProgressFragment<ServiceData> {

    public static final String PREF_NAME = "RootEnabled";

    /**
     * Hex of the fixed 72-byte test frame plus a two-digit hex checksum, built each time the view
     * is created.
     */
    private String actorString;
    /**
     * Hex of the actor data read from the module before the test, with its checksum; it is sent
     * back once the test ends.
     */
    private String actorSave;
    /**
     * True from startTest until the finish dialog's OK or onDestroy; ActorTask reads it on the UI
     * thread after each wait.
     */
    private boolean testRunning;
    private TextView loadingView;
    /**
     * Counts key presses on the countdown dialog in root mode; it is never reset, so the count
     * carries over to later countdown dialogs of this fragment instance.
     */
    private int keyPressCount = 0;
    private CountDownTimer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_temptest, container, false);
        ( (MainActivity)getActivity()).fragState = 4;
        // Reset here so that a recreated view starts a new test when the presenter reports the
        // module ready.
        testRunning = false;
        buildActorString();
        ((LoadingActivity)getActivity()).setLoading(true);
        setProgressBarLayout(view.findViewById(R.id.relativelayout_progress));
        loadingView = (TextView) view.findViewById(R.id.loading_thing);
        return view;
    }

    @Override
    public void updateView(ServiceData data) {

    }

    @Override
    public void onResume() {
        // When resuming with a test running, the status text is left as it is and updateView will
        // not start a second test.
        if (!testRunning) {
            loadingView.setText(getResources().getText(R.string.starting_cabin));
        }
        onProgress(true);
        // Service mode is requested without waiting for its reply; both listener methods ignore
        // the result.
        BluetoothUtil.getInstance().turnOnServiceMode(new ResponseListener() {
            @Override
            public void onSuccess(LoadedDataObject dataObject) {

            }

            @Override
            public void onError(LoadingErrorWrapper errorWrapper) {

            }
        });
        // The presenter reports through this view: its progress sets the activity's loading flag
        // to the opposite of the progress bar, and its updateView clears the status text and
        // starts the test only if none is running.
        StartPresenter presenter = new StartPresenter(getContext(), new ResponseView<Short>() {
            @Override
            public void onProgress(boolean progress) {
                ((LoadingActivity) getActivity()).setLoading(!progress);
                TempTestFragment.super.onProgress(progress);
            }

            @Override
            public void showError(String error) {

            }

            @Override
            public void updateView(Short data) {
                loadingView.setText("");
                if (!testRunning) {
                    startTest();
                }
            }
        }, true);
        // When the presenter invokes this dialog listener, the progress bar is hidden and the
        // screen is left through Back.
        presenter.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onProgress(false);
                getActivity().onBackPressed();
            }
        });
        presenter.checkModuleState(100);
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void buildActorString() {
        // Eighteen ints fill the 72-byte buffer exactly, and ByteBuffer writes each one
        // big-endian, most significant byte first, by default.
        ByteBuffer bb = ByteBuffer.allocate(72);
        bb.putInt(0x0CC80000);
        bb.putInt(0x00000000);
        bb.putInt(0x00000000);
        bb.putInt(0x00000000);
        bb.putInt(0x00000003);
        bb.putInt(0x00000000);
        bb.putInt(0x02480008);
        bb.putInt(0x00000000);
        bb.putInt(0x05700000);
        bb.putInt(0x00000100);
        bb.putInt(0x00000100);
        bb.putInt(0x00000100);
        bb.putInt(0x00000100);
        bb.putInt(0x00000100);
        bb.putInt(0x00000100);
        bb.putInt(0x00000100);
        bb.putInt(0x00000100);
        bb.putInt(0x00000001);
        byte[] byteArray = bb.array();
        // XOR of all 72 bytes; sign extension of negative bytes only sets bits above the lowest 8,
        // which the & 0xFF below drops. toHexString gives lowercase digits with no leading zero,
        // so %2s pads to width 2 and the space becomes 0, e.g. 0x0A gives "a", then " a", then
        // "0a".
        int checksum = 0x00;
        for (int i = 0; i < 72; i++) {
            checksum ^= byteArray[i];
        }
        actorString = BluetoothEncoder.byteArrayToHex(byteArray) +
                String.format("%2s",
                        Integer.toHexString(checksum & 0xFF))
                        .replace(' ', '0'
                        );
    }

    private void prepareActorData() {
        BluetoothUtil.getInstance().getActorData(new ResponseListener() {
            @Override
            public void onSuccess(LoadedDataObject dataObject) {
                // The hex covers the whole copied array but only its first 72 bytes enter the
                // checksum, matching the test frame length; a shorter reply array makes the loop
                // throw.
                byte[] byteArray = ((byte[]) dataObject.getData()).clone();
                int checksum = 0x00;
                for (int i = 0; i < 72; i++) {
                    checksum ^= byteArray[i];
                }
                actorSave = BluetoothEncoder.byteArrayToHex(byteArray) +
                        String.format("%2s",
                                Integer.toHexString(checksum & 0xFF))
                                .replace(' ', '0'
                                );
                System.out.println(">>>" + actorSave + "<<<");

                // Streaming starts only after the original data is saved, so actorSave is set
                // before any ActorTask can send it.
                streamActorData();
            }

            @Override
            public void onError(LoadingErrorWrapper errorWrapper) {
                ErrorHandler.restart(getContext());
            }
        });
    }

    private void streamActorData() {
        BluetoothUtil.getInstance().turnOnServiceMode(new ResponseListener() {
            @Override
            public void onSuccess(LoadedDataObject dataObject) {
                // Starts the first 500 ms wait; each successful send of the test frame queues the
                // next task, so only one send is pending at a time.
                new ActorTask().execute();
            }

            @Override
            public void onError(LoadingErrorWrapper errorWrapper) {
                ErrorHandler.restart(getContext());
            }
        });
    }

    /**
     * Waits 500 ms off the UI thread, then sends a frame. While testRunning is true it sends the
     * test frame and schedules itself again on success. Once the flag is false it sends the saved
     * frame and leaves the screen. A send error restarts the app, as a lost connection does.
     */
    private class ActorTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (testRunning) {
                BluetoothUtil.getInstance().setActorData(new ResponseListener() {
                    @Override
                    public void onSuccess(LoadedDataObject dataObject) {
                        new ActorTask().execute();
                    }

                    @Override
                    public void onError(LoadingErrorWrapper errorWrapper) {
                        ErrorHandler.restart(getContext());
                    }
                }, actorString);
            } else {
                BluetoothUtil.getInstance().setActorData(new ResponseListener() {
                    @Override
                    public void onSuccess(LoadedDataObject dataObject) {
                        // A screen that is already gone has nothing to leave.
                        if (isAdded()) {
                            onProgress(false);
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    public void onError(LoadingErrorWrapper errorWrapper) {
                        ErrorHandler.restart(getContext());
                    }
                }, actorSave);
            }
        }
    }

    private void startTest() {
        if (!testRunning) {
            prepareActorData();
        }
        // Set after the prepareActorData call, so a retry from the finish dialog keeps the saved
        // data and the running loop instead of reading the actor data again.
        testRunning = true;
        ContextThemeWrapper cw = new ContextThemeWrapper( getContext(), R.style.AlertDialogTheme);
        final AlertDialog alertDialog = new AlertDialog.Builder( cw ).create();
        alertDialog.setTitle(cw.getString(R.string.tempt_heat_up));
        // Shows the full 06:00 until the first tick replaces it.
        alertDialog.setMessage("\n" + cw.getString(R.string.tempt_still) +"06:00\n");
        alertDialog.setCancelable(false);

        boolean rootBool = getActivity().getSharedPreferences(PREF_NAME, android.content.Context.MODE_PRIVATE)
                .getBoolean("isRoot", false);

        // In root mode, key presses on the dialog count up, and from the 21st press on the test is
        // ended early. keyPressCount is only incremented, so once it reaches 20 every later key
        // press ends the dialog.
        if (rootBool) {
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyPressCount >= 20) {
                        timer.cancel();
                        startFinishDialog();
                        alertDialog.dismiss();
                    }
                    keyPressCount++;
                    return false;
                }
            });
        }

        alertDialog.show();

        // 360sec = totally 6min
        timer = new CountDownTimer(360000, 100) {
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                String str_minutes = String.format("%2s", Long.toString(seconds/60)).replace(' ', '0');
                String str_seconds = String.format("%2s", Long.toString(seconds%60)).replace(' ', '0');
                alertDialog.setMessage("\n" + cw.getString(R.string.tempt_still) + str_minutes + ":" + str_seconds + "\n");
            }
            public void onFinish() {
                // Ending the countdown leaves testRunning true, so the test frame keeps being sent
                // until the finish dialog's OK clears it.
                startFinishDialog();
                alertDialog.dismiss();
            }};
        timer.start();
    }

    private void startFinishDialog() {
        ContextThemeWrapper cw = new ContextThemeWrapper( getContext(), R.style.AlertDialogTheme);
        new AlertDialog.Builder(cw)
                .setTitle(getResources().getString(R.string.dialog_finished))
                .setMessage(getResources().getString(R.string.dialog_temps_ok))
                .setPositiveButton(getResources().getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag makes the next ActorTask send the saved frame and then
                        // leave the screen.
                        testRunning = false;
                    }
                })
                .setNegativeButton(getResources().getString(R.string.misc_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry opens a new countdown dialog and timer while the frame loop keeps
                        // running, since testRunning is still true.
                        startTest();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();
    }

    @Override
    public void onDestroy() {
        // The countdown ends with the screen, and the frame loop restores the saved actor data.
        if (timer != null) {
            timer.cancel();
        }
        testRunning = false;
        super.onDestroy();
    }

    @Override
    public void onProgress(boolean progress) {
        ((LoadingActivity) getActivity()).setLoading(!progress);
        super.onProgress(progress);
    }

    @Override
    public void showError(String error) {

    }
}
