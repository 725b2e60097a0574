package at.ese.physiotherm.support;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the texts a view tree shows, the dialog on top, and a guard that turns the app's
 * System.exit into an exception instead of ending the test JVM.
 */
public final class Screen {

    private Screen() {
    }

    /** Every shown text (or, in an empty field, its [hint]) of the view and its visible children, a line each. */
    public static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join("\n", out);
    }

    private static void collect(View view, List<String> out) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over the hint; the hint counts only in an empty field and is bracketed to
            // tell it from entered text.
            if (text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first view of the given type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first with the given view itself first; the first match in child order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the latest dialog, or "" when it is gone. */
    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog stays reported after it is dismissed, so isShowing decides.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Thrown in place of System.exit while the guard is on. */
    public static final class ExitCalled extends SecurityException {
        public ExitCalled() {
            super("System.exit");
        }
    }

    /**
     * Runs the action with System.exit turned into ExitCalled; true when the app tried to exit, also
     * where the app's own catch swallowed ExitCalled.
     */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable action) {
        boolean[] called = {false};
        SecurityManager previous = System.getSecurityManager();
        // All other checks pass, so only exits are caught, and restoring the previous manager in
        // finally is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Set before throwing: ExitCalled is a SecurityException, and a catch in the app
                // may swallow it.
                called[0] = true;
                throw new ExitCalled();
            }
        });
        try {
            action.run();
            return called[0];
        } catch (ExitCalled e) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /**
     * Waits (up to 20 s) until the condition holds, running the main looper meanwhile with its
     * clock moving about as fast as the real one, so that replies from background threads arrive.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Two real milliseconds, then two on the looper clock, keep looper timeouts in step
            // with threads working in real time.
            sleep(2);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2));
        }
    }

    /** Lets the given time pass on the main looper, quicker than real time. */
    public static void pass(long millis) {
        // Looper time goes in 50 ms steps with 2 ms of real sleep each; pass(120) advances 50, 50,
        // then 20.
        for (long passed = 0; passed < millis; passed += 50) {
            idle();
            sleep(2);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - passed)));
        }
        // Runs what the last step made due.
        idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
