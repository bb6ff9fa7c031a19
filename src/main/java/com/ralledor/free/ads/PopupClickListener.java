/*
 * Passes each click to the launcher's onPopupClick, together with the activity fixed at
 * construction and the clicked view.
 */
package com.ralledor.free.ads;

import android.app.Activity;
import android.view.View;

public final class PopupClickListener implements View.OnClickListener {
    public final AdLauncher launcher;
    public final Activity activity;

    /**
     * Both are stored as given and never reassigned.
     */
    public PopupClickListener(AdLauncher launcher, Activity activity) {
        this.launcher = launcher;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.launcher.onPopupClick(this.activity, view);
    }
}
