package at.ese.physiotherm.support.start;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.EditText;

import at.ese.physiotherm.support.LoadingActivity;
import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.service.ExitActivity;
import at.ese.physiotherm.support.storing.CustomFileManager;

/**
 * First Activity which is loaded and responsible to establish a bluetooth connection to the Cabine Controller.
 * Through the Bluetooth connection it retrieves data from the controller
 */
public class StartActivity extends LoadingActivity
{

    /**
     * Preference file name; the "isRoot" flag in it skips the password prompt on every later start
     * once set.
     */
    public static final String PREF_NAME = "RootEnabled";

    private boolean passwordActive = true;

    private ProgressDialog progress;


    /**
     * Checks if a password popup must be startet.
     * Starts the StartFragment, holding the connection and the buttons
     * @param savedInstanceState Normal onCreate Parameter
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        // Only while StartFragment is not there yet: after recreation the fragment manager restores
        // it, so adding it again would duplicate it; without it the password is asked again.
        if (getSupportFragmentManager().findFragmentByTag("StartFragment") == null)
        {
            SharedPreferences settings = getSharedPreferences(PREF_NAME, 0);
            boolean isRoot = settings.getBoolean("isRoot",false);
            // Once the special password has been accepted, the prompt is never shown again for
            // this installation.
            passwordActive = !isRoot;

            if (passwordActive)
            {
                ContextThemeWrapper cw = new ContextThemeWrapper( this, R.style.AlertDialogTheme );
                AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                builder.setTitle(getResources().getString(R.string.text_input_pw));
                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                builder.setView(input);
                builder.setPositiveButton(getResources().getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String pw = input.getText().toString();

                        // Any entry of the password list matches; an empty input passes only if
                        // the list holds an empty entry.
                        boolean correctPW = false;
                        String[] correctPWs = getResources().getStringArray(R.array.password_list);
                        for(String c : correctPWs)
                            if (c.compareTo(pw) == 0)
                                correctPW = true;

                        // This password is accepted even if it is not in the list, and it stores
                        // the root flag before the fragment is added.
                        if (pw.compareTo("<ROOT_PASSWORD>") == 0)
                        {
                            //special PW
                            SharedPreferences settings = getSharedPreferences(PREF_NAME, 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("isRoot", true);
                            // apply() writes asynchronously; the flag is read only on the next
                            // fresh onCreate, so the delay does not matter.
                            editor.apply();

                            correctPW = true;
                        }


                        // StartFragment is added only after a correct password, so Bluetooth
                        // connecting does not start before then.
                        if (correctPW)
                        {
                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.container, new StartFragment(), "StartFragment")
                                    .commit();
                        }
                        else
                        {
                            dialog.cancel();

                            // A wrong password gives no second try: the app shows a notice and
                            // then exits.
                            startProgressDialog();
                        }
                    }
                });

                // Cancel ends the whole process, not only this activity, so no screen is left
                // behind the dialog.
                builder.setNegativeButton(getResources().getString(R.string.misc_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        finish();
                        ExitActivity.exitApplicationAndRemoveFromRecent(StartActivity.this);
                        System.exit(0);
                    }
                });

                // Not cancelable, so back or an outside tap cannot skip the password check.
                builder.setCancelable(false);

                //shows the soft keyboard together with the dialog
                AlertDialog popup = builder.create();
                popup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                popup.show();
            }
            else
            {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, new StartFragment(), "StartFragment")
                        .commit();
            }
        }
    }

    /**
     * Permission request handling needed for write access to external storage(To access data saved in dropbox)
     * @param requestCode Code of the permission
     * @param permissions All requested permissions(only for multiple permission requests)
     * @param grantResults Results of all requested permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            // 13 must match the request code passed by the Dropbox button in StartFragment.
            case 13:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // The fragment must be added under the "StartFragment" tag, otherwise this
                    // lookup returns null.
                    StartFragment startFragment = (StartFragment) getSupportFragmentManager().findFragmentByTag("StartFragment");

                    CustomFileManager.createDirectory(StartActivity.this,"CabineDefaults");

                    startFragment.downloadDropBoxFiles();
                }
                return;
            }
        }
    }

    /**
     * Shows a progress dialog after an incorrect password is typed in and exits the application
     */
    private void startProgressDialog()
    {
         // Indeterminate dialog; it stays up for the 5 s sleep below, until the app exits.
         progress = ProgressDialog.show(this, getResources().getString(R.string.text_wrong_pw),
                getResources().getString(R.string.text_wrong_restart), true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // The dismiss and exit must run on the UI thread; the sleep runs on a background
                // thread so the UI does not block.
                StartActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        //finish activity
                        finish();
                        ExitActivity.exitApplicationAndRemoveFromRecent(StartActivity.this);
                        System.exit(0);
                    }
                });
            }
        }).start();
    }
}
