/*
 * Runs a full-screen music player and a compact bottom control bar that show the same playback,
 * both fed by a bound MusicService. onCreate binds to the service and also starts it. Once
 * connected, the service's PlayerAdapter gets a PlaybackListener, whose position and state
 * callbacks drive the seek bars, time texts and play/pause icons. Taps reach the adapter through
 * onClick, behind network and readiness checks. A NotificationCenter topic announces a track
 * picked by hand: in loop order the fragment extracts a playable URL, makes that track the only
 * playlist entry and resumes the adapter. Listeners and the subscription set up in onCreateView
 * are removed in onDestroyView.
 */
package com.mp3.freedownload.musicdownloader.play;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.analytics.AnalyticsUtils;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.base.BaseFragment;
import com.mp3.freedownload.musicdownloader.base.DownloadExtractor;
import com.mp3.freedownload.musicdownloader.base.ExtractorGetter;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.music.DownloadActivity;
import com.mp3.freedownload.musicdownloader.util.PermissionUtil;
import com.mp3.freedownload.musicdownloader.util.PlaybackAnimationUtil;
import com.mp3.freedownload.musicdownloader.util.StatusBarUtil;
import com.mp3.freedownload.musicdownloader.util.Utils;
import com.mp3.freedownload.musicdownloader.widget.ShapedImageView;
import com.mp3.freedownload.musicdownloader.wink.Video;
import com.briteria.framework.log.NLog;
import com.briteria.framework.network.NetworkHelper;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.TopicSubscriber;
import com.briteria.framework.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Every button in both the full player and the compact bar reports to this one OnClickListener.
 * The view fields are only assigned in onCreateView, so the methods that touch them assume the
 * view exists.
 */
public class MusicPlayerFragment extends BaseFragment implements View.OnClickListener {

    public View toolbarCover;
    public View quickControl;
    /**
     * Set by the hand-switch subscriber to the loop-order track being extracted, and set to null
     * otherwise. extractDownloadUrl compares against it to drop stale results, and
     * openDownloadActivity passes it as an extra.
     */
    public TrackBean currentTrack;

    private View rootView;
    /**
     * Assigned in onServiceConnected and cleared on disconnect; the delayed notification runnables
     * check it for null because a disconnect can happen before they run.
     */
    private MusicService musicService;
    /**
     * Taken from the service on connect and never cleared here, so most methods check it for null
     * to cover the time before the connection arrives.
     */
    private PlayerAdapter playerAdapter;
    private MusicNotificationManager notificationManager;
    private PlaybackListener playbackListener;
    /**
     * Set after binding and reset after a successful unbind, so unbindPlaybackService unbinds at
     * most once per bind.
     */
    private Boolean serviceBound;

    /**
     * Animated drawable of the compact play/pause button while playing; kept so a later state
     * change can stop it.
     */
    private AnimationDrawable controlAnimation;

    private TextView toolbarTitle;
    private TextView toolbarAuthor;
    private TextView currentPositionText;
    private TextView durationText;

    private ImageView songLogo;
    private SeekBar controlSeekBar;
    private SeekBar songSeekBar;
    private ImageButton controlPlayPauseButton;
    private ImageView playPauseButton;
    private ProgressBar loadingBar;
    private ProgressBar controlLoadingBar;
    private TextView controlTitle;
    private TextView controlAuthor;
    private ImageView downloadButton;
    private ImageView playlistButton;
    private ImageView loopButton;
    private ShapedImageView controlLogoView;

    /**
     * Animates the large cover image; created in initViews and released in onDestroyView, so the
     * lifecycle callbacks that use it assume the view was created.
     */
    private PlaybackAnimationUtil playbackAnimation;

    /**
     * Shared by both seek bars: true while either one is dragged. While it is set, position
     * callbacks leave the thumbs alone so they don't jump under the user's finger.
     */
    private boolean isSeeking = false;
    /**
     * Reusable minutes and seconds pair for the elapsed-time text, written by both
     * updateNowPlaying and the position callback.
     */
    private Long[] elapsedTime = new Long[2];
    private SwitchCurrentPlayingSubscriber playingSwitchSubscriber = new SwitchCurrentPlayingSubscriber();

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only succeeds for an in-process bind to MusicService, as made in
            // bindPlaybackService.
            MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
            musicService = binder.getService();
            playerAdapter = musicService.getMediaPlayerHolder();
            notificationManager = musicService.getNotificationManager();
            // Attaches a listener only when none exists yet, so a repeated connection keeps the
            // listener already attached.
            if (playbackListener == null) {
                playbackListener = new PlaybackListener();
                playerAdapter.setPlaybackInfoListener(playbackListener);
            }
            // Refreshes only when the adapter is playing or paused (state 3). That is one of the
            // values updatePlayButtons treats like 0.
            if (playerAdapter != null
                    && (playerAdapter.isPlaying() || playerAdapter.getState() == 3)) {
                refreshPlayback();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is dropped; playerAdapter and notificationManager keep
            // their last values.
            musicService = null;
        }
    };

    /**
     * Binding supplies the adapter, and the separate start request keeps the service running apart
     * from the binding. On Oreo or later a service started this way is expected by the platform to
     * call startForeground promptly.
     */
    private void bindPlaybackService() {
        activity.bindService(new Intent(activity, MusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
        Intent startNotStickyIntent = new Intent(activity, MusicService.class);
        if (Utils.isOreoOrLater()) {
            activity.startForegroundService(startNotStickyIntent);
        } else {
            activity.startService(startNotStickyIntent);
        }
    }

    /**
     * Guarded by the flag and a null activity. Any exception from unbindService is logged, not
     * thrown, so the rest of onDestroyView still runs.
     */
    private void unbindPlaybackService() {
        try {
            if (serviceBound && activity != null) {
                activity.unbindService(serviceConnection);
                serviceBound = false;
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding happens once per fragment instance, before the views exist; the connection
        // callback arrives later, asynchronously.
        bindPlaybackService();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup,
                             @Nullable Bundle savedInstanceState) {
        // Views are looked up first, because the seek bar listeners and the subscriber both use
        // the view fields.
        rootView = layoutInflater.inflate(R.layout.fragment_music_player, viewGroup, false);
        StatusBarUtil.adjustToolbar(activity, rootView.findViewById(R.id.custom_toolbar));
        initViews();
        setupSeekBarListeners();
        // Removed in onDestroyView with the same subscriber instance.
        NotificationCenter.getInstance().subscribe("event_switch_current_playing_by_hand", playingSwitchSubscriber);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cover animation resumes only while playing. The loop icon is read again from the
        // stored preference on each resume, with style 0 as the default.
        if (playerAdapter != null && playerAdapter.isPlaying()) {
            playbackAnimation.start();
        }
        updateLoopIcon(PrefsUtils.getInt(GlobalContext.getInstance().getContext(), "pref_playlist_loop_style", 0));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (playerAdapter != null && playerAdapter.isPlaying()) {
            refreshPlayback();
        }
    }

    @Override
    public void onPause() {
        playbackAnimation.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Tells the adapter the screen stopped whenever a media player exists, whether or not it
        // is playing.
        if (playerAdapter != null && playerAdapter.getMediaPlayer() != null) {
            playerAdapter.onStopped();
        }
        super.onStop();
    }

    /**
     * Caches the views and points all buttons at onClick. Titles are filled here only if a song is
     * already playing; while the service is not yet connected playerAdapter is null, and the
     * titles wait for updateNowPlaying.
     */
    private void initViews() {
        toolbarTitle = rootView.findViewById(R.id.toolbar_title_name);
        toolbarAuthor = rootView.findViewById(R.id.toolbar_title_author);
        songLogo = rootView.findViewById(R.id.song_logo);
        songSeekBar = rootView.findViewById(R.id.song_seek_bar);
        playPauseButton = rootView.findViewById(R.id.btn_play_pause);
        loadingBar = rootView.findViewById(R.id.loading);
        controlLoadingBar = rootView.findViewById(R.id.control_loading);
        ImageView nextButton = rootView.findViewById(R.id.btn_next);
        ImageView previousButton = rootView.findViewById(R.id.btn_previous);
        currentPositionText = rootView.findViewById(R.id.tv_current_position);
        durationText = rootView.findViewById(R.id.tv_duration);
        downloadButton = rootView.findViewById(R.id.action_download);
        toolbarCover = rootView.findViewById(R.id.custom_toolbar_cover);
        quickControl = rootView.findViewById(R.id.quick_control);
        controlSeekBar = rootView.findViewById(R.id.control_seek_bar);
        controlLogoView = rootView.findViewById(R.id.control_logo);
        controlTitle = rootView.findViewById(R.id.control_title);
        controlAuthor = rootView.findViewById(R.id.control_author);
        controlPlayPauseButton = rootView.findViewById(R.id.control_play_pause);
        ImageButton controlNextButton = rootView.findViewById(R.id.control_next);
        playlistButton = rootView.findViewById(R.id.btn_playlist);
        loopButton = rootView.findViewById(R.id.btn_loop);

        controlPlayPauseButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        controlNextButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        loopButton.setOnClickListener(this);
        // A tap on the bottom control layout reaches onClick but matches no case there, so it does
        // nothing.
        rootView.findViewById(R.id.bottom_control_layout).setOnClickListener(this);

        playbackAnimation = new PlaybackAnimationUtil(songLogo);

        Song song = PlaylistManager.getInstance().getCurrentSong();
        if (song != null && playerAdapter != null && playerAdapter.isPlaying()) {
            toolbarTitle.setText(song.title);
            // A blank artist name shows the unknown string instead.
            toolbarAuthor.setText(TextUtils.isEmpty(song.artistName) ?
                    activity.getString(R.string.unknown) : song.artistName);
            controlTitle.setText(song.title);
            controlAuthor.setText(TextUtils.isEmpty(song.artistName) ?
                    activity.getString(R.string.unknown) : song.artistName);
            loadCoverImage(song.image);
        }
    }

    /**
     * An empty URL sets the default album art directly. Otherwise Glide loads the URL into both
     * views, with a placeholder only on the compact one. Any exception is logged rather than
     * thrown.
     */
    private void loadCoverImage(String imageUrl) {
        try {
            if (TextUtils.isEmpty(imageUrl)) {
                controlLogoView.setImageResource(R.drawable.album_default);
                songLogo.setImageResource(R.drawable.album_default);
            } else {
                ((RequestBuilder) Glide.with(this).load(imageUrl).placeholder(R.drawable.ic_album_default)).into(controlLogoView);
                Glide.with(this).load(imageUrl).into(songLogo);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Callers check playerAdapter for null first. Both seek bars are enabled exactly when the
     * adapter has a media player. The adapter then reports its state and position again.
     */
    private void refreshPlayback() {
        controlSeekBar.setEnabled(playerAdapter.getMediaPlayer() != null);
        songSeekBar.setEnabled(playerAdapter.getMediaPlayer() != null);
        if (playerAdapter != null && playerAdapter.getMediaPlayer() != null) {
            playerAdapter.onStarted();
            updateNowPlaying(true, false);
        }
    }

    /**
     * isPlayStateChanged syncs seek progress and buttons, and may take the service out of
     * foreground. shouldForceUpdate starts the MediaPlayer and puts the service in foreground with
     * notification id 1001. Both follow-ups run after 250 ms.
     */
    private void updateNowPlaying(boolean isPlayStateChanged, boolean shouldForceUpdate) {
        if (shouldForceUpdate) {
            // Starts the MediaPlayer directly, not through the adapter; onStateChanged requests
            // this for state 2.
            playerAdapter.getMediaPlayer().start();
            // The Handler uses the calling thread's Looper. musicService is checked again because
            // a disconnect can clear it within the 250 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (musicService != null) {
                        musicService.startForeground(1001, notificationManager.createNotification());
                    }
                }
            }, 250L);
        }

        Song song = PlaylistManager.getInstance().getCurrentSong();
        if (song != null) {
            toolbarTitle.setText(song.title);
            toolbarAuthor.setText(TextUtils.isEmpty(song.artistName) ?
                    activity.getString(R.string.unknown) : song.artistName);
            controlTitle.setText(song.title);
            controlAuthor.setText(TextUtils.isEmpty(song.artistName) ?
                    activity.getString(R.string.unknown) : song.artistName);
            // Both seek bars' maximum and the duration text come from getDuration(), in
            // milliseconds. The elapsed text and the progress below come from
            // getCurrentPosition(). Keep the two sources consistent when changing either side.
            controlSeekBar.setMax(playerAdapter.getDuration());
            songSeekBar.setMax(playerAdapter.getDuration());
            long currentDuration = playerAdapter.getCurrentPosition();
            // Example: position 125000 ms gives 2 minutes, and 125 - 120 = 5 seconds, shown as
            // "02:05".
            elapsedTime[0] = TimeUnit.MILLISECONDS.toMinutes(currentDuration);
            elapsedTime[1] = TimeUnit.MILLISECONDS
                    .toSeconds(currentDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                            .toMinutes(currentDuration));
            // %02d only pads to at least two digits and minutes are not capped, so 6000000 ms
            // shows as "100:00".
            String progressTime = String.format(Locale.getDefault(), "%1$02d:%2$02d",
                    elapsedTime[0], elapsedTime[1]);
            currentPositionText.setText(progressTime + "");
            Long[] totalTime = new Long[2];
            // Example: duration 215000 ms gives 3 minutes and 215 - 180 = 35 seconds, shown as
            // "03:35".
            long totalDuration = playerAdapter.getDuration();
            totalTime[0] = TimeUnit.MILLISECONDS.toMinutes(totalDuration);
            totalTime[1] = TimeUnit.MILLISECONDS
                    .toSeconds(totalDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                            .toMinutes(totalDuration));
            String bufferPosition = String.format(Locale.getDefault(), "%1$02d:%2$02d",
                    totalTime[0], totalTime[1]);
            durationText.setText(bufferPosition + "");
            // The cover is loaded again on every call, even when the song has not changed.
            loadCoverImage(song.image);
        }

        // On a state change the thumbs jump to the adapter's position and the buttons refresh. 250
        // ms later, if the service reports it is playing, it leaves foreground, notification 1001
        // is posted again and the service's playing flag is cleared.
        if (isPlayStateChanged) {
            controlSeekBar.setProgress(playerAdapter.getCurrentPosition());
            songSeekBar.setProgress(playerAdapter.getCurrentPosition());
            updatePlayButtons();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (musicService != null && musicService.getPlaying()) {
                        // false keeps the notification when leaving foreground; notify with the
                        // same id 1001 then replaces it in place.
                        musicService.stopForeground(false);
                        musicService.getNotificationManager().getManager().notify(1001,
                                musicService.getNotificationManager().getNotificationBuilder().build());
                        musicService.setPlaying(false);
                    }
                }
            }, 250L);
        }
    }

    /**
     * Posting to the button runs the update on the main thread, even when it is triggered from
     * playback callbacks. getState() is read when the runnable runs, not when it is
     * posted. Values 3 and 0 show the play icon, 1 shows the loading bar, and anything else shows
     * the animated pause state.
     */
    private void updatePlayButtons() {
        controlPlayPauseButton.post(new Runnable() {
            @Override
            public void run() {
                if (playerAdapter.getState() == 3
                        || playerAdapter.getState() == 0) {
                    showPlayingState();
                    if (controlAnimation != null) {
                        controlAnimation.stop();
                    }
                    controlPlayPauseButton.setImageResource(R.drawable.ic_control_play);
                    playPauseButton.setImageResource(R.drawable.ic_play);
                    playbackAnimation.pause();
                } else if (playerAdapter.getState() == 1) {
                    showLoadingState();
                    if (controlAnimation != null) {
                        controlAnimation.stop();
                    }
                    controlPlayPauseButton.setImageResource(R.drawable.ic_control_play);
                    playPauseButton.setImageResource(R.drawable.ic_play);
                    playbackAnimation.pause();
                } else {
                    showPlayingState();
                    controlPlayPauseButton.setImageResource(R.drawable.music_play_animation);
                    // The resource just set is cast to AnimationDrawable, so music_play_animation
                    // has to be an animation-list drawable.
                    controlAnimation = (AnimationDrawable) controlPlayPauseButton.getDrawable();
                    if (controlAnimation != null) {
                        controlAnimation.start();
                    }
                    playPauseButton.setImageResource(R.drawable.ic_pause);
                    playbackAnimation.start();
                }
            }
        });
    }

    /**
     * Both bars follow the same pattern: only user changes update the remembered progress, and the
     * seek is sent once, on release, not on every change. Each listener has its own progress, so a
     * release with no user change seeks to that bar's last dragged value, or 0 if it was never
     * dragged.
     */
    private void setupSeekBarListeners() {
        controlSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    this.progress = progress;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cleared before seeking so that position callbacks can move the thumbs again.
                isSeeking = false;
                if (playerAdapter != null) {
                    playerAdapter.seekTo(progress);
                }
            }
        });

        songSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = 0;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    this.progress = progress;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                if (playerAdapter != null) {
                    playerAdapter.seekTo(progress);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The duplicate cases keep the full and compact controls behaving alike. Next and previous
        // do nothing while PlaylistManager reports loop order.
        switch (view.getId()) {
            case R.id.action_download:
                startDownload();
                break;
            case R.id.btn_loop:
                toggleLoopStyle();
                break;
            case R.id.control_play_pause:
                togglePlayPause();
                break;
            case R.id.btn_play_pause:
                togglePlayPause();
                break;
            case R.id.control_next:
                if (!PlaylistManager.getInstance().isLoopOrder()) {
                    playNext();
                }
                break;
            case R.id.btn_next:
                if (!PlaylistManager.getInstance().isLoopOrder()) {
                    playNext();
                }
                break;
            case R.id.btn_previous:
                if (!PlaylistManager.getInstance().isLoopOrder()) {
                    playPrevious();
                }
                break;
            case R.id.btn_playlist:
                openPlaylistActivity();
                break;
            default:
                break;
        }
    }

    private void startDownload() {
        // Opens the download screen and logs the event only when PermissionUtil's storage check,
        // made with request code 1001, returns true.
        if (PermissionUtil.checkStoragePermission(activity, 1001)) {
            openDownloadActivity();
            AnalyticsUtils.logEvent("play_download", new Bundle());
        }
    }

    private void openDownloadActivity() {
        Intent downloadIntent = new Intent(activity, DownloadActivity.class);
        // currentTrack stays null unless a loop-order track was picked by hand, so this extra can
        // be null.
        downloadIntent.putExtra("extra_data_track", currentTrack);
        startActivity(downloadIntent);
    }

    private void openPlaylistActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("event_key", "playlist");
        AnalyticsUtils.logEvent("common_id", bundle);
        Intent playlistIntent = new Intent(activity, PlaylistActivity.class);
        // The scene transition anchored on the playlist button needs Lollipop; older versions
        // start the activity without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(playlistIntent, ActivityOptions.makeSceneTransitionAnimation(activity,
                    playlistButton, getString(R.string.transition_name_playlist)).toBundle());
        } else {
            startActivity(playlistIntent);
        }
    }

    /**
     * Cycles the stored style 0 → 1 → 2 → 0. For example, a stored 2 becomes 3 and wraps to 0; a
     * stored -1 becomes 0.
     */
    private void toggleLoopStyle() {
        int loopStyle = PrefsUtils.getInt(GlobalContext.getInstance().getContext(), "pref_playlist_loop_style", 0);
        loopStyle++;
        if (loopStyle > 2) {
            loopStyle = 0;
        }
        PrefsUtils.putInt(GlobalContext.getInstance().getContext(), "pref_playlist_loop_style", loopStyle);
        updateLoopIcon(loopStyle);
    }

    /**
     * Styles outside 0..2 leave the current icon unchanged.
     */
    private void updateLoopIcon(int style) {
        switch (style) {
            case 0:
                loopButton.setImageResource(R.drawable.ic_loop_order);
                break;
            case 1:
                loopButton.setImageResource(R.drawable.ic_loop_shuffle);
                break;
            case 2:
                loopButton.setImageResource(R.drawable.ic_loop_repeat);
                break;
            default:
                break;
        }
    }

    /**
     * In loop order, no network shows a toast and returns; after that, isPlayerReady may show its
     * own toast and block the skip.
     */
    public void playPrevious() {
        if (PlaylistManager.getInstance().isLoopOrder() && !checkNetwork()) {
            return;
        }
        boolean isPlayerReady = isPlayerReady();
        if (isPlayerReady) {
            playerAdapter.skipToPrevious();
        }
    }

    /**
     * The network check applies only when starting playback in loop order with a bound adapter.
     * Pausing skips it, and a null adapter skips it too but then fails isPlayerReady.
     */
    public void togglePlayPause() {
        if (PlaylistManager.getInstance().isLoopOrder()
                && playerAdapter != null && !playerAdapter.isPlaying() && !checkNetwork()) {
            return;
        }
        boolean isPlayerReady = isPlayerReady();
        if (isPlayerReady) {
            // The playing state is read again after the readiness check to choose between pause
            // and play.
            if (playerAdapter.isPlaying()) {
                playerAdapter.pause();
            } else {
                playerAdapter.play();
            }
        }
    }

    public void playNext() {
        if (PlaylistManager.getInstance().isLoopOrder() && !checkNetwork()) {
            return;
        }
        boolean isPlayerReady = isPlayerReady();
        if (isPlayerReady) {
            playerAdapter.skipToNext();
        }
    }

    /**
     * Shows the network error toast as a side effect when offline, so callers only need to return
     * on false.
     */
    private boolean checkNetwork() {
        boolean isConnected = NetworkHelper.getInstance().isNetworkAvailable();
        if (!isConnected) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.hint_network_error,
                    Toast.LENGTH_SHORT).show();
        }
        return isConnected;
    }

    /**
     * Ready means a bound adapter that has a media player; anything else shows play_start_hint
     * and returns false.
     */
    private boolean isPlayerReady() {
        boolean isPlayerReady = playerAdapter != null && playerAdapter.getMediaPlayer() != null;
        if (!isPlayerReady) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.play_start_hint,
                    Toast.LENGTH_SHORT).show();
        }
        return isPlayerReady;
    }

    @Override
    public void onDestroyView() {
        if (playerAdapter != null) {
            playerAdapter.setPlaybackInfoListener(null);
        }
        playbackListener = null;
        unbindPlaybackService();
        NotificationCenter.getInstance().unsubscribe("event_switch_current_playing_by_hand", playingSwitchSubscriber);
        playbackAnimation.release();
        super.onDestroyView();
    }

    /**
     * Handles a track picked by hand. It first resets the time texts, seek progress and cover
     * animation. In loop order it then shows the track with a loading state and extracts its URL.
     * Otherwise it clears currentTrack and resumes the adapter.
     */
    class SwitchCurrentPlayingSubscriber implements TopicSubscriber<TrackBean> {

        @Override
        public void onEvent(String topic, TrackBean data) {
            if ("event_switch_current_playing_by_hand".equals(topic)) {
                currentPositionText.setText(getString(R.string.duration_initial_state));
                durationText.setText(getString(R.string.duration_initial_state));
                songSeekBar.setProgress(0);
                controlSeekBar.setProgress(0);
                playbackAnimation.pause();
                if (PlaylistManager.getInstance().isLoopOrder()) {
                    // A null track in loop order leaves the displays reset and changes nothing
                    // else.
                    if (data == null) {
                        return;
                    }
                    // Loop-order tracks offer the download button in place of the playlist button.
                    downloadButton.setVisibility(View.VISIBLE);
                    playlistButton.setVisibility(View.GONE);
                    showLoadingState();
                    toolbarTitle.setText(data.getTitle());
                    toolbarAuthor.setText(data.getAuthor());
                    controlTitle.setText(data.getTitle());
                    controlAuthor.setText(data.getAuthor());
                    loadCoverImage(data.getImage());
                    currentTrack = data;
                    extractDownloadUrl();
                } else {
                    downloadButton.setVisibility(View.GONE);
                    playlistButton.setVisibility(View.VISIBLE);
                    showPlayingState();
                    currentTrack = null;
                    try {
                        // An exception from resume is logged, not thrown; this includes the
                        // NullPointerException raised while playerAdapter is still null.
                        playerAdapter.resume();
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Callbacks from the adapter. Position updates are posted to a view so they run on the main
     * thread; the other callbacks change views directly.
     */
    class PlaybackListener extends PlaybackInfoListener {

        @Override
        public void onPositionChanged(int position) {
            // The elapsed text keeps updating during a drag, while the thumbs stay put. Example:
            // position 61500 ms shows "01:01".
            currentPositionText.post(new Runnable() {
                @Override
                public void run() {
                    if (!isSeeking) {
                        controlSeekBar.setProgress(position);
                        songSeekBar.setProgress(position);
                    }
                    elapsedTime[0] = TimeUnit.MILLISECONDS.toMinutes(position);
                    elapsedTime[1] = TimeUnit.MILLISECONDS
                            .toSeconds(position) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                    .toMinutes(position));
                    String progressTime = String.format(Locale.getDefault(), "%1$02d:%2$02d",
                            elapsedTime[0], elapsedTime[1]);
                    currentPositionText.setText(progressTime + "");
                }
            });
        }

        @Override
        public void onPlaybackCompleted() {

        }

        @Override
        public void onPrepared() {
            // Once prepared, the spinners are hidden and the cover animation stops. A successful
            // start is logged with the song title only in loop order and only when there is a
            // current song.
            super.onPrepared();
            showPlayingState();
            stopPlaybackAnimation();
            if (PlaylistManager.getInstance().isLoopOrder()
                    && PlaylistManager.getInstance().getCurrentSong() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("song", PlaylistManager.getInstance().getCurrentSong().title);
                AnalyticsUtils.logEvent("play_success", bundle);
            }
        }

        @Override
        public void onStateChanged(int state) {
            updatePlayButtons();
            if (state == 2) {
                updateNowPlaying(false, true);
                NotificationCenter.getInstance().publish("event_switch_current_playing_all", null);
            }
        }
    }

    /**
     * Swaps both play buttons for spinners and disables both seek bars, so no seek can be sent
     * while loading.
     */
    private void showLoadingState() {
        loadingBar.setVisibility(View.VISIBLE);
        controlLoadingBar.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.GONE);
        controlPlayPauseButton.setVisibility(View.GONE);
        controlSeekBar.setEnabled(false);
        songSeekBar.setEnabled(false);
    }

    /**
     * Shows the play buttons again. Only the full-screen seek bar is enabled here; the compact one
     * stays disabled until refreshPlayback enables it.
     */
    private void showPlayingState() {
        loadingBar.setVisibility(View.GONE);
        controlLoadingBar.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.VISIBLE);
        controlPlayPauseButton.setVisibility(View.VISIBLE);
        controlSeekBar.setEnabled(false);
        songSeekBar.setEnabled(true);
    }

    /**
     * Requires a non-null currentTrack. The track is captured when the request is made, so a late
     * callback for a track that has since been replaced is dropped. On success the playlist
     * becomes this single song and the adapter resumes it.
     */
    private void extractDownloadUrl() {
        final TrackBean requestedTrack = currentTrack;
        DownloadExtractor extractor = ExtractorGetter.createDownloadExtractor(activity,
                currentTrack.getPlatform());
        extractor.setCallBack(new DownloadExtractor.IOnGetDownloadUrlCallBack() {

            @Override
            public void onSuccess(Video videoFile) {
                // Returns early, before touching any view or state, whenever isFragmentInvalid
                // reports true.
                if (isFragmentInvalid()) {
                    return;
                }

                // currentTrack is null when a non-loop-order switch happened in the meantime; that
                // case shows the decode failure toast instead of playing.
                if (currentTrack == null) {
                    showDecodeFailure();
                    return;
                }
                // Compares references: a different TrackBean object counts as stale, even for the
                // same song.
                if (currentTrack != requestedTrack) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("extract_content",
                        currentTrack.getTitle() + "_" + currentTrack.getId());
                // A missing result, or one with no resources, counts as a failure and is logged
                // under title_id.
                if (videoFile == null || videoFile.resources == null || videoFile.resources.size() == 0) {
                    AnalyticsUtils.logEvent("extracted_failed", bundle);
                    showDecodeFailure();
                } else {
                    NLog.debug("PlaySongService", "videoFile = " + videoFile.resources.get(0).getUrl());
                    currentTrack.setFinalUrl(videoFile.resources.get(0).getUrl());
                    // Only the first resource's URL is used. The Song built from it becomes the
                    // only playlist entry and the current song before anything is announced or
                    // resumed.
                    List<Song> songsWillPlay = new ArrayList<>();
                    Song song = new Song(currentTrack.getId(), currentTrack.getTitle(), -1, -1,
                            currentTrack.getDuration(), currentTrack.getFinalUrl(), "", -1, currentTrack.getAuthor());
                    song.image = currentTrack.getImage();
                    songsWillPlay.add(song);
                    PlaylistManager.getInstance().replaceSongs(songsWillPlay);
                    PlaylistManager.getInstance().setCurrentSong(songsWillPlay.get(0));
                    // Subscribers learn that the playing item changed before the adapter resumes;
                    // a failing resume is logged, and the success event is logged after it.
                    NotificationCenter.getInstance().publish("event_switch_current_playing_all", null);
                    try {
                        playerAdapter.resume();
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                    }
                    AnalyticsUtils.logEvent("extracted_succeeded", bundle);
                }
            }

            @Override
            public void onFailure() {
                showDecodeFailure();
            }
        });
        // The callback is set before the fetch starts.
        extractor.fetchDownloadUrl(currentTrack);
    }

    private void showDecodeFailure() {
        Toast.makeText(GlobalContext.getInstance().getContext(), R.string.decode_fail, Toast.LENGTH_SHORT).show();
    }

    private void stopPlaybackAnimation() {
        playbackAnimation.stop();
    }
}
