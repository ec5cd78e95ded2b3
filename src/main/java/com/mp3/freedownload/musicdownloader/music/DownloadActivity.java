/*
 * Shows the download choices for one track passed in the intent, next to a native ad. onCreate
 * reads the TrackBean, gets a platform-specific extractor and asks it for download URLs; when the
 * callback returns a Video, each resource becomes a tappable row in the container, or an error
 * hint is added if none came back. Tapping a row starts the download, counts the click in
 * preferences and closes the screen shortly after. Separately, the ad area is shown or hidden by
 * HawkAdManager's rules, refreshed when an ad-config event is published, and retried after a delay
 * on one error code.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.ad.AdCache;
import com.mp3.freedownload.musicdownloader.ad.AdErrorCode;
import com.mp3.freedownload.musicdownloader.ad.HawkAdBean;
import com.mp3.freedownload.musicdownloader.ad.HawkAdManager;
import com.mp3.freedownload.musicdownloader.ad.NativeAdCallback;
import com.mp3.freedownload.musicdownloader.ad.NativeViewBuild;
import com.mp3.freedownload.musicdownloader.analytics.AnalyticsUtils;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.base.BaseActivity;
import com.mp3.freedownload.musicdownloader.base.DownloadExtractor;
import com.mp3.freedownload.musicdownloader.base.ExtractorGetter;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.platform.SearchPlatformManager;
import com.mp3.freedownload.musicdownloader.wink.MediaResource;
import com.mp3.freedownload.musicdownloader.wink.Video;
import com.mp3.freedownload.musicdownloader.wink.download.DownloadHelper;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.TopicSubscriber;
import com.briteria.framework.util.DeviceManager;
import com.briteria.framework.util.PrefsUtils;

public class DownloadActivity extends BaseActivity implements NativeAdCallback {

  public static final String EXTRA_DATA_TRACK = "extra_data_track";

  private LinearLayout container;

  private TrackBean track;
  private DownloadExtractor extractor;

  private FrameLayout progressLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sample_download);
    initImmersiveTitle();
    container = (LinearLayout) findViewById(R.id.main_layout);
    progressLayout = (FrameLayout) findViewById(R.id.progress_layout);
    adLayout = (FrameLayout) findViewById(R.id.ad_hawk_layout);
    // Tapping the blank view closes the screen; on API 21 and up finishAfterTransition lets an
    // activity transition play in reverse.
    findViewById(R.id.blank).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (Build.VERSION.SDK_INT >= 21) {
          finishAfterTransition();
        } else {
          finish();
        }
      }
    });

    // If the extra is missing, track is null and startExtraction throws on track.getPlatform(),
    // which the catch turns into the error hint instead of a crash.
    track = (TrackBean) getIntent().getSerializableExtra(EXTRA_DATA_TRACK);
    try {
      startExtraction();
    } catch (Exception e) {
      showExtractError();
    }

    // The subscriber is kept in a field so onDestroy can unsubscribe the same instance.
    adSubscriber = new HawkAdSubscriber();
    NotificationCenter.getInstance().subscribe("event_update_ad_hawk_config", adSubscriber);
    refreshAd();
  }

  private void startExtraction() {
    // The extractor is created once per activity and reused on later calls; only the callback is
    // replaced.
    if (extractor == null) {
      extractor = ExtractorGetter.createDownloadExtractor(this, track.getPlatform());
    }
    extractor.setCallBack(new DownloadExtractor.IOnGetDownloadUrlCallBack() {
      @Override
      public void onSuccess(Video video) {
        // The result can arrive after the activity is finishing or destroyed, so its views are
        // left alone then.
        if (isDestroyedOrFinishing()) {
          return;
        }
        progressLayout.setVisibility(View.GONE);

        final Bundle extractBundle = new Bundle();
        // Analytics events carry the track as "title_id".
        extractBundle.putString("extract_content", track.getTitle() + "_" + track.getId());

        // A null video, a null resource list and an empty list all count as a failed extraction
        // and show the hint.
        if (video == null || video.resources == null || video.resources.size() == 0) {
          showExtractError();// 解析出错
          AnalyticsUtils.logEvent("extracted_failed",extractBundle);
        } else {
          addResources(video);
          AnalyticsUtils.logEvent("extracted_succeeded",extractBundle);
          AnalyticsUtils.logEvent("download_popup",new Bundle());
        }
      }

      @Override
      public void onFailure() {
        // no impl
      }
    });
    extractor.fetchDownloadUrl(track);
  }

  private void showExtractError() {
    TextView textView = new TextView(this);
    textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // 16dp is converted to pixels once and used as padding on all four sides.
    int margins = DeviceManager.dpToPx(this, 16f);
    textView.setPadding(margins, margins, margins, margins);
    textView.setGravity(Gravity.CENTER);
    textView.setText(R.string.extract_error_hint);
    // LinkMovementMethod makes any links inside the hint text respond to taps.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    textView.setTextColor(getResources().getColor(R.color.black_e5));
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    container.addView(textView);
  }

  private void addResources(final Video video) {

    for (final MediaResource res : video.resources) {
      addResourceView(res);
    }
  }
  private FrameLayout adLayout;

  private HawkAdSubscriber adSubscriber;

  private void addResourceView(final MediaResource resource) {
    String resourceTitle = resource.name;
    // A resource with a null or empty name falls back to the track title.
    if (TextUtils.isEmpty(resourceTitle)) {
      resourceTitle = track.getTitle();
    }
    final TextView titleView = new TextView(this);
    titleView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
    titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceManager.dpToPx(this, 48f)));
    titleView.setPadding(DeviceManager.dpToPx(this, 16f), 0, DeviceManager.dpToPx(this, 16f), 0);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    titleView.setTextColor(getResources().getColor(R.color.black_e5));
    titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    titleView.setText(resourceTitle);
    titleView.setMaxLines(1);
    titleView.setEllipsize(TextUtils.TruncateAt.END);

    titleView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("search_platform", SearchPlatformManager.getPlatformShortName(track.getPlatform()));

        AnalyticsUtils.logEvent("download_audio", bundle);
        titleView.setBackgroundColor(getResources().getColor(R.color.download_item_blue));
        Drawable d = getResources().getDrawable(R.drawable.ic_check);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set to
        // its size first or nothing shows.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());

        // The check icon goes on the end side: on the left in right-to-left layouts, on the right
        // otherwise.
        if (DeviceManager.isRtl(DownloadActivity.this)) {
          titleView.setCompoundDrawables(d, null, null, null);
        } else {
          titleView.setCompoundDrawables(null, null, d, null);
        }

        DownloadHelper.startDownload(DownloadActivity.this, resource);
        // Read, add one, write back: a stored 2 becomes 3, and a missing value starts from 0 and
        // is stored as 1.
        int downloadClickTimes = PrefsUtils.getInt(GlobalContext.getInstance().getContext(), "download_click_times", 0);
        PrefsUtils.putInt(GlobalContext.getInstance().getContext(), "download_click_times", downloadClickTimes + 1);

        // The screen closes 200 ms after the tap, leaving the highlight and check mark visible for
        // that interval.
        titleView.postDelayed(new Runnable() {
          @Override
          public void run() {
            finish();
          }
        }, 200);
      }
    });
    container.addView(titleView);
  }

  private void showAd(HawkAdBean bean) {
    if (bean == null) {
      return;
    }

    View adView = NativeViewBuild.build(this, bean.getAd(), "YOUR_AD_PLACEMENT_ID", "download");
    // If NativeViewBuild returns null, the current ad stays and no show is recorded.
    if (adLayout != null&&adView!=null) {
      adLayout.removeAllViews();
      adLayout.addView(adView);
      bean.setStartShowTime(System.currentTimeMillis());
      Bundle bundle = new Bundle();
      bundle.putString("download", "show");
      AnalyticsUtils.logEvent("ad_hawk_behavior", bundle);
    }
  }

  @Override
  public void onResult(HawkAdBean bean, int errorCode) {
    // An ad that arrives after the activity is finishing or destroyed goes into AdCache instead of
    // being shown, and the event is logged with code 6.
    if (isDestroyedOrFinishing()) {
      AdCache.getInstance().put(bean);
      Bundle bundle = new Bundle();
      bundle.putString("download", AdErrorCode.getName(6));// destroy
      AnalyticsUtils.logEvent("ad_hawk", bundle);
    } else {
      Bundle bundle = new Bundle();
      bundle.putString("download", AdErrorCode.getName(errorCode));
      AnalyticsUtils.logEvent("ad_hawk", bundle);
      // Error code 4 schedules one more loadAd 20000 ms (20 s) later, skipped if the activity is
      // gone by then; any other code goes to showAd, which ignores a null bean.
      if (errorCode == 4) {
        adLayout.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (!isDestroyedOrFinishing()) {
              loadAd();
            }
          }
        }, 20000);
      } else {
        showAd(bean);
      }
    }
  }

  private void refreshAd() {
    // Also runs on each config event, so the ad area's visibility follows the latest config.
    boolean available = HawkAdManager.getInstance().isAdAllowed(GlobalContext.getInstance().getContext(), "download");

    if (available) {
      adLayout.setVisibility(View.VISIBLE);
      loadAd();
    } else {
      adLayout.setVisibility(View.GONE);
    }
  }

  private void loadAd() {
    HawkAdManager.getInstance().loadNativeAd(
        this,
        "YOUR_AD_PLACEMENT_ID",
        "download",
        this);
  }

  private class HawkAdSubscriber implements TopicSubscriber<Object> {
    @Override
    public void onEvent(String s, Object o) {
      // Only this topic triggers a refresh.
      if (s.equals("event_update_ad_hawk_config")) {
        refreshAd();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Matches the subscribe in onCreate, so the notification center no longer holds this
    // activity's subscriber.
    NotificationCenter.getInstance().unsubscribe("event_update_ad_hawk_config", adSubscriber);
  }
}
