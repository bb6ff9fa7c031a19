/*
 * Runs the app headlessly under Robolectric. For each launch it builds the launcher intent with
 * extras taken from system properties. It then spends 100 steps starting each activity the app
 * asked for, printing every visible text of each new screen or dialog, and advancing the main
 * looper. Intents aimed outside the app's package are only printed as URIs. After each launch
 * every activity built during it is destroyed.
 */
package com.ralledor.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, not a test (./start): launches the app as the launcher does, as many times as
 * -Dlaunches says, with the extras of -Dextras (key=value,...), and prints each screen that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // -Dlaunches defaults to 1; zero or a negative count runs nothing.
        for (int n = Integer.getInteger("launches", 1); n > 0; n--) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Each comma-separated item is split at its first '=', so "a=b=c" gives key a and
            // value "b=c". Items without '=', including the empty default, are skipped.
            for (String extra : System.getProperty("extras", "").split(",")) {
                if (extra.contains("=")) {
                    launch.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
            }
            List<ActivityController<? extends Activity>> shown = new ArrayList<>();
            List<Intent> started = new ArrayList<>(List.of(launch));
            Dialog shownDialog = null;
            // seen counts the intents already handled and only grows, so each intent is handled
            // once. Every step costs about 50 ms of real time plus 100 ms of looper time, and all
            // 100 steps run even when the app settles early.
            for (int step = 0, seen = 0; step < 100; step++) {
                for (; seen < started.size(); seen++) {
                    Intent next = started.get(seen);
                    if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                        // The newest activity goes to the front of shown; setup runs create, start
                        // and resume and makes it visible before its views are printed.
                        shown.add(0, Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                                .asSubclass(Activity.class), next).setup());
                        System.out.println("== screen " + shown.get(0).get().getClass().getSimpleName());
                        print(shown.get(0).get().getWindow().getDecorView());
                    } else {
                        System.out.println("== opens " + next.toUri(0));
                    }
                }
                // Only the latest dialog is checked, and shownDialog stops the same dialog from
                // being printed again on later steps.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                    System.out.println("== dialog");
                    print(dialog.getWindow().getDecorView());
                    shownDialog = dialog;
                }
                // The real sleep lets background threads such as the config fetch make progress,
                // while idleFor moves the main looper's clock on so delayed posts become due.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                    // Because each new intent is inserted at the same index seen, the order
                    // getNextStartedActivity returns them in is reversed, and they are handled in
                    // the order they were started.
                    started.add(seen, i); // the latest comes first
                }
            }
            shown.forEach(ActivityController::destroy); // the app is closed before a later launch
        }
    }

    /**
     * Depth-first walk that prints the text of each shown TextView that has any; buttons are
     * printed too, since Button extends TextView. isShown also requires every ancestor to be
     * visible.
     */
    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.isShown()) {
            System.out.println("   " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
