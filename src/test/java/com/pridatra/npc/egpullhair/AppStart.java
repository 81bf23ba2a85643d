/*
 * Drives the app from its launcher intent through at most five activity screens under Robolectric
 * with native graphics, rendering each screen's decor view, and any dialog still showing, to a
 * PNG. Each activity is built and set up, then the main looper is advanced in steps until it
 * starts another activity or finishes, and the intent it started becomes the next screen. The
 * server from StandIns.start is kept to the end, and any request it recorded as stray fails the
 * run.
 */
package com.pridatra.npc.egpullhair;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: boots the app as Android does (the manifest's Application, then its launcher
 * activity), follows the activities it starts, and writes a PNG of each screen (and of a dialog shown over it)
 * to target/screens/. The app talks to the stand-in servers (standin.StandIns) through the JVM's proxy settings.
 * Run only by the "start" profile, not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Kept so that its stray requests can be checked after the last screen.
        standin.StandInServer server = standin.StandIns.start();
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Null when the package has no launcher activity; the loop then never runs and only the
        // stray check happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // Capped at five screens, so an app that keeps starting activities, for example two that
        // open each other, still ends the run.
        for (int screen = 0; intent != null && screen < 5; screen++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                fail(name + " is not in the build, so the app cannot start");
                return;
            }
            // setup() takes the activity through create, start, resume and visible, so its decor
            // view has been laid out before it is drawn.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            Intent next = null;
            // Up to 40 steps of 250 ms gives each screen ten seconds of looper time; the loop
            // stops as soon as an activity is started or this one finishes.
            for (int i = 0; i < 40 && next == null && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                next = shadowOf(activity).getNextStartedActivity();
            }
            // If the activity was already finishing after setup, the loop body never ran, so an
            // activity started during setup is picked up here.
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Names begin with the screen index, for example 0-<simple name>.png, so the files
            // sort in the order the screens were visited.
            shoot(activity.getWindow().getDecorView(), new File(dir, screen + "-" + type.getSimpleName() + ".png"), type.getName());
            // The latest dialog may belong to an earlier screen; isShowing skips one that has
            // since been dismissed.
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                shoot(dialog.getWindow().getDecorView(), new File(dir, screen + "-" + type.getSimpleName() + "-dialog.png"),
                        dialog.getClass().getName() + " over " + type.getSimpleName());
            }
            // An intent with no component, such as an implicit action, ends the walk, because the
            // class name is needed to build the next activity.
            intent = next != null && next.getComponent() != null ? next : null;
        }
        // Checked once after all screens, so every stray request appears in a single failure
        // message.
        if (!server.strayRequests().isEmpty()) {
            fail("requests that would have left the machine: " + server.strayRequests());
        }
    }

    private static void shoot(View root, File png, String name) throws Exception {
        // A view that was never laid out has zero size, and createBitmap rejects a zero width, so
        // such a screen is skipped without a file.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + name + " -> " + png.getPath());
        }
    }
}
