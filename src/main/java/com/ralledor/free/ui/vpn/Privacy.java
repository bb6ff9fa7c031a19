/*
 * Shows the privacy screen. Agreeing opens the main UserInfo screen and closes this one. Tapping
 * the terms text opens the link stored under "term_of_services_link" in RemoteConfig, in whatever
 * app handles viewing it.
 */
package com.ralledor.free.ui.vpn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralledor.free.R;
import com.ralledor.free.util.RemoteConfig;

public class Privacy extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);
        Button agree = findViewById(R.id.btnagree);
        agree.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), UserInfo.class));
            // Finishing takes this screen off the back stack, so pressing Back on the main screen
            // does not return here.
            finish();
        });

        TextView termServices = findViewById(R.id.termServices);
        termServices.setOnClickListener(view -> {
            RemoteConfig r = new RemoteConfig();
            String url = r.getString("term_of_services_link");
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
