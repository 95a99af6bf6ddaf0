/*
 * Runs the start command as a single Robolectric test: it starts the operator server, launches the
 * launcher activity through ScreenWalker, lets the main looper run, then prints the activity, the
 * visible fragments and the texts reached, and tries a screenshot. main runs this class with
 * JUnitCore, calls stop on the server that OperatorServer.start() returns, prints any failure
 * traces and exits with the result.
 */
package com.alsabex.selfcare.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import operatorserver.OperatorServer;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): boots the app from its manifest under Robolectric, launches the
 * launcher activity, lets the main looper run until the splash has moved on, and prints the screen
 * reached. Writes target/screenshots/start.png where the machine can draw it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        OperatorServer.start();
        ScreenWalker walker = new ScreenWalker();
        walker.launch();
        // The system property start.seconds sets the run time and defaults to 5; runFor steps in
        // 100 ms slices, so 5 seconds gives 50 looper steps.
        Activity shown = walker.runFor(Duration.ofSeconds(Long.getLong("start.seconds", 5)));
        System.out.println("Activity: " + shown.getClass().getName());
        for (String fragment : walker.fragments()) {
            System.out.println("Fragment: " + fragment);
        }
        for (String text : walker.texts()) {
            System.out.println("Text: " + text);
        }
        screenshot(shown);
    }

    private static void screenshot(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView();
            // A decor view with zero width or height makes createBitmap throw, which the catch
            // below reports.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screenshots/start.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } catch (Throwable e) {
            // Any failure here only prints a note, so a missing screenshot never fails the start
            // command.
            System.out.println("Screenshot: not drawn here (" + e + ")");
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartProgram.class);
        OperatorServer.start().stop();
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exit status 0 only when every test passed, else 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
