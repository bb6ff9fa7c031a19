package com.ralledor.free.ads;

import android.app.Activity;
import android.view.View;

/**
 * Click listener that calls onPopupClick on the given AdLauncher with the captured activity.
 */
public final class b$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final AdLauncher f$0;
    public final Activity f$1;

    public b$$ExternalSyntheticLambda0(AdLauncher launcher, Activity activity) {
        this.f$0 = launcher;
        this.f$1 = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.f$0.onPopupClick(this.f$1, view);
    }
}
