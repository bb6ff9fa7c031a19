/*
 * Support screen that only inflates R.layout.support_fragment and adds no behaviour.
 */
package com.ralledor.free.ui.vpn.support;

import androidx.fragment.app.Fragment;

import com.ralledor.free.R;

public class SupportFragment extends Fragment {

    public SupportFragment() {
        super(R.layout.support_fragment);
    }
}
