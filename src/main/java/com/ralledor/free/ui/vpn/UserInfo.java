/*
 * Main screen: a navigation drawer whose items either push a fragment above the home fragment, or
 * open links and a share chooser built from RemoteConfig values. Pushed fragments go through
 * replaceFragment, which adds them to the back stack. The static fragmentDepth counts these
 * pushes, so onBackPressed can pop one, or send the task to the background at depth zero. The
 * screen forces an English locale before inflating its layout and listens for local "ads"
 * broadcasts, where type "show_reward" shows an ad. onDestroy releases the ad loader, unregisters
 * the receiver and clears the static RemoteConfig instance.
 */
package com.ralledor.free.ui.vpn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.ralledor.free.R;
import com.ralledor.free.ads.AdLoader;
import com.ralledor.free.ui.vpn.about.AboutFragment;
import com.ralledor.free.ui.vpn.account.AccountFragment;
import com.ralledor.free.ui.vpn.home.HomeFragment;
import com.ralledor.free.ui.vpn.servers.ServersFragment;
import com.ralledor.free.ui.vpn.support.SupportFragment;
import com.ralledor.free.util.RemoteConfig;

import java.util.Locale;

public class UserInfo extends AppCompatActivity {

    /**
     * A missing type throws NullPointerException, which is caught and logged; types other than
     * "show_reward" are ignored. Showing the ad is posted to the main thread through
     * runOnUiThread.
     */
    private BroadcastReceiver rewardReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                String t = intent.getStringExtra("type");
                if (t.equalsIgnoreCase("show_reward")) {
                    runOnUiThread(() -> {
                        AdLoader adLoader = new AdLoader(UserInfo.this.activity.getApplicationContext());
                        adLoader.showAd(UserInfo.this.activity);
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    private AppBarConfiguration appBarConfig;
    public DrawerLayout drawerLayout;
    /**
     * Static, so it holds the manager of the most recently created UserInfo. It is used only to
     * add the initial home fragment.
     */
    private static FragmentManager fragmentManager;
    /**
     * Counts fragments pushed from the drawer. It goes up before each replaceFragment call and
     * down in onBackPressed. Being static, it is shared by every instance for the life of the
     * process.
     */
    public static int fragmentDepth;
    Activity activity;

    /**
     * clearBackStack pops every entry first; every call here passes false. Fragments are added,
     * not replaced, so earlier ones stay underneath the new one. Each entry is tagged with this
     * activity's class name.
     */
    public final void replaceFragment(Fragment fragment, boolean clearBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        if (clearBackStack) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // The four animations are enter, exit, and the pop-enter and pop-exit run when Back pops
        // this entry.
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);

        String tag = this.getClass().getName();
        transaction.addToBackStack(tag);
        transaction.add(R.id.nav_host_fragment, fragment);
        transaction.commit();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        return NavigationUI.navigateUp(Navigation.findNavController(this, R.id.nav_host_fragment), appBarConfig)
                || super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Depth zero means only the home fragment is shown, so the task moves to the background
        // instead of the activity finishing. For example, after opening Account and then Support
        // the depth is 2, and two Backs pop both.
        if (fragmentDepth == 0) {
            moveTaskToBack(true);
        } else {
            fragmentDepth--;
            FragmentManager manager = getSupportFragmentManager();
            manager.popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(rewardReceiver, new IntentFilter("ads"));
        Resources res = getApplicationContext().getResources();
        // Forces English as both the JVM default locale and the resources configuration. This
        // happens before setContentView, so the layout inflates with English strings.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
        setContentView(R.layout.drawer_activity);
        fragmentManager = getSupportFragmentManager();
        NavigationView navigationView = findViewById(R.id.drawer_list);
        drawerLayout = findViewById(R.id.drawer_layout);
        Menu mainMenu = navigationView.getMenu();
        MenuItem accountItem = mainMenu.findItem(R.id.user_profile);
        MenuItem instagramItem = mainMenu.findItem(R.id.instagram);
        MenuItem youtubeItem = mainMenu.findItem(R.id.youtube);
        MenuItem shareItem = mainMenu.findItem(R.id.inviteFriends);
        MenuItem supportItem = mainMenu.findItem(R.id.nav_contact);
        MenuItem termsItem = mainMenu.findItem(R.id.nav_terms);
        MenuItem serversItem = mainMenu.findItem(R.id.server_locations);
        MenuItem aboutItem = mainMenu.findItem(R.id.nav_about);
        accountItem.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawerLayout.closeDrawers();
                // Incremented before the fragment is added, matching the decrement in
                // onBackPressed when its entry is popped.
                fragmentDepth++;
                Fragment fragment = new AccountFragment();
                replaceFragment(fragment, false);
            });
            return true;
        });
        serversItem.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawerLayout.closeDrawers();
                fragmentDepth++;
                Fragment fragment = new ServersFragment();
                Bundle bundle = new Bundle();
                // The servers fragment receives the string "1" under the "type" key.
                bundle.putString("type", "1");
                fragment.setArguments(bundle);
                replaceFragment(fragment, false);
            });
            return true;
        });
        instagramItem.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawerLayout.closeDrawers();
                RemoteConfig r = new RemoteConfig();
                String url = r.getString("instagram");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            });
            return true;
        });
        youtubeItem.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawerLayout.closeDrawers();
                RemoteConfig r = new RemoteConfig();
                String url = r.getString("youtube");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            });
            return true;
        });
        shareItem.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawerLayout.closeDrawers();
                RemoteConfig r = new RemoteConfig();
                // The "google_play" value is appended after "?id=", so it must be a package id,
                // not a full link.
                String playUrl = r.getString("google_play");
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_subject));
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "Let me recommend you this application" + "\n" + "https://play.google.com/store/apps/details" +
                                    "?id=" + playUrl);
                    // Errors while building or starting the share chooser are only logged.
                    startActivity(Intent.createChooser(shareIntent, "Choose .."));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            return true;

        });
        supportItem.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawerLayout.closeDrawers();
                fragmentDepth++;
                Fragment fragment = new SupportFragment();
                replaceFragment(fragment, false);
            });
            return true;
        });
        aboutItem.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawerLayout.closeDrawers();
                fragmentDepth++;
                Fragment fragment = new AboutFragment();
                replaceFragment(fragment, false);
            });
            return true;
        });
        // Unlike the other items, this one does not close the drawer before opening the link.
        termsItem.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                RemoteConfig r = new RemoteConfig();
                String url = r.getString("term_of_services_link");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            });
            return true;
        });

        AppBarConfiguration.Builder appBarBuilder = new AppBarConfiguration.Builder(R.id.home_nav);
        appBarBuilder.setOpenableLayout(drawerLayout);
        // R.id.home_nav is the only top-level destination, and the drawer layout is what
        // navigate-up opens from it.
        appBarConfig = appBarBuilder.build();
        if (savedInstanceState == null) { // a recreated screen gets its fragments back
            Fragment fragment = new HomeFragment();
            // Uses the static fragmentManager set above. The home fragment is not added to the
            // back stack, so fragmentDepth stays at 0 for it.
            fragmentManager.beginTransaction().add(R.id.nav_host_fragment, fragment).commit();
        }
        // Assigned last; the reward receiver reads this field to get the context and activity for
        // showing ads.
        activity = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            drawerLayout = null;
            // A new AdLoader is created only to call release on it. Any error from release or from
            // the unregister is only logged.
            AdLoader adLoader = new AdLoader(getApplicationContext());
            adLoader.release();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(rewardReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RemoteConfig.instance = null;
        finish();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
