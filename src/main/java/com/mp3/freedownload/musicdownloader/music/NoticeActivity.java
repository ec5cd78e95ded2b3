/*
 * Shows the statement screen: it sets the activity_notice layout, makes the status bar immersive
 * and fills the shared toolbar with the statement title. A back icon finishes the activity, and
 * the right-hand toolbar item is hidden because this screen has no action for it.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.base.BaseActivity;
import com.mp3.freedownload.musicdownloader.util.StatusBarUtil;

public class NoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        StatusBarUtil.setImmersive(this);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.statement_title));

        ImageView back = findViewById(R.id.toolbar_left);
        back.setImageResource(R.drawable.ic_back);
        findViewById(R.id.toolbar_right).setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
