/*
 * Account screen that only inflates R.layout.account_fragment and adds no behaviour of its own.
 */
package com.ralledor.free.ui.vpn.account;

import androidx.fragment.app.Fragment;

import com.ralledor.free.R;

public class AccountFragment extends Fragment {

    public AccountFragment() {
        super(R.layout.account_fragment);
    }
}
