/*
 * Checks RemoteConfig lookups, the connect, disconnect and exit ad calls of AdLauncher, and the
 * popup rules that decide whether showPopup opens a link or an in-app PopupFragment. Each test
 * installs the JSON from StarterTest.config as RemoteConfig.instance and builds a plain activity.
 * Popup state lives in the "timers" preferences as the "open_counts" launch counter and the
 * "popup" timestamp in seconds. tearDown clears the held ad and the config, because both are
 * static and would carry over into later tests.
 */
package com.ralledor.free.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ralledor.free.R;
import com.ralledor.free.ui.vpn.StarterTest;
import com.ralledor.free.ui.vpn.UserInfo;
import com.ralledor.free.ui.vpn.popup.PopupFragment;
import com.ralledor.free.util.RemoteConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import adservice.AdService;

@RunWith(RobolectricTestRunner.class)
public class AdLauncherTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE. This file holds the launch counter and the popup stamp that the
     * popup rules read.
     */
    private final SharedPreferences timers = app.getSharedPreferences("timers", 0);
    private JSONObject config;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // RemoteConfig keeps this same object, so the later put and remove calls change what
        // lookups return without installing a new instance.
        config = StarterTest.config();
        RemoteConfig.instance = new RemoteConfig(config);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The held ad is a static field of AdLoader, so any new instance can clear an ad that
        // another instance loaded.
        new AdLoader(app).release();
        RemoteConfig.instance = null;
    }

    @Test
    public void configValuesByPathAndServerIndex() {
        // A server lookup follows "servers", then the index, then the key. Index 3 lies past the
        // list, and a path through a missing key gives null rather than an exception.
        assertEquals("2", RemoteConfig.getValue(1, "no"));
        assertNull(RemoteConfig.getValue(3, "no"));
        assertNull(RemoteConfig.getValue("missing", "status", "time"));
        RemoteConfig.instance = null;
        // With no instance, the no-argument constructor wraps an empty JSONObject, so every key
        // reads as null.
        assertNull(new RemoteConfig().getString("instagram"));
    }

    @Test
    public void connectDisconnectAndExitAdsFollowTheConfig() throws Exception {
        // tryLoadAd is true here because the config names an admob "id"; the loaded ad is held
        // statically for every AdLoader.
        AdService.fill("start-unit");
        assertTrue(new AdLoader(app).tryLoadAd(app));
        config.remove("exit_connect_time");
        // the application context has nothing to show an ad on
        assertTrue(AdLauncher.tryShowConnectAd(activity));
        AdLauncher.showDisconnectAd(activity);
        AdLauncher.showExitAd(activity);
        // With exit_connect_time removed, no exit ad shows, and neither the try call nor the
        // disconnect call has put up a dialog. The showConnectAd call below is what shows the held
        // ad as the dialog titled "Ad".
        assertNull(ShadowDialog.getLatestDialog());
        AdLauncher.showConnectAd(activity);
        Dialog connectAd = ShadowDialog.getLatestDialog();
        assertEquals("Ad", shadowOf(connectAd).getTitle());

        // Naming admob for the exit place puts up a new dialog, so the exit ad follows the config
        // as it stands at call time.
        config.put("exit_connect_time", "admob");
        AdLauncher.showExitAd(activity);
        assertNotSame(connectAd, ShadowDialog.getLatestDialog());

        Dialog shown = ShadowDialog.getLatestDialog();
        // When connect_time names a provider other than admob, the try call still returns true but
        // no new dialog appears. Once the key is gone, the try call returns false.
        config.put("connect_time", "other");
        assertTrue(AdLauncher.tryShowConnectAd(activity));
        AdLauncher.showConnectAd(activity);
        assertSame(shown, ShadowDialog.getLatestDialog());
        config.remove("connect_time");
        assertFalse(AdLauncher.tryShowConnectAd(activity));
    }

    @Test
    public void popupRulesThenBrowserPopupTrackedAndStamped() throws Exception {
        timers.edit().putInt("open_counts", 1).commit();
        AdLauncher launcher = new AdLauncher(RemoteConfig.instance);
        // Each row sets one popup field on a deep copy of the config, made by a toString round
        // trip, so every other field keeps its passing value. The assertion message names the
        // field that must block the popup.
        String[][] failing = {{"status", "false"}, {"connect", "false"}, {"on", "2"}, {"even_odd", "even"},
                {"after", "2"}};
        for (String[] rule : failing) {
            JSONObject popup = new JSONObject(config.getJSONObject("popup").toString());
            // The launcher was built with the earlier instance, so these results hold only if
            // showPopup reads the current RemoteConfig.instance.
            RemoteConfig.instance = new RemoteConfig(new JSONObject(config.toString()).put("popup", popup.put(rule[0], rule[1])));
            assertFalse(rule[0], launcher.showPopup(activity, "connect"));
        }
        config.getJSONObject("popup").put("on", "2").put("even_odd", "odd");
        RemoteConfig.instance = new RemoteConfig(config);
        timers.edit().putInt("open_counts", 2).commit();
        // With "on" set to 2 and "even_odd" set to odd, a count of 2 is rejected. A count of 3 is
        // still rejected while the "popup" stamp holds the current second, and it passes once the
        // stamp is removed.
        assertFalse(launcher.showPopup(activity, "connect"));
        timers.edit().putInt("open_counts", 3).putLong("popup", System.currentTimeMillis() / 1000).commit();
        assertFalse(launcher.showPopup(activity, "connect"));

        timers.edit().remove("popup").commit();
        app.getSharedPreferences("app_pref", 0).edit().putInt("current_server", 1).commit();
        assertTrue(launcher.showPopup(activity, "connect"));
        // Nothing starts until the looper is advanced, so the browser link is posted with a delay
        // of at most one second.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.com/offer", opened.getDataString());
        // The link is pinned to a browser package. Tracking logs the URL through EventTracker, and
        // a successful popup writes a positive "popup" stamp.
        assertEquals("com.android.chrome", opened.getPackage());
        assertEquals("shown https://example.com/offer", ShadowLog.getLogsForTag("EventTracker").get(0).msg);
        assertTrue(timers.getLong("popup", 0) > 0);
    }

    @Test
    public void browserPopupPinsThePlayStoreOrAnyApp() throws Exception {
        config.getJSONObject("popup").put("time", 0).put("offer", "browser").put("offer_url", "market://details?id=x");
        AdLauncher launcher = new AdLauncher(RemoteConfig.instance);
        // A market: link is first pinned to the store package. After onlyAnyAppTakes registers an
        // unpinned handler and turns on activity checks, the same link goes out with no package.
        assertTrue(launcher.showPopup(activity, "offer"));
        assertEquals("com.android.vending", shadowOf(app).getNextStartedActivity().getPackage());

        StarterTest.onlyAnyAppTakes("market");
        assertTrue(launcher.showPopup(activity, "offer"));
        assertNull(shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void webviewPopupOpensOnTheMainScreen() throws Exception {
        // UserInfo hosts nav_host_fragment. Under the config, the "disconnect" place leads to a
        // webview popup there, which becomes the PopupFragment with the config's URL as its
        // argument.
        ActivityController<UserInfo> controller = Robolectric.buildActivity(UserInfo.class).setup();
        AdLauncher launcher = new AdLauncher(RemoteConfig.instance);
        assertTrue(launcher.showPopup(controller.get(), "disconnect"));
        shadowOf(Looper.getMainLooper()).idle();
        PopupFragment popup = (PopupFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        assertEquals("https://example.com/news", popup.requireArguments().getString("url"));
        assertTrue(PopupFragment.ad);
        assertTrue(launcher.showPopup(controller.get(), "missing")); // shown already: no rule is read
        // Destroying the activity tears down the fragment's view, and that clears the static flag.
        controller.destroy();
        assertFalse(PopupFragment.ad);
    }
}
