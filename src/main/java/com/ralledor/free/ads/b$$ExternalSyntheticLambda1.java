package com.ralledor.free.ads;

import android.app.Activity;
import android.view.View;

/**
 * Click listener that calls onExitClick on the given AdLauncher with the captured activity.
 */
public final class b$$ExternalSyntheticLambda1 implements View.OnClickListener {
    public final AdLauncher f$0;
    public final Activity f$1;

    public b$$ExternalSyntheticLambda1(AdLauncher launcher, Activity activity) {
        this.f$0 = launcher;
        this.f$1 = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.f$0.onExitClick(this.f$1, view);
    }
}
