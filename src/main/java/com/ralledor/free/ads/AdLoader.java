package com.ralledor.free.ads;

import android.app.Activity;
import android.content.Context;

import com.ralledor.free.util.RemoteConfig;

import adservice.AdService;

/**
 * Loads and shows ads from the service that the config's "admob" names. The app holds at most one
 * loaded ad.
 */
public final class AdLoader {

    private static String ad;

    public AdLoader(Context context) {
    }

    /** Returns whether a load was started: false when the config gives no unit id. */
    public boolean tryLoadAd(Context context) {
        return load("id");
    }

    public boolean tryLoadBackupAd(Context context) {
        return load("backup_id");
    }

    private static boolean load(String key) {
        String unitId = RemoteConfig.getValue("admob", key);
        if (unitId == null) {
            return false;
        }
        ad = AdService.load(unitId);
        return true;
    }

    /** Shows the held ad and returns true, or returns false when none is held. */
    public boolean showAd(Activity activity) {
        if (ad == null) {
            return false;
        }
        AdService.show(activity, ad);
        return true;
    }

    public void release() {
        ad = null;
    }
}
