/*
 * Launches the app under Robolectric as a manual start command, run only when the start system
 * property is true. It starts BackendServer on a seed file and points the app's API and file URLs
 * at it through system properties. It can also prefill preferences for a returning user, then
 * builds InitActivity and follows up to ten started screens, letting the main looper run for two
 * seconds before each step. Finally it prints the showing screen, any showing dialog and their
 * texts, and draws them into a PNG. The finally block always stops the server and clears both URL
 * properties.
 */
package com.example.tjhd.mainpage.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.tjhd.InitActivity;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

/**
 * The start command (not a test; skipped unless -Dstart=true): starts the backend stand-in with
 * stubs/backend/seed.json (or -Dstart.seed), launches the launcher screen InitActivity under
 * Robolectric and follows the screens it opens, then prints which screen is showing and saves a
 * PNG of it. A fresh install shows the privacy dialog; -Dstart.phone and -Dstart.password start
 * as a returning user who agreed to it and signed in before.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A failed assumption makes JUnit report the test as skipped rather than failed, so
        // ordinary test runs pass over it.
        Assume.assumeTrue("the start command runs only with -Dstart=true", Boolean.getBoolean("start"));
        Path seed = Path.of(System.getProperty("start.seed", "stubs/backend/seed.json"));
        // Port 0 lets the system pick a free port; baseUrl and filesUrl then carry the real one.
        BackendServer server = BackendServer.start(seed, 0);
        // Both properties are set before any activity is built.
        System.setProperty("tjhd.api.url", server.baseUrl());
        System.setProperty("tjhd.files.url", server.filesUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            String phone = System.getProperty("start.phone", "");
            // A non-empty phone writes data=1 into the tjhd preferences and saves the phone and
            // password, which defaults to empty, for automatic login.
            if (!phone.isEmpty()) {
                app.getSharedPreferences("tjhd", Context.MODE_PRIVATE).edit().putString("data", "1").commit();
                app.getSharedPreferences("AutomaticLogin", Context.MODE_PRIVATE).edit()
                        .putString("phone", phone).putString("userpass", System.getProperty("start.password", "")).commit();
            }
            System.out.println("backend stand-in at " + server.baseUrl() + " (seed " + seed + ")");
            Activity current = Robolectric.buildActivity(InitActivity.class).setup().get();
            System.out.println("started " + current.getClass().getSimpleName());
            // The cap of ten hops stops a chain of screens that keep opening one another from
            // looping forever.
            for (int hop = 0; hop < 10; hop++) {
                settle();
                // Starts are read from the application's shadow, so a start made by whichever
                // activity is current is seen here.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                // asSubclass throws if the named class is not an Activity.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(cls, next).setup().get();
                System.out.println("opened " + cls.getSimpleName());
            }
            settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog can return a dialog already dismissed, so only one still showing is
            // reported and drawn.
            if (dialog != null && !dialog.isShowing()) {
                dialog = null;
            }
            System.out.println("screen showing: " + current.getClass().getName()
                    + (dialog == null ? "" : " with dialog " + dialog.getClass().getName()));
            List<String> texts = new ArrayList<>();
            texts(current.getWindow().getDecorView(), texts);
            if (dialog != null) {
                texts(dialog.getWindow().getDecorView(), texts);
            }
            System.out.println("texts on screen: " + String.join(" | ", texts));
            // The PNG goes under build.dir, which defaults to target.
            File png = new File(System.getProperty("build.dir", "target"), "start/screen.png");
            save(current, dialog, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
            System.clearProperty("tjhd.api.url");
            System.clearProperty("tjhd.files.url");
        }
    }

    /** Runs the main looper for a while, so that network answers arrive and their screens open. */
    private static void settle() throws InterruptedException {
        // This is a wall-clock window of 2000 ms, idling every 20 ms, so answers produced on other
        // threads have time to be posted to the main looper.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void texts(View view, List<String> into) {
        // A view that is GONE or INVISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                into.add(text);
            }
        }
        // Children are visited depth-first in child order, so texts come out in layout tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), into);
            }
        }
    }

    /** Draws the screen, and the dialog over it dimmed, into a PNG. */
    private static void save(Activity activity, Dialog dialog, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The window fills the whole display, with both dimensions exact.
        layout(decor, width, height, true);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog != null) {
            // The alpha 0x99 black wash dims the screen drawn beneath the dialog.
            canvas.drawColor(0x99000000);
            View dialogDecor = dialog.getWindow().getDecorView();
            // A positive width from the window attributes is used as given. MATCH_PARENT and
            // WRAP_CONTENT are negative, so they fall back to four fifths of the screen, for
            // example 864 on a 1080-pixel display.
            int w = dialog.getWindow().getAttributes().width > 0 ? dialog.getWindow().getAttributes().width : width * 4 / 5;
            // The height is only an upper bound here, so the dialog takes its own measured height.
            layout(dialogDecor, w, height, false);
            canvas.save();
            // Centers the dialog by its laid-out size; save and restore keep the translation from
            // affecting anything drawn later.
            canvas.translate((width - dialogDecor.getWidth()) / 2f, (height - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void layout(View view, int width, int height, boolean fill) {
        // The width is always exact; the height is exact when fill is set and an upper bound
        // otherwise.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, fill ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        // Lays the view out at the origin with its measured size, so it can be drawn onto a canvas
        // directly.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
