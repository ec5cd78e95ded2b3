/*
 * One results page of a per-platform search pager. onCreate turns the page's index into a platform
 * string. The page then shows a guide until a query arrives over NotificationCenter. A query, or a
 * platform refresh that repeats the last one, runs BothSearch, whose callback fills
 * SearchResultListAdapter or switches to the no-result text. Tapping a row hands the track to the
 * player through published events, and the download icon opens DownloadActivity. The three topic
 * subscriptions are added in onCreateView and removed in onDestroyView, so events reach the page
 * only while its views exist.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.analytics.AnalyticsUtils;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.base.BaseFragment;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.platform.SearchPlatformManager;
import com.mp3.freedownload.musicdownloader.play.PlaylistManager;
import com.mp3.freedownload.musicdownloader.play.Song;
import com.mp3.freedownload.musicdownloader.util.PermissionUtil;
import com.mp3.freedownload.musicdownloader.widget.recyclewrapper.RecyclerWrapperView;
import com.mp3.freedownload.musicdownloader.yt.BothSearch;
import com.briteria.framework.network.NetworkHelper;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.TopicSubscriber;

import java.util.List;

public class SearchResultFragment extends BaseFragment {
	
    /**
     * Argument key under which newInstance stores the platform index that onCreate reads back.
     */
    public static final String EXTRA_DATA_KEY = "extra_data";
		
	/**
	 * Created on the first search and reused afterwards, so its callback is set only once.
	 */
	private BothSearch bothSearch;
	
	private RecyclerWrapperView resultList;
	
	private TextView errorText;
	
	private SearchResultListAdapter resultAdapter;
	
	private SwitchCurrentOnlinePlayingSubscriber switchPlayingSubscriber = new SwitchCurrentOnlinePlayingSubscriber();
	
	private SearchSubscriber searchSubscriber = new SearchSubscriber();
	
	private PlatformsRefreshSubscriber platformsRefreshSubscriber = new PlatformsRefreshSubscriber();
	
	/**
	 * True from the start of search() until a callback arrives; pull-to-refresh is ignored while
	 * it is set.
	 */
	private boolean searching;

	/**
	 * Last query received from "event_search_now"; it stays null until the first one arrives, and
	 * both refresh and platform refresh re-run it.
	 */
	private String searchContent;

	private View rootView;
	
	/**
	 * Platform passed to BothSearch; "0" is used whenever the index does not fit the platform
	 * array.
	 */
	private String platform = "0";
	
	/**
	 * Stays -1 when no arguments were given, which makes PlatformsRefreshSubscriber ignore refresh
	 * events.
	 */
	private int platformIndex = -1;

	/**
	 * Builds a page for one platform index; the index travels in the arguments Bundle so onCreate
	 * can read it back.
	 */
	public static SearchResultFragment newInstance(int platformIndex) {
		SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_DATA_KEY, platformIndex);
        fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			platformIndex = getArguments().getInt(EXTRA_DATA_KEY);
			String[] platforms = SearchPlatformManager.getInstance().getPlatforms();
			// Out-of-range indexes fall back to "0": with three platforms, index 2 gives
			// platforms[2] and index 3 gives "0".
			if (platforms.length > platformIndex) {
				platform = platforms[platformIndex];
			} else {
				platform = "0";
			}
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
		initViews(rootView);
		// The guide is shown before any query. Subscribing after initViews means every handler
		// finds the views and adapter already built.
		showGuide();
		NotificationCenter.getInstance().subscribe("event_search_now", searchSubscriber);
		NotificationCenter.getInstance().subscribe("event_switch_current_playing_all", switchPlayingSubscriber);
		NotificationCenter.getInstance().subscribe("event_platforms_refresh", platformsRefreshSubscriber);
		return rootView;
	}
	
	private void initViews(View rootView) {
		errorText = (TextView) rootView.findViewById(R.id.tv_error);
		resultList = (RecyclerWrapperView) rootView.findViewById(R.id.search_result_list);
		// Only pull-to-refresh is used here, which is why onLoadMore below is empty.
		resultList.disableLoadMore();
		resultList.setLayoutManager(new LinearLayoutManager(activity));
		resultList.setRefreshCallBack(new RecyclerWrapperView.RefreshCallBack() {
			@Override
			public void onRefresh() {
				if (!searching) {
					// Repeats the stored query on the same platform.
					search(searchContent);
				}
			}

			@Override
			public void onLoadMore() {
			}
		});
		resultAdapter = new SearchResultListAdapter(activity);
		resultAdapter.setOnItemClickListener(new SearchResultListAdapter.IOnItemClickListener() {
			@Override
			public void onItemClick(TrackBean track) {
				// The network check comes before the null check, so a tap with no network always
				// shows the toast.
				if (!NetworkHelper.getInstance().isNetworkAvailable()) {
					Toast.makeText(GlobalContext.getInstance().getContext(), R.string.hint_network_error, Toast.LENGTH_SHORT).show();
					return;
				}
				if (track == null) {
					return;
				}
				// Play mode is set to loop order and the playlist emptied before the track is
				// published. SwitchCurrentOnlinePlayingSubscriber checks loop order to decide how
				// much of the list to redraw.
				PlaylistManager.getInstance().setLoopOrder();
				PlaylistManager.getInstance().clearSongs();
							
				NotificationCenter.getInstance().publish("event_main_layout_switch", "switch_music_play_layout");
				AnalyticsUtils.logEvent("item_click", new Bundle());
				// Built with the same fields as in SearchResultListAdapter.onBindViewHolder, so
				// both places reach the same isCurrentSong verdict for a track.
				Song song = new Song(track.getId(), track.getTitle(), -1, -1, track.getDuration(), track.getFinalUrl(), "", -1, track.getAuthor());
				if (!PlaylistManager.getInstance().isCurrentSong(song)) {
					// Tapping the track that is already current only switches the layout and logs
					// the click; playback is not restarted.
					NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", track);
				}
			}
			@Override
			public void onItemDownloadClick(View view, TrackBean track) {
				// Request code 1001. The download starts and is logged only when the check returns
				// true; otherwise this tap does nothing more.
				if (PermissionUtil.checkStoragePermission(activity, 1001)) {
					startDownload(track);
					AnalyticsUtils.logEvent("item_download", new Bundle());
				}
			}
		});
		resultList.setAdapter(resultAdapter);
	}
		
	private void startDownload(TrackBean tracks) {
		Intent downloadIntent = new Intent(activity, DownloadActivity.class);
		// Sent under "extra_data_track", so TrackBean must be Serializable or Parcelable for this
		// putExtra overload to compile.
		downloadIntent.putExtra("extra_data_track", tracks);
		startActivity(downloadIntent);
	}
	
	private void search(String searchContent) {
		// The list becomes visible and the spinner starts before the request goes out. This also
		// undoes showNoResult from an earlier empty search.
		showResultList();
		resultList.setRefreshing(true);
		//search, analytics
		Bundle b = new Bundle();
		b.putString("search_content", searchContent);	
		AnalyticsUtils.logEvent("search_click", b);
		
		this.searching = true;
        if (bothSearch == null) {
            bothSearch = new BothSearch();
            bothSearch.setCallback(new BothSearch.IOnBothSearchCallback() {
                @Override
                public void onResults(List<TrackBean> results) {
                    // If isFragmentInvalid() reports true, the method returns before touching the
                    // views, and searching is not reset.
                    if (isFragmentInvalid()) {
                        return;
                    }
                    resultList.setRefreshing(false);
                    // A null or empty result clears the old rows and hides the list behind the
                    // no-result text.
                    if (results != null && results.size() > 0) {
                        resultAdapter.setTracks(results);
                    } else {
                        resultAdapter.clearTracks();
                        showNoResult();
                    }
                    resultList.setLoadState(3);
                    searching = false;
                }

                @Override
                public void onUnsupported() {
                    if (isFragmentInvalid()) {
                        return;
                    }
                    resultList.setRefreshing(false);
                    searching = false;
                    resultAdapter.clearTracks();
                    resultList.setLoadState(3);
                    showNoResult();
                }
            });
        }
		// Uses the platform current at call time; a later platform refresh starts a new search
		// instead of changing this one.
		bothSearch.search(searchContent, platform);
	}
	
	/**
	 * Each of the three show methods sets all three views, so exactly one of guide, list and error
	 * text is visible afterwards.
	 */
	private void showNoResult() {
		rootView.findViewById(R.id.guide_layout).setVisibility(View.GONE);
		resultList.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(GlobalContext.getInstance().getContext().getResources().getString(R.string.hint_no_result));
	}
	
	private void showGuide() {
		rootView.findViewById(R.id.guide_layout).setVisibility(View.VISIBLE);
		resultList.setVisibility(View.GONE);
		errorText.setVisibility(View.GONE);
	}
	
	private void showResultList() {
		rootView.findViewById(R.id.guide_layout).setVisibility(View.GONE);
		resultList.setVisibility(View.VISIBLE);
		errorText.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroyView() {
		// Removes the same three subscriptions added in onCreateView, so no event reaches views
		// that have been destroyed.
		NotificationCenter.getInstance().unsubscribe("event_search_now", searchSubscriber);
		NotificationCenter.getInstance().unsubscribe("event_switch_current_playing_all", switchPlayingSubscriber);
		NotificationCenter.getInstance().unsubscribe("event_platforms_refresh", platformsRefreshSubscriber);
		super.onDestroyView();
	}
	
	/**
	 * Stores the query before searching so that refresh and platform refresh can repeat it later.
	 */
	class SearchSubscriber implements TopicSubscriber<String> {
		@Override
		public void onEvent(String topic, String data) {
			if ("event_search_now".equals(topic)) {
				searchContent = data;
				search(searchContent);
			}
		}
	}
	
	class SwitchCurrentOnlinePlayingSubscriber implements TopicSubscriber<Song> {
		@Override
		public void onEvent(String topic, Song data) {
			if ("event_switch_current_playing_all".equals(topic)) {
				// In loop order the whole list is redrawn; otherwise the row at the last tapped
				// position is refreshed (-1 until a row is tapped) and the list's rows redrawn.
				if (PlaylistManager.getInstance().isLoopOrder()) {
					if (resultAdapter != null) {
						resultAdapter.notifyDataSetChanged();
					}
					if (resultList != null) {
						resultList.setLoadState(3);
					}
				} else {
					if (resultAdapter != null) {
						resultAdapter.notifyItemChanged(resultAdapter.getSelectedPosition());
					}
					// The list's wrapper is what the RecyclerView watches and it has no per-row
					// change: re-setting its state redraws the rows (an insert would add one).
					if (resultList != null && resultAdapter != null) {
						resultList.setLoadState(3);
					}
				}
			}
		}
	}
	
	/**
	 * Recomputes platform the same way onCreate does, because the platform array may have changed.
	 */
	class PlatformsRefreshSubscriber implements TopicSubscriber<Object> {
		@Override
		public void onEvent(String topic, Object data) {
			if ("event_platforms_refresh".equals(topic)) {
				if (platformIndex >= 0) {
					String[] platforms = SearchPlatformManager.getInstance().getPlatforms();
					if (platforms.length > platformIndex) {
						platform = platforms[platformIndex];
					} else {
						platform = "0";
					}
					// Re-runs the last query against the newly resolved platform; skipped if no
					// search has arrived yet.
					if (searchContent != null) {
						search(searchContent);
					}
				}
			}
		}
	}
}
