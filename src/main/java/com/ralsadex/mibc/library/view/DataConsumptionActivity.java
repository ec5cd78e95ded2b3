/*
 * Shows a Continue/Cancel prompt; both buttons close the screen, and Continue first hands the url
 * extra to whatever activity handles ACTION_VIEW.
 */
package com.ralsadex.mibc.library.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralsadex.mibc.library.R;
import com.ralsadex.mibc.library.utils.PLog;

/** Asks before a push link (extra "url") is opened over mobile data; Continue opens it in the browser. */
public class DataConsumptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_activity_data_consumption);
        final String url = getIntent().getStringExtra("url");
        findViewById(R.id.push_data_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A missing url or no matching activity throws here; the error is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    PLog.logException(e);
                }
                // Finishes whether or not the link opened, so the prompt never stays after
                // Continue.
                finish();
            }
        });
        findViewById(R.id.push_data_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
