/*
 * A single Robolectric run that walks the app from its splash screen on its own and records each
 * screen it reaches. start() answers the first permission request and then, in a bounded loop,
 * advances the main looper's clock and replaces the current activity with any activity of this
 * package that it started. Each captured screen is numbered in order of appearance. show() lays
 * out the window at a fixed size before collectTexts reads it and before it is drawn.
 */
package com.zenrorix.usavolt_driver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrorix.usavolt_driver.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the host's part only. Starts the stand-in backend (AppTestBase),
 * launches SplashActivity as the launcher does, grants the permissions it asks for as the user
 * does on first start, runs the main looper for a few seconds while following every activity the
 * app starts by itself, and prints each screen's name and visible texts and saves it as a PNG
 * under target/screens/. Not a test: surefire's default includes leave it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Null when the splash screen asked for no permissions; then nothing is granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            // Granting in the shadow application first makes later permission checks pass; the
            // callback then gets an all-granted array of the same length as the request.
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        int screen = 0;
        show(activity, new File(dir, (++screen) + "-" + activity.getClass().getSimpleName() + ".png"));
        // Fifty steps of 100 ms give at most five seconds of looper time; the short real sleep
        // lets other threads, which the looper clock does not drive, post their results.
        for (int step = 0; step < 50; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents with no component or aimed at another package, such as the dialer, cannot be
            // built as this app's activities and are skipped.
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(activity.getPackageName())) {
                continue;
            }
            // Only the newest activity is followed from here on, so intents the earlier one starts
            // later are not seen.
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Gives the new screen half a second of looper time to load before it is captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            show(activity, new File(dir, (++screen) + "-" + activity.getClass().getSimpleName() + ".png"));
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 720 by 1280 so it fits the bitmap
        // drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getName() + texts);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   saved " + png);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees add
        // no text.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text goes on its own indented line, printed under the activity's
            // class name.
            texts.append("\n   | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
