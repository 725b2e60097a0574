package at.ese.physiotherm.support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import at.ese.physiotherm.support.start.StartActivity;
import at.ese.physiotherm.support.start.StartFragment;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the host does, behind the password gate. */
public final class App {

    private App() {
    }

    /**
     * StartActivity with StartFragment added as the password dialog's OK button adds it (with the
     * root flag stored, StartActivity shows no prompt and adds it itself).
     */
    public static StartActivity startBehindGate() {
        // setup runs create, start and resume; idle then shows what StartActivity posted, such as
        // the password dialog.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Screen.idle();
        // A dialog means the password is asked; dismissing it and adding the fragment does what
        // its OK button does.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new StartFragment(), "StartFragment").commit();
            Screen.idle();
        }
        return activity;
    }

    /** Stores the root flag as the special password does. */
    public static void setRoot() {
        RuntimeEnvironment.getApplication().getSharedPreferences(StartActivity.PREF_NAME, 0).edit()
                .putBoolean("isRoot", true).commit();
    }

    /** Connects to the paired cabin and opens MainActivity from the intent StartFragment starts. */
    public static MainActivity connect() {
        StartActivity start = startBehindGate();
        // StartFragment starts MainActivity only once the cabin connection is made off the main
        // thread, hence the wait.
        Screen.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent intent = shadowOf(start).getNextStartedActivity();
        // Built from the started intent so MainActivity gets the extras StartFragment put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screen.idle();
        grantPermission(main);
        return main;
    }

    /** Turns the tablet: Android recreates the activity; returns the new one. */
    public static MainActivity turn(MainActivity main) {
        // recreate destroys this instance, so the resumed MainActivity is looked up instead of
        // reusing the old reference.
        main.recreate();
        Screen.idle();
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (activity instanceof MainActivity) {
                return (MainActivity) activity;
            }
        }
        throw new AssertionError("no MainActivity");
    }

    /** Answers the activity's pending permission request as the OS does when the user allows it. */
    public static void grantPermission(Activity activity) {
        Intent request;
        // Activities started before the permission request are consumed; a request must be
        // pending, or request ends up null.
        do {
            request = shadowOf(activity).getNextStartedActivity();
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction()));
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        Screen.idle();
    }
}
