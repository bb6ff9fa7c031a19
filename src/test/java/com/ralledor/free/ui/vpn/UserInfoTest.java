/*
 * Checks the main UserInfo screen: drawer navigation into the account, servers, support and about
 * screens over home, back handling, recreation, the drawer's link and invite items, and the local
 * "ads" broadcast. Each test installs the config and resets UserInfo.fragmentDepth before building
 * the activity. Both are static, so they would otherwise carry over from earlier tests.
 */
package com.ralledor.free.ui.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.ralledor.free.R;
import com.ralledor.free.ads.AdLoader;
import com.ralledor.free.ui.vpn.about.AboutFragment;
import com.ralledor.free.ui.vpn.account.AccountFragment;
import com.ralledor.free.ui.vpn.home.HomeFragment;
import com.ralledor.free.ui.vpn.servers.ServersFragment;
import com.ralledor.free.ui.vpn.support.SupportFragment;
import com.ralledor.free.util.RemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import adservice.AdService;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<UserInfo> controller;
    private UserInfo info;

    @Before
    public void open() throws Exception {
        RemoteConfig.instance = new RemoteConfig(StarterTest.config());
        UserInfo.fragmentDepth = 0;
        controller = Robolectric.buildActivity(UserInfo.class).setup();
        info = controller.get();
    }

    @After
    public void tearDown() {
        // Some tests destroy the controller themselves, and this check stops it from being
        // destroyed twice.
        if (!info.isDestroyed()) {
            controller.destroy();
        }
        new AdLoader(app).release();
        RemoteConfig.instance = null;
    }

    private void tap(int item) {
        ((NavigationView) info.findViewById(R.id.drawer_list)).getMenu().performIdentifierAction(item, 0);
        // Idling a second lets the drawer's close animation and the navigation it triggers run;
        // the last idle runs whatever the finished slide posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        info.findViewById(R.id.drawer_layout).computeScroll(); // the frame that ends the drawer's slide
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return info.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    @Test
    public void mainScreenHasDrawerActionBarAndHome() {
        // The text assertions below rely on English resources.
        assertEquals("en", Locale.getDefault().getLanguage());
        assertNotNull(info.getSupportActionBar());
        assertTrue(info.onCreateOptionsMenu(new MenuBuilder(info)));
        assertNotNull(((NavigationView) info.findViewById(R.id.drawer_list)).getMenu().findItem(R.id.nav_about));
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void drawerScreensOpenOverHomeAndBackReturns() {
        DrawerLayout drawer = info.findViewById(R.id.drawer_layout);
        int[] items = {R.id.user_profile, R.id.server_locations, R.id.nav_contact, R.id.nav_about};
        Class<?>[] screens = {AccountFragment.class, ServersFragment.class, SupportFragment.class, AboutFragment.class};
        for (int i = 0; i < items.length; i++) {
            // Opening without animation leaves only queued work, which the idle runs before the
            // drawer state is checked.
            drawer.openDrawer(GravityCompat.START, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            tap(items[i]);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertEquals(screens[i], shown().getClass());
            // Back pops the opened screen and returns to home. Back on home, after the loop, moves
            // the task to the back instead of finishing it.
            info.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown() instanceof HomeFragment);
        }
        info.onBackPressed();
        assertTrue(shadowOf(info).isTaskMovedToBack());

        tap(R.id.nav_about);
        assertEquals("Version " + BuildConfig.VERSION_NAME, ((TextView) shown().getView()).getText());
        tap(R.id.server_locations);
        // The servers screen is opened with the argument "type" set to "1" and lists the three
        // names from the config. Clicking position 2 stores 2 as current_server.
        assertEquals("1", shown().requireArguments().getString("type"));
        ListView servers = (ListView) shown().getView();
        assertEquals(3, servers.getCount());
        servers.performItemClick(null, 2, 2);
        assertEquals(2, app.getSharedPreferences("app_pref", 0).getInt("current_server", 0));
    }

    @Test
    public void recreatingKeepsOneHomeUnderTheOpenScreen() {
        tap(R.id.user_profile);
        info = controller.recreate().get();
        // After recreation the fragment manager holds only home and the account screen, with the
        // account screen on top, so recreating adds no second home.
        assertEquals(2, info.getSupportFragmentManager().getFragments().size());
        assertTrue(shown() instanceof AccountFragment);
    }

    @Test
    public void drawerLinksOpenTheConfigsLinks() {
        // Each item opens an ACTION_VIEW intent whose data is the config value under the key at
        // the same position, so both arrays must keep the same order.
        int[] items = {R.id.instagram, R.id.youtube, R.id.nav_terms};
        String[] keys = {"instagram", "youtube", "term_of_services_link"};
        for (int i = 0; i < items.length; i++) {
            tap(items[i]);
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(RemoteConfig.getValue(keys[i]), opened.getDataString());
        }
    }

    @Test
    public void inviteSharesThePlayStoreLink() {
        tap(R.id.inviteFriends);
        // Invite starts a chooser that wraps a share intent. The subject comes from
        // R.string.invite_subject, and the text ends with a newline and the store link for the
        // app's package.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(info.getString(R.string.invite_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("\nhttps://play.google.com/store/apps/details?id=com.ralledor.free"));
    }

    private void sendReward() {
        // Idling delivers this local broadcast, which UserInfo turns into showing the held ad.
        LocalBroadcastManager.getInstance(info).sendBroadcast(new Intent("ads").putExtra("type", "show_reward"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardBroadcastShowsTheLoadedAd() {
        AdService.fill("start-unit");
        new AdLoader(app).tryLoadAd(app);
        sendReward();
        assertEquals("Ad", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void leavingReleasesAdsReceiverAndConfig() throws Exception {
        AdService.fill("start-unit");
        new AdLoader(app).tryLoadAd(app);
        controller.destroy();
        // Destroying UserInfo clears RemoteConfig.instance and releases the held ad. Because a
        // later load followed by the broadcast shows nothing, its receiver is no longer
        // registered.
        assertNull(RemoteConfig.instance);
        assertFalse(new AdLoader(app).showAd(info));
        RemoteConfig.instance = new RemoteConfig(StarterTest.config());
        AdService.fill("start-unit");
        new AdLoader(app).tryLoadAd(app);
        sendReward();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
