package adservice;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad service that the config's "admob" names, which can't be had here. It has
 * no ads of its own: every request gets no ad (no fill), unless a test's own call to fill() has
 * filled that ad unit.
 */
public final class AdService {

    private static final Set<String> filled = new HashSet<>();

    /** For tests: the next request for this unit gets an ad. */
    public static void fill(String unitId) {
        filled.add(unitId);
    }

    /** Requests an ad for the unit: the ad, or null for no fill. */
    public static String load(String unitId) {
        return filled.remove(unitId) ? "Ad of " + unitId : null;
    }

    /** Shows a loaded ad over the activity. */
    public static void show(Activity activity, String ad) {
        new AlertDialog.Builder(activity).setTitle("Ad").setMessage(ad)
                .setPositiveButton("Close", null).show();
    }
}
