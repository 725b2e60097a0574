package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import at.ese.physiotherm.support.Screen;
import at.ese.physiotherm.support.start.StartActivity;
import cabin.CabinController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the tablet that runs the app (not one of the suite's tests): Robolectric starts the
 * launcher activity as the host does, with the cabin controller stand-in paired, prints the texts
 * on screen (the window and any dialog) and writes PNG screenshots of both under target/screen/.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws IOException {
        CabinController.pair();
        Activity activity = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Screen.idle();

        File out = new File("target/screen");
        out.mkdirs();
        show("Window", activity.getWindow().getDecorView(), new File(out, "window.png"));
        // Only the latest dialog is captured; earlier ones still open are not.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("Dialog", dialog.getWindow().getDecorView(), new File(out, "dialog.png"));
        }
    }

    private static void show(String title, View view, File png) throws IOException {
        System.out.println("=== " + title + " ===\n" + Screen.texts(view));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
