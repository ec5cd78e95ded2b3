/*
 * Shows an about screen: a toolbar with a back button and its right-hand view hidden, two
 * underlined links that each open TermsAndPolicyActivity, and the app's version name. onCreate
 * sets the layout before setupViews and showVersion because both look up views inside it.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.base.BaseActivity;
import com.mp3.freedownload.musicdownloader.util.ContextUtils;
import com.mp3.freedownload.musicdownloader.util.StatusBarUtil;

public class AboutActivity extends BaseActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    StatusBarUtil.setImmersive(this);
    setupViews();
    showVersion();
  }

  private void setupViews() {
    TextView title = (TextView) findViewById(R.id.toolbar_title);
    title.setText(getString(R.string.about));
    ImageView backView = (ImageView) findViewById(R.id.toolbar_left);
    backView.setImageResource(R.drawable.ic_back);
    View searchView = findViewById(R.id.toolbar_right);
    // The toolbar's right-hand view is hidden on this screen.
    searchView.setVisibility(View.GONE);
    backView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    TextView privacyPolicyView = (TextView) findViewById(R.id.tv_privacy);
    // setFlags replaces all of the paint's flags with the underline flag, which is why
    // anti-aliasing is switched back on in the next line.
    privacyPolicyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    privacyPolicyView.getPaint().setAntiAlias(true);
    privacyPolicyView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Both links open the same activity and differ only in the "terms_or_policy" extra:
        // "privacy_policy" here, "terms_of_use" below.
        startActivity(new Intent(AboutActivity.this, TermsAndPolicyActivity.class).putExtra("terms_or_policy", "privacy_policy"));
      }
    });
    TextView serviceView = (TextView) findViewById(R.id.tv_service);
    serviceView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    serviceView.getPaint().setAntiAlias(true);
    serviceView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(AboutActivity.this, TermsAndPolicyActivity.class).putExtra("terms_or_policy", "terms_of_use"));
      }
    });
  }

  private void showVersion() {
    TextView aboutVersionView = (TextView) findViewById(R.id.about_version_text);
    // The version name from ContextUtils fills the placeholder in the about_version string
    // resource.
    aboutVersionView.setText(getString(R.string.about_version, ContextUtils.getVersionName(this)));
  }
}
