package com.ralledor.free.ads;

import android.app.Activity;
import android.content.Context;

/** Shows the held ad (AdLoader) where it is given an activity to show it on. */
public final class AdManager {

    private final AdLoader adLoader;

    public AdManager(Context context) {
        adLoader = new AdLoader(context);
    }

    public void showConnect(Context context) {
        show(context);
    }

    public void showDisconnect(Context context, int disconnectArg) {
        show(context);
    }

    public void showExit(Activity activity) {
        show(activity);
    }

    private void show(Context context) {
        if (context instanceof Activity) {
            adLoader.showAd((Activity) context);
        }
    }
}
