package at.ese.physiotherm.support.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import at.ese.physiotherm.support.App;
import at.ese.physiotherm.support.MainActivity;
import at.ese.physiotherm.support.R;
import at.ese.physiotherm.support.Screen;
import at.ese.physiotherm.support.listener.CustomSwitchOnCheckChangeListener;
import at.ese.physiotherm.support.listener.ExpandOnCheckedChangeListener;
import at.ese.physiotherm.support.listener.ExpandOnClickListener;
import at.ese.physiotherm.support.listener.GroupSelectionOnClickListener;
import at.ese.physiotherm.support.util.SettingKeys;
import at.ese.physiotherm.support.util.SettingManager;
import at.ese.physiotherm.support.util.TimeStringUtil;
import at.ese.physiotherm.support.util.error.ErrorCode;
import cabin.CabinController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The UI helpers as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static int chevron(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void expandListenersStartCollapsedAndToggleTheViewAndChevron() {
        View body = new View(activity);
        ImageView image = new ImageView(activity);
        image.setImageResource(R.drawable.ic_chevron_down_orange_18dp);
        View header = new View(activity);
        header.setOnClickListener(new ExpandOnClickListener(body, false, image, true));
        assertEquals(View.GONE, body.getVisibility());
        header.performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        assertEquals(R.drawable.ic_chevron_up_orange_18dp, chevron(image));
        header.performClick();
        assertEquals(View.GONE, body.getVisibility());
        assertEquals(R.drawable.ic_chevron_down_orange_18dp, chevron(image));

        CheckBox box = new CheckBox(activity);
        box.setOnCheckedChangeListener(new ExpandOnCheckedChangeListener(body, true, image));
        assertEquals(View.VISIBLE, body.getVisibility());
        box.setChecked(true);
        box.setChecked(false);
        assertEquals(View.GONE, body.getVisibility());
        assertEquals(R.drawable.ic_chevron_down_orange_18dp, chevron(image));
    }

    @Test
    public void groupSelectionHighlightsTheChosenViewAndReportsItsIndex() {
        View[] views = {new View(activity), new View(activity), new View(activity)};
        List<Integer> chosen = new ArrayList<>();
        GroupSelectionOnClickListener group = new GroupSelectionOnClickListener(chosen::add, views);
        for (View view : views) {
            view.setOnClickListener(group);
        }
        assertEquals(1.0f, views[0].getAlpha(), 0);
        assertEquals(0.3f, views[2].getAlpha(), 0);
        views[2].performClick();
        assertEquals(2, group.getSelectedViewIndex());
        assertEquals(1.0f, views[2].getAlpha(), 0);
        assertEquals(0.3f, views[0].getAlpha(), 0);
        group.setSelection(1);
        assertEquals(1, group.getSelectedViewIndex());
        assertEquals(0.3f, views[2].getAlpha(), 0);
        assertEquals(List.of(2, 1), chosen);
    }

    @Test
    public void customSwitchFansOutToEveryListenerAndScrollLockStopsScrolling() {
        CustomSwitch custom = new CustomSwitch(activity);
        TextView label = new TextView(activity);
        List<Boolean> seen = new ArrayList<>();
        custom.addOnCheckedChangeListener(new CustomSwitchOnCheckChangeListener(label, "on", "off"));
        custom.addOnCheckedChangeListener((button, checked) -> seen.add(checked));
        assertEquals("off", label.getText().toString());
        custom.setChecked(true);
        assertEquals("on", label.getText().toString());
        custom.setChecked(false);
        assertEquals("off", label.getText().toString());
        assertEquals(List.of(true, false), seen);

        CustomScrollView scroll = new CustomScrollView(activity);
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, 1, 0);
        scroll.setScrollable(false);
        assertFalse(scroll.onTouchEvent(down));
        assertFalse(scroll.onInterceptTouchEvent(down));
    }

    @Test
    public void profilePasswordDialogKeepsAskingUntilTheUsersPassword() {
        AlertDialog dialog = DialogFactory.getInstance().showPasswordDialog(
                new android.view.ContextThemeWrapper(activity, R.style.AlertDialogTheme), null, "Anna", "secret");
        EditText input = Screen.find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText("guess");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("", input.getText().toString());
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.info_wrong_password), ShadowToast.getTextOfLatestToast());
        // No built-in password opens the profile.
        input.setText("<SERVICE_PASSWORD>");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        input.setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.info_password_accepted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorDialogKeepsEachButtonsOwnListener() {
        List<String> clicked = new ArrayList<>();
        AlertDialog dialog = DialogFactory.getInstance().showErrorDialog(
                new android.view.ContextThemeWrapper(activity, R.style.AlertDialogTheme), new ErrorCode(4), "",
                (d, which) -> clicked.add("yes"), (d, which) -> clicked.add("no"), 0);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        assertEquals(List.of("yes"), clicked);
    }

    @Test
    public void firstRunDefaultsAreAppliedOnceAndTimesAreMinutesAndSeconds() {
        CabinController.pair();
        MainActivity main = App.connect();
        SharedPreferences settings = main.getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        assertTrue(settings.getBoolean(SettingKeys.KEY_DASHBOARD_ACTIVE, false));
        assertTrue(SettingManager.getInstance().loadBoolean(main, SettingKeys.KEY_APPLICATION_FIRST_TIME));
        SettingManager.getInstance().saveBoolean(main, SettingKeys.KEY_DASHBOARD_ACTIVE, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(settings.getBoolean(SettingKeys.KEY_DASHBOARD_ACTIVE, true));

        assertEquals("02:05", TimeStringUtil.getTimeOutOfSeconds(125));
        assertEquals("10:00", TimeStringUtil.getTimeOutOfSeconds(600));
        assertEquals("100:00", TimeStringUtil.getTimeOutOfSeconds(6000));
    }
}
