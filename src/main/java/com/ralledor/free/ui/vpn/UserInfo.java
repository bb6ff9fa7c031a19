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
import androidx.d.b.c_2;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.f;
import androidx.fragment.app.n;
import androidx.fragment.app.v;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.w;

import com.google.android.material.navigation.NavigationView;
import com.ralledor.free.R;
import com.ralledor.free.ads.AdLoader;
import com.ralledor.free.ads.RewardAction;
import com.ralledor.free.ui.vpn.about.AboutFragment;
import com.ralledor.free.ui.vpn.account.AccountFragment;
import com.ralledor.free.ui.vpn.home.HomeFragment;
import com.ralledor.free.ui.vpn.servers.ServersFragment;
import com.ralledor.free.ui.vpn.support.SupportFragment;
import com.ralledor.free.util.RemoteConfig;

import java.util.Locale;

public class UserInfo extends AppCompatActivity {

    private BroadcastReceiver rewardReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                String t = intent.getStringExtra("type");
                if (t.equalsIgnoreCase("show_reward")) {
                    RemoteConfig r = new RemoteConfig();
                    RewardAction rewardAction = new RewardAction(r);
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
    private androidx.navigation.b.a_2 appBarConfig;
    public DrawerLayout drawerLayout;
    private static n fragmentManager;
    public static int fragmentDepth;
    Activity activity;

    public final void replaceFragment(f fragment, boolean b) {
        n fm = m.a.e;
        if (b) {
            n manager = fm;
            n.f popState = manager.new f(null, -1, 1);
            manager.a(popState, false);
        }
        v transaction = new androidx.fragment.app.a_2(fm);
        transaction.f = R.anim.fade_in;
        transaction.g = R.anim.fade_out;
        transaction.h = R.anim.fade_in;
        transaction.i = R.anim.fade_out;

        String tag = this.getClass().getName();
        if (!transaction.l) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.k_3 = true;
        transaction.m = tag;
        transaction.a(R.id.nav_host_fragment, fragment, null, 1);
        transaction.b();
    }

    @Override
    public final boolean j() {
        return androidx.navigation.b.b_2.a(w.a(this), appBarConfig) || super.j();
    }

    @Override
    public void onBackPressed() {
        if (fragmentDepth == 0) {
            moveTaskToBack(true);
        } else {
            fragmentDepth--;
            n manager = m.a.e;
            n.f popState = manager.new f(null, -1, 0);
            manager.a(popState, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.a(this).a(rewardReceiver, new IntentFilter("ads"));
        Resources res = getApplicationContext().getResources();
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
        setContentView(R.layout.drawer_activity);
        fragmentManager = m.a.e;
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
                drawerLayout.a(false);
                fragmentDepth++;
                f fragment = new AccountFragment();
                new HomeFragment();
                replaceFragment(fragment, false);
            });
            return true;
        });
        serversItem.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawerLayout.a(false);
                fragmentDepth++;
                f fragment = new ServersFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                fragment.f(bundle);
                new HomeFragment();
                replaceFragment(fragment, false);
            });
            return true;
        });
        instagramItem.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawerLayout.a(false);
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
                drawerLayout.a(false);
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
                drawerLayout.a(false);
                RemoteConfig r = new RemoteConfig();
                String playUrl = r.getString("google_play");
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_subject));
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "Let me recommend you this application" + "\n" + "https://play.google.com/store/apps/details" +
                                    "?id=" + playUrl);
                    startActivity(Intent.createChooser(shareIntent, "Choose .."));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            return true;

        });
        supportItem.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawerLayout.a(false);
                fragmentDepth++;
                f fragment = new SupportFragment();
                new HomeFragment();
                replaceFragment(fragment, false);
            });
            return true;
        });
        aboutItem.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawerLayout.a(false);
                fragmentDepth++;
                f fragment = new AboutFragment();
                new HomeFragment();
                replaceFragment(fragment, false);
            });
            return true;
        });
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

        androidx.navigation.b.a_2.a_3 appBarBuilder = new androidx.navigation.b.a_2.a_3(R.id.home_nav);
        appBarBuilder.b = (c_2) drawerLayout;
        appBarConfig = new androidx.navigation.b.a_2(appBarBuilder.a, appBarBuilder.b, appBarBuilder.c, null);
        f fragment = new HomeFragment();
        n fm = fragmentManager;
        new androidx.fragment.app.a_2(fm).a(R.id.nav_host_fragment, fragment).b();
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
            AdLoader adLoader = new AdLoader(getApplicationContext());
            adLoader.release();
            LocalBroadcastManager.a(this).a(rewardReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RemoteConfig.instance = null;
        finish();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
}
