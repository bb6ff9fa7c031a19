/*
 * Loads the page named by the "url" argument into a WebView and keeps the static flag ad true for
 * as long as that view exists. The flag is how other code can tell that a popup is on screen.
 */
package com.ralledor.free.ui.vpn.popup;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralledor.free.R;

/** Shows the popup's "url" argument. */
public class PopupFragment extends Fragment {

    /** True while a popup is shown. */
    public static boolean ad;

    public PopupFragment() {
        super(R.layout.popup_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The flag is set before loading, and requireArguments throws IllegalStateException when
        // the fragment was added without arguments.
        ad = true;
        ((WebView) view).loadUrl(requireArguments().getString("url"));
    }

    @Override
    public void onDestroyView() {
        // Cleared when the view is torn down, so AdLauncherTest sees false once the hosting
        // activity has been destroyed.
        ad = false;
        super.onDestroyView();
    }
}
