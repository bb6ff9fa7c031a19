/*
 * Exercises the Starter launch screen against a local HTTP server that serves the config JSON at
 * /config.json. The fetch succeeds only when the app's config_url points there. launch builds the
 * launcher intent, destroys any earlier run, sets up Starter, and pumps the main looper until the
 * fetch either installs RemoteConfig.instance or a dialog shows. The tests then check started
 * activities, the "timers" launch counter, WorkManager and dialogs. config and onlyAnyAppTakes are
 * shared with the other test classes.
 */
package com.ralledor.free.ui.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;

import androidx.work.WorkManager;

import com.ralledor.free.R;
import com.ralledor.free.ads.AdLoader;
import com.ralledor.free.util.RemoteConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adservice.AdService;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer configServer;
    private ActivityController<Starter> launched;

    /** The config server's stand-in data, as the app gets it. */
    public static JSONObject config() throws Exception {
        // The path is relative, so the tests must run with the module directory as their working
        // directory.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/config/config.json"))));
    }

    /** No app but one that is not pinned takes links of the scheme; the app's own screens start. */
    public static void onlyAnyAppTakes(String scheme) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Once checkActivities is on, Robolectric throws ActivityNotFoundException for any intent
        // that no registered activity resolves. A link pinned to a package that isn't installed
        // then fails, and only this component can take the scheme.
        ComponentName anyApp = new ComponentName("any.app", "Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(anyApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(anyApp, filter);
        shadowOf(app).checkActivities(true);
    }

    @Before
    public void serveConfig() throws Exception {
        byte[] body = config().toString().getBytes();
        // The port is fixed, so setup fails while another process holds it; a backlog of 0 uses
        // the system default.
        configServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        configServer.createContext("/config.json", exchange -> {
            // The length sent is the exact byte count of the body. The body is encoded with the
            // platform charset, while the fetch decodes it as UTF-8.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        configServer.start();
    }

    @After
    public void tearDown() {
        configServer.stop(0);
        closeApp();
        new AdLoader(app).release();
        RemoteConfig.instance = null;
    }

    /** Closes the app if it runs, launches it and runs the main looper until the fetch has ended and been handled. */
    private Starter launch(String... extras) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Destroying the previous run first makes each launch in a test behave like a fresh start
        // after the app was closed.
        closeApp();
        launched = Robolectric.buildActivity(Starter.class, intent).setup();
        // The loop allows up to 250 rounds of 20 ms, about 5 s of real time, for the background
        // fetch. Each round idles the main looper so the broadcast or the failure dialog is
        // handled. The extra 100 ms and the last idle let the work queued by that handling run. A
        // preinstalled config ends the loop at once.
        for (int i = 0; i < 250 && RemoteConfig.instance == null && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return launched.get();
    }

    private void closeApp() {
        if (launched != null) {
            launched.destroy();
        }
    }

    /** The activities started so far, in their order. */
    private List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // Adding each intent at the front reverses the latest-first order of
        // getNextStartedActivity, so index 0 is the earliest start.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            intents.add(0, i);
        }
        return intents;
    }

    @Test
    public void firstLaunchFetchesConfigAndOpensPrivacy() throws Exception {
        Starter starter = launch();
        // The first launch animates the splash text, cancels all WorkManager work, installs the
        // fetched config, opens Privacy and raises open_counts from 0 to 1.
        assertNotNull(starter.findViewById(R.id.textView9).getAnimation());
        assertTrue(WorkManager.getInstance(app).getLastCancelAllTimeMillis().get() > 0);
        assertEquals("https://example.com/terms", RemoteConfig.getValue("term_of_services_link"));
        assertEquals(Privacy.class.getName(), started().get(0).getComponent().getClassName());
        assertEquals(1, app.getSharedPreferences("timers", 0).getInt("open_counts", 0));
    }

    @Test
    public void laterLaunchOpensUserInfoAfterThreeSeconds() throws Exception {
        // A count of 1 marks a later launch. Nothing starts until 3000 ms of looper time have
        // passed; then UserInfo opens and the count becomes 2.
        app.getSharedPreferences("timers", 0).edit().putInt("open_counts", 1).apply();
        launch();
        assertTrue(started().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(UserInfo.class.getName(), started().get(0).getComponent().getClassName());
        assertEquals(2, app.getSharedPreferences("timers", 0).getInt("open_counts", 0));
    }

    @Test
    public void startAdShowsAndTheAppWaits() throws Exception {
        // The config is preinstalled and an ad is held before launch, so the ad dialog shows and
        // no activity starts while it is up.
        RemoteConfig.instance = new RemoteConfig(config());
        AdService.fill("start-unit");
        assertTrue(new AdLoader(app).tryLoadAd(app));
        launch();
        assertEquals("Ad", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertTrue(started().isEmpty());
    }

    @Test
    public void noConfigShowsInternetErrorWithRetryAndExit() throws Exception {
        // With the server stopped, the fetch fails and onFail shows the error dialog. Its negative
        // button kills the process, which ShadowProcess records, and nothing is started.
        configServer.stop(0);
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet Error", shadowOf(dialog).getTitle());
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(started().isEmpty());
    }

    @Test
    public void notificationLinkOpensInItsAppThenTheAppStarts() throws Exception {
        // Each row pairs a link, passed through the notf=link extras, with the package it must be
        // pinned to; null means no pin. The link opens before Privacy, and the timers are cleared
        // after each row so that every launch is a first launch.
        String[][] links = {{"https://instagram.com/x", "com.instagram.android"},
                {"http://example.com", "com.android.chrome"},
                {"market://details?id=x", "com.android.vending"}, {"mailto:a@example.com", null}};
        for (String[] link : links) {
            launch("notf", "link", "link", link[0]);
            List<Intent> intents = started();
            assertEquals(link[0], intents.get(0).getDataString());
            assertEquals(link[1], intents.get(0).getPackage());
            assertEquals(Privacy.class.getName(), intents.get(1).getComponent().getClassName());
            app.getSharedPreferences("timers", 0).edit().clear().commit();
        }
        // Once the pinned package can't resolve the link, it must go out with no package.
        onlyAnyAppTakes("https");
        launch("notf", "link", "link", "https://instagram.com/x");
        assertNull(started().get(0).getPackage());
    }

    @Test
    public void privacyAgreeOpensUserInfoAndTermsOpensTheLink() throws Exception {
        // Privacy reads the terms link from the config, so the instance is set before the activity
        // is built.
        RemoteConfig.instance = new RemoteConfig(config());
        Privacy privacy = Robolectric.buildActivity(Privacy.class).setup().get();
        privacy.findViewById(R.id.btnagree).performClick();
        assertEquals(UserInfo.class.getName(), started().get(0).getComponent().getClassName());
        privacy.findViewById(R.id.termServices).performClick();
        assertEquals("https://example.com/terms", started().get(0).getDataString());
    }
}
