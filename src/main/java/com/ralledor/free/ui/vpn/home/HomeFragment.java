/*
 * Home screen that only inflates R.layout.home_fragment and adds no behaviour.
 */
package com.ralledor.free.ui.vpn.home;

import androidx.fragment.app.Fragment;

import com.ralledor.free.R;

public class HomeFragment extends Fragment {

    public HomeFragment() {
        super(R.layout.home_fragment);
    }
}
