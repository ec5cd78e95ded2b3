/*
 * Main settings screen with rows that open the download-path chooser, the about page and the
 * notice page. Each time the screen resumes it reads "mode" from prefs and shows the matching
 * directory, so a change made in SettingPathActivity appears on return.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.base.BaseActivity;
import com.mp3.freedownload.musicdownloader.base.DirType;
import com.mp3.freedownload.musicdownloader.util.StatusBarUtil;
import com.briteria.framework.util.PrefsUtils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Holds the current download directory text; onResume sets it.
     */
    TextView pathDes;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        StatusBarUtil.setImmersive(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shown path is rebuilt from "mode" rather than read from "download_path": 1 shows the
        // public Downloads path, and any other value, including the default 0, shows the app's
        // music directory.
        int type = PrefsUtils.getInt(SettingsActivity.this, "mode", 0);
        String appPath = GlobalContext.getDir(DirType.music).getAbsolutePath();
        String defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        if (type == 1) {
            pathDes.setText(defaultPath);
        } else {
            pathDes.setText(appPath);
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch either finishes the screen or starts another activity; ids not listed here
        // are ignored.
        switch (v.getId()) {
            case R.id.toolbar_left: {
                finish();
                break;
            }
            case R.id.path_container: {
                startActivity(new Intent(SettingsActivity.this, SettingPathActivity.class));
                break;
            }
            case R.id.about_layout: {
                startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
                break;
            }
            case R.id.notice_layout: {
                startActivity(new Intent(SettingsActivity.this, NoticeActivity.class));
                break;
            }
        }
    }

    private void initViews() {
        findViewById(R.id.about_layout).setOnClickListener(this);
        findViewById(R.id.notice_layout).setOnClickListener(this);
        findViewById(R.id.path_container).setOnClickListener(this);
        // The toolbar's right button has no use here and is hidden.
        findViewById(R.id.toolbar_right).setVisibility(View.GONE);
        pathDes = (TextView) findViewById(R.id.item_path_des);
        TextView tab = (TextView) findViewById(R.id.toolbar_title);
        ImageView leftBtn = (ImageView) findViewById(R.id.toolbar_left);
        leftBtn.setImageResource(R.drawable.ic_back);
        leftBtn.setOnClickListener(this);
        tab.setText(getString(R.string.settings));
    }
}
