/*
 * Hosts the app's screens in one container, starting with the support start screen, and loads
 * default settings on the first launch. Back presses are routed by the public fragState counter
 * and, like the parent class, act only while isLoading() is true. The Bluetooth service is stopped
 * when the activity is destroyed, and a refused permission for request 13 ends the whole process.
 */
package at.ese.physiotherm.support;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import at.ese.physiotherm.support.communication.BluetoothUtil;
import at.ese.physiotherm.support.service.StartUpTestFragment;
import at.ese.physiotherm.support.service.SupportStartFragment;
import at.ese.physiotherm.support.service.TechnicalSupportFragment;
import at.ese.physiotherm.support.storing.CustomFileManager;
import at.ese.physiotherm.support.storing.StoreUtil;
import at.ese.physiotherm.support.util.SettingKeys;
import at.ese.physiotherm.support.util.SettingManager;

public class MainActivity extends LoadingActivity {

    //////////////////////////////////////////////////////////////////
    // CLASS VARIABLES
    //////////////////////////////////////////////////////////////////

    private StartUpTestFragment startUpTestFragment;
    /**
     * Looked up again by tag on each back press in state 1 rather than kept from creation.
     */
    private TechnicalSupportFragment technicalSupportFragment;

    //////////////////////////////////////////////////////////////////
    // CREATION LIFE CYCLE
    //////////////////////////////////////////////////////////////////
    public int fragState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // DIRECTORIES TO READ WRITE
        StoreUtil.init(this);

        // When the stored flag reads false, defaults are loaded and the flag is saved as true, so
        // later launches keep the user's settings.
        if (!SettingManager.getInstance().loadBoolean(this, SettingKeys.KEY_APPLICATION_FIRST_TIME)) {
            // LOADING DEFAULT
            SettingManager.getInstance().loadDefaults(this);
            // FORCE SAVE
            SettingManager.getInstance().saveBoolean(this, SettingKeys.KEY_APPLICATION_FIRST_TIME, true);
        }

        // On recreation the fragment manager restores its fragments itself, so adding the start
        // fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            // CREATE FRAGMENT
            Fragment fragment = new SupportStartFragment();
            // The tag lets other code find this fragment with findFragmentByTag.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "SupportStartFragment").commit();
        }
    }


    //////////////////////////////////////////////////////////////////
    // DESTROY LIFE CYCLE
    //////////////////////////////////////////////////////////////////
    @Override
    protected void onDestroy() {
        // UNBIND SERVICE
        BluetoothUtil.getInstance().stopBluetoothService();
        // Bluetooth is stopped before super.onDestroy so the service ends while the activity still
        // exists.
        super.onDestroy();
    }

    //////////////////////////////////////////////////////////////////
    // STARTING LIFE CYCLE
    //////////////////////////////////////////////////////////////////
    @Override
    protected void onResume() {
        super.onResume();

        SettingManager.getInstance().isOfflineMode();
    }


    //////////////////////////////////////////////////////////////////
    // ACTION METHODS
    //////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // Unless isLoading() is true, the press is swallowed here, as in LoadingActivity.
        if (isLoading()) {
            // When the technical support fragment is open
            if (fragState == 1) {
                // Needs a fragment added with exactly this tag; the cast needs that type.
                technicalSupportFragment = (TechnicalSupportFragment) getSupportFragmentManager().findFragmentByTag("TechnicalSupportFragment");
                // Saved data lets the user leave at once; otherwise a dialog that cannot be
                // dismissed asks first.
                if (technicalSupportFragment.hasAlreadySaved) {
                    fragState = 0;
                    super.onBackPressed();
                } else {
                    ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
                    new AlertDialog.Builder(cw)
                            .setTitle(getResources().getString(R.string.misc_attention))
                            .setMessage(getResources().getString(R.string.text_back_alert))
                            .setPositiveButton(getResources().getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // CONTINUE ON BACK PRESSED
                                    fragState = 0;
                                    // Goes through LoadingActivity.onBackPressed, which checks the
                                    // loading flag again at click time.
                                    MainActivity.super.onBackPressed();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.misc_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // NOTHING TO DO , JUST CLOSE DIALOG
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .show();
                }
            }
            // Back press is ignored in this state
            else if (fragState == 2) {
            } else if (fragState == 3) {
                // Going from 3 to 2 ignores further presses while the test fragment shuts down.
                fragState = 2;
                startUpTestFragment = (StartUpTestFragment) getSupportFragmentManager().findFragmentByTag("StartUpTestFragment");
                // Shows the progress view before endFragment starts closing the test.
                startUpTestFragment.onProgress(true);
                startUpTestFragment.endFragment();
            }
            // WHEN VIEWING THE FAST REPORT
            else if (fragState == 4) {
                // Resetting to 0 makes the next press take the default branch.
                fragState = 0;
                // BACK BUTTON SHOULD GO TO SUPPORT START FRAGMENT
                super.onBackPressed();
            }
            // WHEN ON SUPPORTSTART
            else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 13 is handled; other results are ignored.
        if (requestCode == 13) {
            // An empty grantResults array, as when the request is interrupted, counts as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // PERMISSION GRANTED
                CustomFileManager.createDirectory(this, "CabineDefaults");
            } else {
                // PERMISSION DENIED   ---> FAST FORCE CLOSE
                this.finish();
                // finish alone would only close this activity; System.exit ends the process
                // immediately.
                System.exit(0);
            }
        }
    }

    public void forceBackPress() {
        // Skips the fragState handling above but still runs LoadingActivity's check, so nothing
        // happens unless isLoading() is true.
        super.onBackPressed();
    }
}
