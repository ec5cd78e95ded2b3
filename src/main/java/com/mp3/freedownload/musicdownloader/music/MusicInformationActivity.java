/*
 * Starts an activity that only runs BaseActivity's creation, with no layout or behavior of its
 * own.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.mp3.freedownload.musicdownloader.base.BaseActivity;

public class MusicInformationActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
