/*
 * Screen for choosing where downloads are saved: mode 0 uses the app's music directory, mode 1
 * uses the public Downloads directory. setDownloadMode writes the chosen mode and its path to
 * prefs under "mode" and "download_path" and checks the matching radio button. Mode 1 is applied
 * only when the storage permission check passes, and otherwise the permission result callback
 * picks the mode once it arrives. The saved mode is restored when the screen opens.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.base.BaseActivity;
import com.mp3.freedownload.musicdownloader.base.DirType;
import com.mp3.freedownload.musicdownloader.util.PermissionUtil;
import com.mp3.freedownload.musicdownloader.util.StatusBarUtil;
import com.briteria.framework.log.NLog;
import com.briteria.framework.util.PrefsUtils;

import java.io.File;

public class SettingPathActivity extends BaseActivity implements View.OnClickListener {
    private RadioButton defaultRadio, pathRadio;
    /**
     * appPath is the music directory's absolute path and defaultPath the public Downloads path;
     * both are filled in initViews before setDownloadMode can use them.
     */
    private String appPath, defaultPath;

    /**
     * Request code that onRequestPermissionsResult matches to handle only this screen's storage
     * request.
     */
    private static final int REQUEST_PERMISSION_CODE = 1000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_path);
        StatusBarUtil.setImmersive(this);
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        TextView tab = (TextView) findViewById(R.id.toolbar_title);
        ImageView leftBtn = (ImageView) findViewById(R.id.toolbar_left);
        View rightBtn = findViewById(R.id.toolbar_right);
        rightBtn.setVisibility(View.GONE);
        leftBtn.setImageResource(R.drawable.ic_back);
        leftBtn.setOnClickListener(this);
        tab.setText(getString(R.string.settings_path));
    }

    private void initViews() {
        LinearLayout defaultLayout = (LinearLayout) findViewById(R.id.app_path);

        LinearLayout pathLayout = (LinearLayout) findViewById(R.id.default_path);
        pathRadio = (RadioButton) findViewById(R.id.path_btn);
        defaultRadio = (RadioButton) findViewById(R.id.default_btn);
        TextView pathDes = (TextView) findViewById(R.id.txt_path_des);
        TextView defaultDes = (TextView) findViewById(R.id.txt_default_des);
        TextView tvAppPath = (TextView) findViewById(R.id.txt_app_path);
        tvAppPath.setText(getString(R.string.settings_download_path_des, "music_downloader"));

        defaultLayout.setOnClickListener(this);
        pathLayout.setOnClickListener(this);
        pathRadio.setOnClickListener(this);
        defaultRadio.setOnClickListener(this);

        // The music entry's text shows only the folder's name, while the absolute path is kept in
        // appPath for saving.
        File file = GlobalContext.getDir(DirType.music);
        String s = file.getName();
        pathDes.setText(s);
        appPath = file.getAbsolutePath();
        defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        defaultDes.setText(defaultPath);

        // Restores the stored mode; 0 is used when nothing has been saved. This goes through
        // setDownloadMode, so a stored 1 is checked against the permission again.
        int type = PrefsUtils.getInt(SettingPathActivity.this, "mode", 0);
        setDownloadMode(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.toolbar_left: {
            finish();
            break;
        }
        // The app_path row and path_btn both select mode 0.
        case R.id.app_path:
        case R.id.path_btn: {
            setDownloadMode(0);
            break;
        }
        // default_btn and the default_path row select mode 1, but only while external storage
        // reports MEDIA_MOUNTED; otherwise the tap is ignored.
        case R.id.default_btn:
        case R.id.default_path: {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                setDownloadMode(1);
            }
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * Any mode other than 1 is treated as 0. For mode 1, a failed permission check saves nothing
     * and leaves both radio buttons as they were.
     */
    private void setDownloadMode(int mode) {
        if (mode == 1) {
            if (checkStoragePermission()) {
                // The Downloads path is read again at the time of saving, rather than reusing the
                // value from initViews.
                defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                savePrefs(mode, defaultPath);
                pathRadio.setChecked(false);
                defaultRadio.setChecked(true);
            }
        } else {
            savePrefs(mode, appPath);
            pathRadio.setChecked(true);
            defaultRadio.setChecked(false);
        }
    }

    /**
     * @param key 设置为mode
     * @param path 设置为 具体的 download_path
     */
    private void savePrefs(int key, String path) {
        // Both keys are written on every call, so mode and path always change together.
        PrefsUtils.put(SettingPathActivity.this, "mode", key);
        PrefsUtils.put(SettingPathActivity.this, "download_path", path);
    }

    /**
     * Permission check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkStoragePermission() {
        return PermissionUtil.checkStoragePermission(this, REQUEST_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        NLog.debug("baseActivity", "requestCode: %d", requestCode);
        // Each requested permission is checked again with checkSelfPermission instead of reading
        // grantResults. One that is still missing falls back to mode 0, and all granted moves to
        // mode 1.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            for (String permission : permissions) {
                if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    setDownloadMode(0);
                    return;
                }
            }
            setDownloadMode(1);
        }
    }
}
