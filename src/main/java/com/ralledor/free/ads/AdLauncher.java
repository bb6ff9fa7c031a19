/*
 * Decides whether to show connect, disconnect and exit ads and a remotely configured popup. The
 * static helpers look up a setting in RemoteConfig and pass the actual display to AdManager.
 * showPopup runs a chain of remote checks: status, a type for each event id, a server match,
 * open-count parity, a minimum open count and a cooldown. If all pass, it opens a PopupFragment or
 * an external view intent, tracks the url and records the show time. Timing state lives in the
 * "timers" preferences, where "open_counts" is read and the last show time is stored in seconds.
 */
package com.ralledor.free.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ralledor.free.ui.vpn.UserInfo;
import com.ralledor.free.ui.vpn.popup.PopupFragment;
import com.ralledor.free.util.EventTracker;
import com.ralledor.free.util.RemoteConfig;

public final class AdLauncher {

    /**
     * Used only by showPopup, which hands it to EventTracker along with the url.
     */
    RemoteConfig config;

    public AdLauncher(RemoteConfig config) {
        this.config = config;
    }

    /**
     * Returns false only when no "connect_time" source is set. Any other value returns true, even
     * when no case matches and nothing is shown. For "admob" it passes the application context,
     * not the Activity, to showConnect.
     */
    public static boolean tryShowConnectAd(Activity activity) {
        String source_type = RemoteConfig.getValue("connect_time");

        if (source_type == null) {
            return false;
        }

        switch (source_type) {
            case "admob":
                AdManager adManager = new AdManager(activity.getApplicationContext());
                adManager.showConnect(activity.getApplicationContext());
                break;
        }

        return true;
    }

    /**
     * Same lookup as tryShowConnectAd, but the Activity itself goes to showConnect and no result
     * is reported.
     */
    public static void showConnectAd(Activity activity) {
        String source_type = RemoteConfig.getValue("connect_time");
        if (source_type == null) {
            return;
        }
        switch (source_type) {
            case "admob":
                AdManager adManager = new AdManager(activity.getApplicationContext());
                adManager.showConnect(activity);
                break;
        }
    }

    /**
     * No remote gate here. A "disconnect_arg" that was never stored reads as 0 and is forwarded as
     * is.
     */
    public static void showDisconnectAd(Activity activity) {
        AdManager adManager = new AdManager(activity.getApplicationContext());
        int disconnect_arg = activity.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getInt("disconnect_arg", 0);
        adManager.showDisconnect(activity.getApplicationContext(), disconnect_arg);
    }


    /**
     * The "exit_connect_time" value only gates the call; its content is not switched on. The
     * remote lookup runs before the null checks on the activity.
     */
    public static void showExitAd(Activity activity) {
        String source_type = RemoteConfig.getValue("exit_connect_time");
        if (source_type == null) {
            return;
        }

        if (activity == null)
            return;
        if (activity.getApplicationContext() == null)
            return;
        AdManager adManager = new AdManager(activity.getApplicationContext());
        adManager.showExit(activity);

    }


    public final void onViewClick(Activity activity, View view) {
    }

    private void onBannerClick(Activity activity, View view) {
    }


    void onExitClick(Activity activity, View view) {
    }

    /**
     * Stored index of the selected server, falling back to 0 when the key is missing or reading
     * throws.
     */
    private static int getCurrentServer(Context context) {
        try {
            return context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getInt("current_server", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    // Checks the remote "admob" settings for the given key against the open count and the last show time.
    private static boolean isAdmobAdDue(String key, Context context) {
        // Gates run in order: status flag, parity, minimum opens, then cooldown against the
        // timestamp stored under the key itself. Any exception makes the ad not due.
        try {
            if (!RemoteConfig.getBoolean("admob", key, "status")) {
                return false;
            }

            final SharedPreferences prefs = context.getSharedPreferences("timers", Context.MODE_PRIVATE);
            int open_counts = prefs.getInt("open_counts", 0);

            // Any value other than "even" or "odd" applies no parity filter.
            String even_odd = RemoteConfig.getValue("admob", key, "even_odd");

            if (even_odd.equalsIgnoreCase("even")) {
                if (!(open_counts % 2 == 0)) {
                    return false;
                }
            } else if (even_odd.equalsIgnoreCase("odd")) {
                if (!(open_counts % 2 != 0)) {
                    return false;
                }
            }

            if (open_counts < RemoteConfig.getInt("admob", key, "after")) {
                return false;
            }

            int time = RemoteConfig.getInt("admob", key, "time");

            long val = prefs.getLong(key, 0);

            // A stored 0 means never shown, so the first check passes. A time of 0 turns the
            // cooldown off. With time 60 and a last show at 1000 s, this returns false at 1059 and
            // true at 1060.
            if (val == 0 || time == 0) {
                return true;
            }

            return (System.currentTimeMillis() / 1000) - val >= time;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true without showing anything when PopupFragment.ad is set, and false when any gate
     * fails. After the gates pass it returns true even if launching failed, since those exceptions
     * are caught. The id picks the type stored under id and the url under id + "_url".
     */
    public final boolean showPopup(Activity activity, String id) {


        if (PopupFragment.ad) {
            return true;
        }

        int cur = getCurrentServer(activity.getApplicationContext());
        // Compared with "on" below, so the popup can target every server ("all") or only the one
        // whose "no" matches.
        String id_value = RemoteConfig.getValue(cur, "no");
        String status = RemoteConfig.getValue("popup", "status");
        String on = RemoteConfig.getValue("popup", "on");
        String url = RemoteConfig.getValue("popup", id + "_url");
        String type = RemoteConfig.getValue("popup", id);
        String time = RemoteConfig.getValue("popup", "time");
        String after = RemoteConfig.getValue("popup", "after");

        if (status.equalsIgnoreCase("false")) {
            return false;
        }

        if (type.equalsIgnoreCase("false")) //if type =="false(no popup)"
        {
            return false;
        }

        if (!(on.equalsIgnoreCase("all") || on.equalsIgnoreCase(id_value))) {
            return false;
        }

        final SharedPreferences prefs = activity.getSharedPreferences("timers", Context.MODE_PRIVATE);
        int open_counts = prefs.getInt("open_counts", 0);

        String even_odd = RemoteConfig.getValue("popup", "even_odd");

        if (even_odd.equalsIgnoreCase("even")) {
            if (!(open_counts % 2 == 0)) {
                return false;
            }
        } else if (even_odd.equalsIgnoreCase("odd")) {
            if (!(open_counts % 2 != 0)) {
                return false;
            }
        }

        // "after" and "time" are parsed outside any try, so a non-numeric value throws
        // NumberFormatException out of showPopup.
        if (open_counts < Integer.parseInt(after)) {
            return false;
        }

        long val = prefs.getLong("popup", 0);

        // With time "300" and a last show at 1000 s, the popup stays blocked until the current
        // seconds reach 1300.
        if (!(val == 0 || Integer.parseInt(time) == 0 || (System.currentTimeMillis() / 1000) - val >= Integer.parseInt(time))) {
            return false;
        }


        try {
            // "webview" shows the url inside the app. The Activity must implement UserInfo;
            // otherwise the cast throws, the outer catch swallows it and the time is still
            // recorded.
            if (type.equalsIgnoreCase("webview")) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                PopupFragment popupFragment = new PopupFragment();
                popupFragment.setArguments(bundle);
                UserInfo info = (UserInfo) activity;
                info.replaceFragment(popupFragment, false);
            } else {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                    // Pins http and googlechrome urls to Chrome and market urls to the Play Store
                    // app. Any other scheme is left for the system to resolve.
                    if (url.startsWith("http") || url.startsWith("googlechrome")) {
                        browserIntent.setPackage("com.android.chrome");
                    } else if (url.startsWith("market")) {
                        browserIntent.setPackage("com.android.vending");
                    }
                    try {
                        // For "connect", the launch is posted 1000 ms later on a Handler, so a
                        // failure then happens inside launchInChrome and never reaches the
                        // fallback below.
                        if (id.equalsIgnoreCase("connect")) {
                            new Handler().postDelayed(() -> launchInChrome(browserIntent, activity), 1000);
                        } else {
                            activity.startActivity(browserIntent);
                        }
                    } catch (ActivityNotFoundException e) {
                        // Clearing the package lets any app that handles the intent open it when
                        // the pinned one is missing.
                        browserIntent.setPackage(null);
                        activity.startActivity(browserIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tracking and the timestamp write run whenever the gates passed, whether or not display
        // succeeded.
        new EventTracker().track(config, url);


        try {
            long curTime = System.currentTimeMillis() / 1000;
            SharedPreferences.Editor editor = prefs.edit();
            // Stored in seconds to match the cooldown comparison above.
            editor.putLong("popup", curTime);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;

    }

    final void onPopupClick(Activity activity, View view) {
    }


    /**
     * Sets the Chrome package again before starting. Failures are only printed, with no fallback
     * to another app.
     */
    private static void launchInChrome(Intent browserIntent, Activity activity) {
        try {
            browserIntent.setPackage("com.android.chrome");
            activity.startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void notifyPopup(String u, Activity activity) {
    }
}
