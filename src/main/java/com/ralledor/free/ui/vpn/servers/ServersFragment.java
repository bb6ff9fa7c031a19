/*
 * Lists the server names from the config's "servers" array in index order. A tap stores the tapped
 * position as "current_server" in the "app_pref" preferences, so the stored number matches the
 * server's index in the config.
 */
package com.ralledor.free.ui.vpn.servers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralledor.free.R;
import com.ralledor.free.util.RemoteConfig;

import java.util.ArrayList;
import java.util.List;

/** The config's servers; a tap makes that server the current one. */
public class ServersFragment extends Fragment {

    public ServersFragment() {
        super(R.layout.servers_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        // Each pass asks for index names.size(), so the loop stops at the first index that has no
        // "name" or lies past the array's end. For example, three servers give indices 0, 1 and 2,
        // and the loop stops at 3; with no config instance the list stays empty.
        for (String name; (name = RemoteConfig.getValue(names.size(), "name")) != null; ) {
            names.add(name);
        }
        ListView list = (ListView) view;
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        // The position is stored unchanged, so it equals the config index only while the adapter
        // keeps its order. apply writes asynchronously, yet the change shows at once in later
        // reads of the same preferences.
        list.setOnItemClickListener((parent, item, position, id) ->
                requireContext().getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit()
                        .putInt("current_server", position).apply());
    }
}
