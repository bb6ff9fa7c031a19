/*
 * Shows the about screen. The fragment inflates R.layout.about_fragment and puts the version
 * string, formatted with BuildConfig.VERSION_NAME, into the layout's root view.
 */
package com.ralledor.free.ui.vpn.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralledor.free.R;
import com.ralledor.free.ui.vpn.BuildConfig;

public class AboutFragment extends Fragment {

    public AboutFragment() {
        super(R.layout.about_fragment);
    }

    /**
     * The cast needs the layout's root to be a TextView; UserInfoTest expects the text "Version "
     * followed by the version name.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        ((TextView) view).setText(getString(R.string.version, BuildConfig.VERSION_NAME));
    }
}
