/*
 * Launch screen that first handles a notification extra, then waits for an ad signal before moving
 * on. When the "notf" extra is "open", it restarts the app's launch task and exits the process.
 * When it is "link", it opens the given link, preferring an app chosen by the link's prefix. It
 * then cancels all WorkManager work, registers a local receiver for "NewAddressFetched"
 * broadcasts, starts a RemoteConfig fetch with showNoInternetDialog as its callback, and pulses
 * the splash text. A "show" broadcast tries to show an ad; otherwise openNextScreen picks the next
 * screen from a stored launch count.
 */
package com.ralledor.free.ui.vpn;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;

import com.ralledor.free.R;
import com.ralledor.free.ads.AdLoader;
import com.ralledor.free.util.RemoteConfig;
import com.ralledor.free.util.TaskUtil;

public class Starter extends AppCompatActivity {

    /**
     * Set to true in every onStart; nothing in this class resets it.
     */
    static public boolean started;
    static {
        // Catching Error as well as Exception keeps an UnsatisfiedLinkError from failing class
        // initialization, so a failed library load is only logged.
        try {
            System.loadLibrary("ded");
        } catch (Error | Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * adsAllowed is set when a "show" broadcast arrives, and loadBanner acts only when both flags
     * are true.
     */
    boolean adsAllowed = false, splashDone = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent gotIntent = getIntent();
        String s = gotIntent.getStringExtra("notf");
        if (s != null) {
            if (s.equalsIgnoreCase("open")) {
                Context context = getApplicationContext();
                Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // makeRestartActivityTask clears the existing task and starts the launcher
                // activity as its new root. exit(0) then ends this process, so the app comes back
                // in a fresh process.
                mStartActivity = Intent.makeRestartActivityTask(mStartActivity.getComponent());
                context.startActivity(mStartActivity);
                Runtime.getRuntime().exit(0);
                return;
            } else if (s.equalsIgnoreCase("link")) {
                // When the link extra is missing, link is null and the parse or startsWith call
                // throws NullPointerException. That is caught and logged below, nothing is opened,
                // and startup continues.
                String link = getIntent().getStringExtra("link");
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The prefix picks a preferred app package: "market..." targets the store
                    // package, "http..." or "googlechrome..." the browser package, and anything
                    // else leaves the package unset. The first check must come before the http
                    // one, because its https prefix would also match the browser branch.
                    if (link.startsWith("https://instagram.com")) {
                        i.setPackage("com.instagram.android");
                    } else if (link.startsWith("http") || link.startsWith("googlechrome")) {
                        i.setPackage("com.android.chrome");
                    } else if (link.startsWith("market")) {
                        i.setPackage("com.android.vending");
                    }
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException aex) {
                        // Preferred app is missing, let the system pick one
                        i.setPackage(null);
                        // Retries with no package. If this also finds no activity, the exception
                        // escapes to the outer catch and is only logged.
                        startActivity(i);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Cancels every WorkManager job of the app each time this screen is created.
        WorkManager.getInstance(getApplicationContext()).cancelAllWork();
        // Only a broadcast of type "show" acts. A missing type throws NullPointerException, and
        // that, like any other error here, falls back to openNextScreen.
        adReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String t = intent.getStringExtra("type");
                    if (t.equalsIgnoreCase("show")) {
                        Starter.this.adsAllowed = true;
                        runOnUiThread(() -> {
                            try {
                                AdLoader adLoader = new AdLoader(Starter.this.getApplicationContext());
                                // showAd returning false means no ad was shown, so the next screen
                                // opens at once. When it returns true, this receiver does not
                                // navigate.
                                if (!adLoader.showAd(Starter.this))
                                    openNextScreen();
                            } catch (Exception e) {
                                openNextScreen();
                            }
                        });
                    }
                } catch (Exception e) {
                    openNextScreen();
                }
            }
        };
        // Unregistered in onDestroy through the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(adReceiver, new IntentFilter("NewAddressFetched"));
        RemoteConfig.fetch(this, this::showNoInternetDialog);
        setContentView(R.layout.startup);
        try {
            TextView textView = findViewById(R.id.textView9);
            // Fades the text from transparent to opaque over 1000 ms after a 50 ms offset, then
            // back, repeating without end so it pulses.
            Animation a = new AlphaAnimation(0.00f, 1.00f);
            a.setDuration(1000);
            a.setStartOffset(50);
            a.setRepeatMode(Animation.REVERSE);
            a.setRepeatCount(Animation.INFINITE);
            textView.startAnimation(a);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreate, so the broadcast manager no longer holds a
        // receiver tied to this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adReceiver);
        super.onDestroy();
    }

    final void showNoInternetDialog() {
        // The dialog cannot be cancelled, so the user must choose Retry or Exit. Retry restarts
        // the launch task and exits, the same as the "open" notification path. Exit kills the
        // process directly.
        AlertDialog alertDialog = new AlertDialog.Builder(Starter.this, R.style.customAlertDialog).create();
        alertDialog.setTitle("Internet Error");
        alertDialog.setMessage("Please check your internet connection.");
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", (dialog, which) -> {
            dialog.dismiss();
            Context context = getApplicationContext();
            Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            mStartActivity = Intent.makeRestartActivityTask(mStartActivity.getComponent());
            context.startActivity(mStartActivity);
            Runtime.getRuntime().exit(0);
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Exit", (dialog, which) -> {
            dialog.dismiss();
            android.os.Process.killProcess(android.os.Process.myPid());
        });
        alertDialog.show();
    }

    @Override
    public void onStart() {
        started = true;
        super.onStart();
    }

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private BroadcastReceiver adReceiver;

    // The first launch shows the privacy screen, later ones go to the main screen after a delay
    final void openNextScreen() {
        // The "open_counts" value in the "timers" preferences is raised on every call. For
        // example, 0 becomes 1 and opens Privacy; 1 becomes 2 and opens UserInfo after 3000 ms.
        SharedPreferences s = getSharedPreferences("timers", Context.MODE_PRIVATE);
        int n = s.getInt("open_counts", 0);
        try {
            if (n == 0) {
                s.edit().putInt("open_counts", 1).apply();
                startActivity(new Intent(this, Privacy.class));
            } else {
                s.edit().putInt("open_counts", n + 1).apply();
                new TaskUtil.DelayedTask(() -> startActivity(new Intent(Starter.this, UserInfo.class)),
                        3000L);
            }
        } catch (Exception ex) {
            // If starting the privacy screen throws, the count still advances and the delayed
            // main-screen path runs instead. This screen is not finished on any path here.
            s.edit().putInt("open_counts", n + 1).apply();
            new TaskUtil.DelayedTask(() -> startActivity(new Intent(Starter.this, UserInfo.class)),
                    3000L);
        }
    }

    final void loadBanner() {
        try {
            // Nothing happens, not even navigation, unless both flags are set.
            if (splashDone && adsAllowed) {
                RemoteConfig r = new RemoteConfig();
                String type = r.getAdProvider("banner");
                // Only "admob" attempts to load ads; any other provider name moves straight on. A
                // null type makes the switch throw, and the outer catch also moves on.
                switch (type) {
                    case "admob": {
                        try {
                            AdLoader adLoader = new AdLoader(this.getApplicationContext());
                            boolean decided = adLoader.tryLoadAd(getApplicationContext());
                            boolean decided2 = false;
                            // The backup ad is tried only when the primary one was not started.
                            if (!decided)
                                decided2 = adLoader.tryLoadBackupAd(getApplicationContext());

                            // Give a started ad time to load before moving on
                            if (decided || decided2) {
                                // The delay is the "banner_load_time" value from RemoteConfig. It
                                // is passed to DelayedTask the same way the 3000L delays are.
                                new TaskUtil.DelayedTask(this::openNextScreen,
                                        r.getLong("banner_load_time"));
                            } else {
                                openNextScreen();
                            }
                        } catch (Exception ex) {
                            openNextScreen();
                        }
                    }
                    break;
                    default:
                        openNextScreen();
                        break;
                }
            }
        } catch (Exception e1) {
            openNextScreen();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    native String sd(String s, Context c);

}
