/*
 * Full-screen statement that can only be left through its agree button. Agreeing stores false
 * under KEY_APP_FIRST_OPEN and closes the activity. The back key is consumed, so pressing it
 * leaves the dialog showing.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.base.BaseActivity;
import com.briteria.framework.util.PrefsUtils;

public class StatementDialogActivity extends BaseActivity {

	public static final String KEY_APP_FIRST_OPEN = "app_first_open";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statement_dialog);
		initImmersiveTitle();
		findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes false to KEY_APP_FIRST_OPEN before finishing, so the agreement is stored
				// when the dialog closes.
				PrefsUtils.put(StatementDialogActivity.this, KEY_APP_FIRST_OPEN, false);
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Returning true consumes the back press, so only the agree button closes this screen;
			// other keys go to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
