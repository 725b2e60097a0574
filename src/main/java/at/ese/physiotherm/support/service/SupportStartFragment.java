/*
 * Builds the service start screen. It shows the app and firmware version, opens the start-up,
 * cabin property and temperature test screens, and turns the cabin off before closing the app. The
 * version line is filled in later from a BluetoothUtil firmware request. The debug button appears
 * only when the isRoot flag in the RootEnabled preferences is true. Each Bluetooth action goes
 * through the BluetoothUtil singleton and reports back through a ResponseListener, whose onSuccess
 * or onError then updates a view or shows an AlertDialog, and storage write permission is
 * requested once the host activity has been created.
 */
package at.ese.physiotherm.support.service;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import at.ese.physiotherm.support.MainActivity;
import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.communication.BluetoothEncoder;
import at.ese.physiotherm.support.communication.BluetoothUtil;
import at.ese.physiotherm.support.communication.LoadedDataObject;
import at.ese.physiotherm.support.communication.LoadingErrorWrapper;
import at.ese.physiotherm.support.communication.ResponseListener;

public class SupportStartFragment extends Fragment {

    /**
     * Name of the private shared preferences file whose boolean "isRoot" entry switches the debug
     * features on; TempTestFragment reads the same file under the same name.
     */
    public final static String PREF_NAME = "RootEnabled";

    private TextView version_text;
    private String versionName = "";
    /**
     * Mirrors the isRoot preference; it is loaded further down in onCreateView and is also read by
     * the firmware callback to prefix the version line.
     */
    private boolean rootBool = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_support_start, container, false);
        version_text = (TextView) view.findViewById(R.id.version_txt);
        try {
            // Reads this app's own versionName from the package manager; if the lookup throws, the
            // stack trace is printed and versionName keeps its initial value.
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The firmware reply arrives later through the listener, so the version text view keeps
        // its layout text until onSuccess or onError runs.
        BluetoothUtil.getInstance().getFirmwareVersion(new ResponseListener() {
            @Override
            public void onSuccess(LoadedDataObject dataObject) {
                // rootBool is read when the reply is handled, not when the request is sent.
                String root = rootBool ? "root = ON | " : "";
                String hex = dataObject.getData().toString();
                // The reply data is taken as a hex string and parsed in base 16, e.g. "1A" gives
                // 26 and the line reads "v <app version> | v 0.26"; a string that is not valid hex
                // makes Integer.valueOf throw NumberFormatException.
                int mainVers = Integer.valueOf(hex, 16);
                version_text.setText(root + "v " + versionName + " | v 0." + mainVers);
            }

            @Override
            public void onError(LoadingErrorWrapper errorWrapper) {
                // On any error the firmware part shows as "?.??" and the root prefix is left out.
                version_text.setText("v " + versionName + " | v ?.??");
            }
        });
        ((MainActivity) getActivity()).fragState = 2;

        Button b_start = (Button) view.findViewById(R.id.button_startup);
        Button b_check = (Button) view.findViewById(R.id.button_cabin_properties);
        Button b_quit = (Button) view.findViewById(R.id.button_cabin_turn_off);
        Button b_temp = (Button) view.findViewById(R.id.button_temptest);
        Button b_debug = (Button) view.findViewById(R.id.button_debug);

        // A missing entry defaults to false, so the debug button stays hidden unless isRoot was
        // stored as true.
        rootBool = getActivity().getSharedPreferences(PREF_NAME, android.content.Context.MODE_PRIVATE)
                .getBoolean("isRoot", false);

        // GONE also removes the button from the layout so it takes no space, and clickability is
        // set to match the visibility.
        if (rootBool) {
            b_debug.setClickable(true);
            b_debug.setVisibility(View.VISIBLE);
        } else {
            b_debug.setClickable(false);
            b_debug.setVisibility(View.GONE);
        }

        b_debug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current actor data, copies the byte array, prints it as hex to
                // standard output and shows it in a dialog that only its OK button closes; an
                // error reply is ignored.
                BluetoothUtil.getInstance().getActorData(new ResponseListener() {
                    @Override
                    public void onSuccess(LoadedDataObject dataObject) {
                        byte[] bytes = ((byte[]) dataObject.getData()).clone();
                        String result = BluetoothEncoder.byteArrayToHex(bytes);
                        System.out.println(">>>" + result + "<<<");

                        ContextThemeWrapper cw = new ContextThemeWrapper( getContext(), R.style.AlertDialogTheme);
                        AlertDialog alertDialog = new AlertDialog.Builder( cw ).create();
                        alertDialog.setTitle(getResources().getText(R.string.misc_info));
                        alertDialog.setMessage(result);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.misc_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }

                    @Override
                    public void onError(LoadingErrorWrapper errorWrapper) {

                    }
                });
            }
        });
        // Each navigation button replaces the fragment in R.id.container and adds the transaction
        // to the back stack, so Back returns to this screen.
        b_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new TempTestFragment(), "TempTestFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        b_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new TechnicalSupportFragment(), "TechnicalSupportFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        b_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new StartUpTestFragment(), "StartUpTestFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        b_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the cabin off is two chained requests: the module is powered off first,
                // and service mode is turned off only after that succeeds. Only when both succeed
                // does the dialog appear whose OK ends the app.
                BluetoothUtil.getInstance().powerOffModule(new ResponseListener() {
                    @Override
                    public void onSuccess(LoadedDataObject dataObject) {
                        BluetoothUtil.getInstance().turnOffServiceMode(new ResponseListener() {
                            @Override
                            public void onSuccess(LoadedDataObject dataObject) {
                                ContextThemeWrapper cw = new ContextThemeWrapper( getContext(), R.style.AlertDialogTheme);
                                AlertDialog alertDialog = new AlertDialog.Builder( cw ).create();
                                alertDialog.setTitle(getResources().getText(R.string.misc_info));
                                alertDialog.setMessage(getResources().getText(R.string.misc_cabin_off));
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.misc_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Removes the task from the recent apps list and then ends
                                        // the process; nothing after System.exit runs.
                                        ExitActivity.exitApplicationAndRemoveFromRecent(getContext());
                                        System.exit(0);
                                    }
                                });
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            }

                            @Override
                            public void onError(LoadingErrorWrapper errorWrapper) {

                            }
                        });
                    }

                    @Override
                    public void onError(LoadingErrorWrapper errorWrapper) {
                        // A power-off error shows an error dialog and keeps the app running; the
                        // service mode request is not sent in that case.
                        ContextThemeWrapper cw = new ContextThemeWrapper( getActivity(), R.style.AlertDialogTheme);
                        AlertDialog alertDialog = new AlertDialog.Builder( cw ).create();
                        alertDialog.setTitle(getResources().getText(R.string.misc_error));
                        alertDialog.setMessage(getResources().getText(R.string.misc_cabin_fail));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.misc_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The permission result goes to the host activity's onRequestPermissionsResult with
        // request code 13; this fragment does not handle it, and the request is made each time the
        // activity is created.
        ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13);
        super.onActivityCreated(savedInstanceState);
    }
}
