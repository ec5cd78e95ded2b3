/*
 * Hosts the app's main screen: a single container where the home, download manager, downloaded
 * files, local music and search fragments take turns, plus a sliding panel that holds the player
 * fragment. Navigation is driven by string messages on the "event_main_layout_switch" topic.
 * MainSwitchSubscriber turns them into show calls that all go through switchFragment, which keeps
 * currentFragment and lastFragment in step with what is visible. onCreate subscribes and onDestroy
 * unsubscribes, and both fragment fields are saved and restored across recreation by
 * fragment-manager key. Startup also applies remote config, opens the first-run statement screen
 * when needed and starts the update check, while back presses pass through the panel, then the
 * current fragment, then a press-twice exit.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.ad.HawkAdManager;
import com.mp3.freedownload.musicdownloader.ad.RecommendManager;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.base.BaseActivity;
import com.mp3.freedownload.musicdownloader.platform.SearchPlatformManager;
import com.mp3.freedownload.musicdownloader.play.LocalMusicFragment;
import com.mp3.freedownload.musicdownloader.play.MusicPlayerFragment;
import com.mp3.freedownload.musicdownloader.soundcloud.SoundCloudConfig;
import com.mp3.freedownload.musicdownloader.update.UpdateManager;
import com.mp3.freedownload.musicdownloader.util.ActivityStackHelper;
import com.mp3.freedownload.musicdownloader.util.DialogUtil;
import com.mp3.freedownload.musicdownloader.util.StatusBarUtil;
import com.mp3.freedownload.musicdownloader.wink.download.DownloadManagerFragment;
import com.mp3.freedownload.musicdownloader.wink.download.DownloadedManagerFragment;
import com.mp3.freedownload.musicdownloader.yt.DownloadUrlCache;
import com.briteria.framework.log.NLog;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.TopicSubscriber;
import com.briteria.framework.util.PrefsUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message payloads published on the "event_main_layout_switch" topic; each one maps to one
     * branch in MainSwitchSubscriber.
     */
    public static final  String SWITCH_HOME_LAYOUT                 = "switch_home_layout";
    public static final  String SWITCH_DOWNLOAD_MANAGER_LAYOUT     = "switch_download_manager_layout";
    public static final  String SWITCH_DOWNLOADED_MANAGER_LAYOUT   = "switch_downloaded_manager_layout";
    public static final  String SWITCH_MUSIC_PLAY_LAYOUT           = "switch_music_play_layout";
    public static final  String SWITCH_LOCAL_MUSIC_LAYOUT          = "switch_local_music_layout";
    public static final  String SWITCH_SEARCH_LAYOUT               = "switch_search_layout";
    public static final  String SWITCH_LAST_FRAGMENT               = "switch_last_fragment";
    public static final  String SHOW_RATING_DIALOG                 = "show_rating_dialog";
    /**
     * Bundle keys for the fragment-manager references to currentFragment and lastFragment, written
     * in onSaveInstanceState and read back in onCreate.
     */
    public static final  String STATE_CURRENT_FRAGMENT             = "state_current_fragment";
    public static final  String STATE_LAST_FRAGMENT                = "state_last_fragment";
    private              SlidingUpPanelLayout slidingLayout;
    private              MusicPlayerFragment  musicPlayerFragment;
    private              MainFragment         mainFragment;
    private              DownloadManagerFragment downloadManagerFragment;
    private              DownloadedManagerFragment downloadedManagerFragment;
    private              LocalMusicFragment        localMusicFragment;
    private              MusicSearchFragment       musicSearchFragment;
    /**
     * The fragment shown before the current one; it is read only by the SWITCH_LAST_FRAGMENT
     * branch, to choose between search and home.
     */
    private              Fragment lastFragment               = null;
    private              Fragment currentFragment            = null;
    /**
     * Time of the latest exit-path back press, and how many such presses came within 3000 ms of
     * each other; handleExitPress uses both for the press-twice exit.
     */
    private              long     lastBackPressTime          = 0;
    private              int      backPressCount             = 0;
    private              MainSwitchSubscriber switchSubscriber         = new MainSwitchSubscriber();
    private AlertDialog ratingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtil.setImmersive(this);
        initSlidingPanel();
        initRemoteConfig();
        // The matching unsubscribe is in onDestroy, so this subscriber stops getting switch
        // messages once the activity is destroyed.
        NotificationCenter.getInstance().subscribe("event_main_layout_switch", switchSubscriber);
        // On recreation the fragment manager has already restored the fragments, so they are
        // looked up by the tags they were added with (their simple class names) instead of being
        // created again. Any screen never shown stays null and is created on first use by its show
        // method.
        if (savedInstanceState != null) {
            mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
            musicPlayerFragment = (MusicPlayerFragment) getSupportFragmentManager().findFragmentByTag(
                "MusicPlayerFragment");
            downloadManagerFragment = (DownloadManagerFragment) getSupportFragmentManager().findFragmentByTag(
                "DownloadManagerFragment");
            downloadedManagerFragment = (DownloadedManagerFragment) getSupportFragmentManager().findFragmentByTag(
                "DownloadedManagerFragment");
            localMusicFragment = (LocalMusicFragment) getSupportFragmentManager().findFragmentByTag(
                "LocalMusicFragment");
            musicSearchFragment = (MusicSearchFragment) getSupportFragmentManager().findFragmentByTag(
                "MusicSearchFragment");
            // getFragment resolves the references stored by onSaveInstanceState back to the
            // restored instances, so back handling and SWITCH_LAST_FRAGMENT keep working after
            // recreation.
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, STATE_CURRENT_FRAGMENT);
            lastFragment = getSupportFragmentManager().getFragment(savedInstanceState, STATE_LAST_FRAGMENT);
        } else {
            initDefaultFragments();
        }
        // The first-run statement, until it is agreed to.
        if (PrefsUtils.getBoolean(this, StatementDialogActivity.KEY_APP_FIRST_OPEN, true)) {
            startActivity(new Intent(this, StatementDialogActivity.class));
        }
        UpdateManager.getInstance().startUpgrade(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // putFragment needs a fragment, so each field is stored only when it is set; a missing key
        // makes getFragment return null on restore, which leaves that field null.
        if (currentFragment != null) {
            getSupportFragmentManager().putFragment(outState, STATE_CURRENT_FRAGMENT, currentFragment);
        }
        if (lastFragment != null) {
            getSupportFragmentManager().putFragment(outState, STATE_LAST_FRAGMENT, lastFragment);
        }
        super.onSaveInstanceState(outState);
    }

    private void initRemoteConfig() {
        try {
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // Remote values are fetched at most once per 720 seconds (12 minutes); inside that
            // window fetchAndActivate activates cached values instead of going to the network.
            remoteConfig.setConfigSettingsAsync(
                new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(720L).build());
            // The listener is scoped to this activity, so it is removed when the activity stops
            // and the result is applied only while this screen is active.
            remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    // On success each remote key goes to the component that uses it: sc_id becomes
                    // the SoundCloud client id, music_mini_ad goes to HawkAdManager,
                    // music_platforms goes to SearchPlatformManager and the two booleans go to
                    // RecommendManager. The final publish tells subscribers to reload the ad
                    // config just saved. On failure nothing is changed.
                    if (task.isSuccessful()) {
                        NLog.log("FirebaseRemoteConfig", "Fetch and activate succeeded");
                        String scId = remoteConfig.getString("sc_id");
                        NLog.log("FirebaseRemoteConfig", "FIREBASE_SC_ID = " + scId);
                        SoundCloudConfig.clientId = scId;
                        String jsonConfig = remoteConfig.getString("music_mini_ad");
                        NLog.log("FirebaseRemoteConfig", "FIREBASE_CONFIG_AD = " + jsonConfig);
                        HawkAdManager.getInstance().saveConfig(GlobalContext.getInstance().getContext(), jsonConfig);
                        String jsonConfigPlatforms = remoteConfig.getString("music_platforms");
                        NLog.log("FirebaseRemoteConfig", "FIREBASE_CONFIG_PLATFORMS = " + jsonConfigPlatforms);
                        SearchPlatformManager.getInstance().applyConfig(jsonConfigPlatforms);
                        boolean recommendDownloading = remoteConfig.getBoolean("music_ad_downloading");
                        NLog.log("FirebaseRemoteConfig", "FIREBASE_RECOMMEND_DOWNLOADING = " + recommendDownloading);
                        RecommendManager.getInstance().setRecommendEnabled(recommendDownloading);
                        boolean recommendPersonal = remoteConfig.getBoolean("music_ad_personal");
                        NLog.log("FirebaseRemoteConfig", "FIREBASE_RECOMMEND_PERSONAL = " + recommendPersonal);
                        RecommendManager.getInstance().setRecommendLoaded(recommendPersonal);
                        NotificationCenter.getInstance().publish("event_update_ad_hawk_config", null);
                    } else {
                        NLog.log("FirebaseRemoteConfig", "Fetch failed");
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while setting up remote config is only logged, so onCreate carries on
            // without it.
            NLog.printStackTrace(e);
        }
    }

    private void initSlidingPanel() {
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded. Below 0.15 the quick
                // control bar stays visible and fades with the offset, so 0.1 gives alpha 0.9;
                // from 0.15 up it is removed from layout. The toolbar cover uses the same
                // threshold but turns INVISIBLE, so it keeps its space.
                if (musicPlayerFragment.quickControl != null) {
                    if (slideOffset < 0.15f) {
                        musicPlayerFragment.quickControl.setVisibility(View.VISIBLE);
                        musicPlayerFragment.quickControl.setAlpha(1 - slideOffset);
                    } else {
                        musicPlayerFragment.quickControl.setVisibility(View.GONE);
                    }
                }

                if (musicPlayerFragment.toolbarCover != null) {
                    if (slideOffset < 0.15f) {
                        musicPlayerFragment.toolbarCover.setVisibility(View.VISIBLE);
                    } else {
                        musicPlayerFragment.toolbarCover.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                if (newState == PanelState.COLLAPSED) {
                    onPanelCollapsed(panel);
                } else if (newState == PanelState.EXPANDED) {
                    onPanelExpanded(panel);
                }
            }

            private void onPanelCollapsed(View panel) {
                if (musicPlayerFragment.quickControl != null) {
                    musicPlayerFragment.quickControl.setAlpha(1); // make sure quick control bar is opaque
                    musicPlayerFragment.quickControl.setVisibility(View.VISIBLE);
                }
                if (musicPlayerFragment.toolbarCover != null) {
                    musicPlayerFragment.toolbarCover.setVisibility(View.VISIBLE);
                }
            }

            private void onPanelExpanded(View panel) {
                if (musicPlayerFragment.quickControl != null) {
                    musicPlayerFragment.quickControl.setVisibility(View.GONE);
                }
                if (musicPlayerFragment.toolbarCover != null) {
                    musicPlayerFragment.toolbarCover.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Runs only on a fresh start. The home fragment goes into the main container and the player
     * into the panel's container, each tagged with its class name so onCreate can find it after
     * recreation. currentFragment starts as the home fragment, which switchFragment later hides.
     */
    private void initDefaultFragments() {
        if (musicPlayerFragment == null) {
            musicPlayerFragment = new MusicPlayerFragment();
        }
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        // Set the default fragment when app started.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mainFragment, "MainFragment")
            .commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.quick_controls_container, musicPlayerFragment, "MusicPlayerFragment")
            .commitAllowingStateLoss();
        currentFragment = mainFragment;
    }

    /**
     * Every screen change goes through here. A target not yet in the manager, checked both by
     * isAdded and by its simple-class-name tag, is added on top of the hidden current fragment;
     * otherwise it is only shown, so each screen keeps its state while hidden.
     */
    private void switchFragment(Fragment target) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!target.isAdded() && getSupportFragmentManager()
            .findFragmentByTag(target.getClass().getSimpleName()) == null) {
            transaction.hide(currentFragment).add(R.id.fragment_container, target, target.getClass().getSimpleName());
        } else {
            transaction.hide(currentFragment).show(target);
        }
        // When the activity is finishing or destroyed, the transaction is dropped and both fields
        // stay as they were. executePendingTransactions applies the change at once, so isAdded is
        // already true for the next switch and a fragment is not added twice by two quick
        // switches.
        if (!isDestroyedOrFinishing()) {
            transaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            // Switching to the fragment that is already current makes lastFragment equal to it.
            lastFragment = currentFragment;
            currentFragment = target;
        }
    }

    private void showMainFragment() {
        switchFragment(mainFragment);
    }

    private void showDownloadManagerFragment() {
        if (downloadManagerFragment == null) {
            downloadManagerFragment = new DownloadManagerFragment();
        }
        switchFragment(downloadManagerFragment);
    }

    private void showDownloadedManagerFragment() {
        if (downloadedManagerFragment == null) {
            downloadedManagerFragment = new DownloadedManagerFragment();
        }
        switchFragment(downloadedManagerFragment);
    }

    private void showLocalMusicFragment() {
        if (localMusicFragment == null) {
            localMusicFragment = new LocalMusicFragment();
        }
        switchFragment(localMusicFragment);
    }

    private void collapsePlayerPanel() {
        if (slidingLayout != null) {
            slidingLayout.setPanelState(PanelState.EXPANDED);
        }
    }

    private void showMusicSearchFragment() {
        if (musicSearchFragment == null) {
            musicSearchFragment = new MusicSearchFragment();
        }
        switchFragment(musicSearchFragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 1003 and 1005 are the ones MainFragment passes to
        // PermissionUtil.checkStoragePermission. Each case checks the current state of every
        // requested permission with checkSelfPermission instead of reading grantResults. The first
        // permission still denied shows a toast and returns, so the follow-up runs only when all
        // are granted. An empty permissions array counts as granted, and code 1001 has no
        // follow-up at all.
        switch (requestCode) {
            // storage permission for downloading
            case 1001:
                for (String permission : permissions) {
                    boolean isPermissionDenied = PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED;
                    if (isPermissionDenied) {
                        Toast.makeText(GlobalContext.getInstance().getContext(), R.string.soc_permission_deny_external_storage,
                            Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                break;
            // storage permission for browsing local music
            case 1002:
                for (String permission : permissions) {
                    boolean isPermissionDenied = PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED;
                    if (isPermissionDenied) {
                        Toast.makeText(GlobalContext.getInstance().getContext(), R.string.soc_permission_deny_external_storage,
                            Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // After a grant, the screen that asked for the permission is opened directly.
                showLocalMusicFragment();
                break;
            // storage permission for the download manager
            case 1003:
                for (String permission : permissions) {
                    boolean isPermissionDenied = PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED;
                    if (isPermissionDenied) {
                        Toast.makeText(GlobalContext.getInstance().getContext(), R.string.soc_permission_deny_external_storage,
                            Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                showDownloadManagerFragment();
                break;
            // storage permission for the downloaded manager
            case 1004:
                for (String permission : permissions) {
                    boolean isPermissionDenied = PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED;
                    if (isPermissionDenied) {
                        Toast.makeText(GlobalContext.getInstance().getContext(), R.string.soc_permission_deny_external_storage,
                            Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                showDownloadedManagerFragment();
                break;
            // storage permission for the personal page
            case 1005:
                for (String permission : permissions) {
                    boolean isPermissionDenied = PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED;
                    if (isPermissionDenied) {
                        Toast.makeText(GlobalContext.getInstance().getContext(), R.string.soc_permission_deny_external_storage,
                            Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Announces the grant on the same topic that MainFragment.onHiddenChanged
                // publishes when its check already passes.
                NotificationCenter.getInstance().publish("permission_request_for_me_fragment", null);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!isDestroyedOrFinishing()) {
                // The stored ratingDialog is passed along with this activity. Any failure while
                // deciding on or showing the rating dialog is only logged, so resuming is never
                // interrupted.
                DialogUtil.autoShowRatingDialog(this, ratingDialog);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    @Override
    public void onBackPressed() {
        // If the panel is expanded, collapsing it handles the press and nothing else runs.
        if (slidingLayout.getPanelState() == PanelState.EXPANDED) {
            slidingLayout.setPanelState(PanelState.COLLAPSED);
        } else {
            // Each of the four managed screens gets the back press first, and the method then
            // returns. Presses on those screens never count toward exit; only another current
            // fragment, such as the home fragment, reaches handleExitPress.
            if (currentFragment instanceof DownloadManagerFragment && downloadManagerFragment != null) {
                downloadManagerFragment.goBack();
                return;
            }
            if (currentFragment instanceof DownloadedManagerFragment && downloadedManagerFragment != null) {
                downloadedManagerFragment.handleBackPress();
                return;
            }
            if (currentFragment instanceof LocalMusicFragment && localMusicFragment != null) {
                localMusicFragment.navigateBack();
                return;
            }
            if (currentFragment instanceof MusicSearchFragment && musicSearchFragment != null) {
                musicSearchFragment.goBack();
                return;
            }
            handleExitPress();
        }
    }

    @Override
    protected void onDestroy() {
        DownloadUrlCache.setKey(null);
        // A showing rating dialog is dismissed before super.onDestroy so it does not outlive the
        // activity's window, and the field is cleared.
        if (ratingDialog != null && ratingDialog.isShowing()) {
            ratingDialog.dismiss();
            ratingDialog = null;
        }
        NotificationCenter.getInstance().unsubscribe("event_main_layout_switch", switchSubscriber);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * True when the previous exit-path press was less than 3000 ms ago; lastBackPressTime starts
     * at 0, so the first press is never recent.
     */
    private boolean isBackPressedRecently() {
        return System.currentTimeMillis() - lastBackPressTime < 3000;
    }

    /**
     * Example: a press at t=0 sets the count to 1 and shows the toast. Another press at t=2000 is
     * recent, which makes the count 2 and calls ActivityStackHelper.finishAll. A press at t=4000
     * instead would reset the count to 1 and show the toast again. Each press restarts the 3000 ms
     * window.
     */
    private void handleExitPress() {
        if (!isBackPressedRecently()) {
            backPressCount = 1;
        } else {
            backPressCount++;
        }
        lastBackPressTime = System.currentTimeMillis();
        if (backPressCount == 1) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.press_again_exit, Toast.LENGTH_SHORT).show();
        } else {
            ActivityStackHelper.finishAll();
        }
    }

    /**
     * Turns switch messages into navigation; other topics, null messages and strings that match no
     * constant are ignored. SWITCH_MUSIC_PLAY_LAYOUT acts on the player panel, not the fragment
     * container. SHOW_RATING_DIALOG keeps the dialog in ratingDialog so onResume and onDestroy can
     * use it.
     */
    class MainSwitchSubscriber implements TopicSubscriber<String> {
        @Override
        public void onEvent(String topic, String message) {
            if ("event_main_layout_switch".equals(topic) && message != null) {
                switch (message) {
                    case SWITCH_HOME_LAYOUT:
                        showMainFragment();
                        break;
                    case SWITCH_DOWNLOAD_MANAGER_LAYOUT:
                        showDownloadManagerFragment();
                        break;
                    case SWITCH_DOWNLOADED_MANAGER_LAYOUT:
                        showDownloadedManagerFragment();
                        break;
                    case SWITCH_MUSIC_PLAY_LAYOUT:
                        collapsePlayerPanel();
                        break;
                    case SWITCH_LOCAL_MUSIC_LAYOUT:
                        showLocalMusicFragment();
                        break;
                    case SWITCH_SEARCH_LAYOUT:
                        showMusicSearchFragment();
                        break;
                    case SWITCH_LAST_FRAGMENT:
                        // Goes back to search only if it was the screen before the current one;
                        // any other previous screen, or none, goes home.
                        if (lastFragment instanceof MusicSearchFragment) {
                            showMusicSearchFragment();
                        } else {
                            showMainFragment();
                        }
                        break;
                    case SHOW_RATING_DIALOG:
                        if (!isDestroyedOrFinishing()) {
                            ratingDialog = DialogUtil.showRatingDialog(MainActivity.this);
                        }
                        break;

                }
            }
        }
    }
}
