/*
 * RecyclerView adapter for the list of active downloads, with a fold that shows at most five rows
 * until the user expands it. The downloads list and the expanded flag are the shared state:
 * visibleCount, hasMoreItems, getItemCount and getItemViewType all derive the row layout from
 * them. While attached to a RecyclerView it subscribes to WinkEvent and refreshes the matching
 * visible row. Row clicks resume or pause a download, delete it after a confirmation dialog, or
 * expand the folded list.
 */
package com.mp3.freedownload.musicdownloader.wink.download;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.util.DialogUtil;
import com.mp3.freedownload.musicdownloader.wink.FileDataSource;
import com.mp3.freedownload.musicdownloader.wink.support.WinkEvent;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.Subscriber;
import com.briteria.framework.util.CollectionUtils;
import com.briteria.wink.Wink;
import com.briteria.wink.request.DownloadInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadAdapter extends ManagerAdapter {

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * The same list object is stored under TYPE_NO_CONTENT in groupedDownloads, so
     * countForType(TYPE_NO_CONTENT) always reports its current size.
     */
    private final List<DownloadInfo> downloads; // all download list
    private SparseArray<List<DownloadInfo>> groupedDownloads; // groupedDownloads multi adapter

    public DownloadAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.downloads = new ArrayList<DownloadInfo>();
        this.groupedDownloads = new SparseArray<List<DownloadInfo>>();
        this.groupedDownloads.put(TYPE_NO_CONTENT, downloads);
    }

    /**
     * Get download item count for current viewType
     */
    public int countForType(int viewType) {
        // Only TYPE_NO_CONTENT is registered in groupedDownloads by the shown code, so it is the
        // only type backed by a list.
        return CollectionUtils.size(groupedDownloads.get(viewType));
    }

    /**
     * Clears and refills the existing list instead of replacing it, which keeps the
     * groupedDownloads entry pointing at the live data; no notify call is made here.
     */
    public void setDownloads(Collection<DownloadInfo> downloads) {
        this.downloads.clear();
        if (!CollectionUtils.isEmpty(downloads)) {
            this.downloads.addAll(downloads);
        }
    }

    protected int getLayoutId(int viewType) {
        // viewType indexes layoutIds directly: 0 gives item_no_content, 1 item_video_downloading,
        // 2 item_group_downloading_more; larger values return 0.
        if (viewType < layoutIds.length) {
            return layoutIds[viewType];
        }
        return 0;
    }

    private void onItemChanged(DownloadInfo downloadInfo) {
        // The row is found with indexOf, so it depends on DownloadInfo equality; events for
        // downloads not in the list are dropped, and the info is passed as the change payload.
        int pos = downloads.indexOf(downloadInfo);
        if (pos == -1) {
            return;
        }
        if (pos < visibleCount()) { // invisible item will not update
            notifyItemChanged(pos, downloadInfo);
        }
    }

    private void onItemUpdated(DownloadInfo downloadInfo) {
        int pos = downloads.indexOf(downloadInfo);
        if (pos == -1) {
            return;
        }
        if (pos < visibleCount()) {
            notifyItemChanged(pos, downloadInfo);
        }
    }

    /**
     * Items Holder
     */
    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = getLayoutId(viewType);
        View view = inflater.inflate(layoutId, parent, false);
        if (view == null) {
            throw new RuntimeException("no content view for viewType = " + viewType);
        }

        // Only the two row types produced by getItemViewType get a holder here.
        if (viewType == TYPE_DOWNLOADING) {
            return new DownloadingItemHolder(context, view);
        } else if (viewType == TYPE_DOWNLOADING_MORE) {
            return new DownloadingMoreItemHolder(context, view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(FileViewHolder fileViewHolder, int position) {
        // The adapter itself is passed to bindClicks, so onClick and onLongClick receive clicks
        // from every row.
        fileViewHolder.bindData(getItem(position));
        fileViewHolder.bindClicks(this, position);
    }

    public DownloadInfo getItem(int position) {
        return downloads.get(position);
    }

    /**
     * RecyclerView
     */

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The subscription lives only while attached; onDetachedFromRecyclerView removes it so the
        // subscriber is not kept registered after detachment.
        super.onAttachedToRecyclerView(recyclerView);
        NotificationCenter.getInstance().subscribe(WinkEvent.class, downloadEventSubscriber);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        NotificationCenter.getInstance().unsubscribe(WinkEvent.class, downloadEventSubscriber);
    }

    @Override
    public int getItemCount() {
        // With 8 downloads folded this reports 5 rows; once expanded, or with 5 or fewer, it
        // reports the full list size.
        if (hasMoreItems()) {
            return MAX_VISIBLE_COUNT;
        } else {
            return downloads.size();
        }
    }

    /**
     * Number of items that actually get a row: e.g. 8 downloads give 5 while folded and 8 when
     * expanded, while 3 downloads give 3 either way.
     */
    private int visibleCount() {
        int count = downloads.size();
        if (count > MAX_VISIBLE_COUNT) {
            if (expanded) {
                return count;
            } else {
                return MAX_VISIBLE_COUNT;
            }
        } else {
            return count;
        }
    }

    /**
     * True only while the list is folded and holds more than five items, i.e. when the last
     * visible row must be the expand row.
     */
    private boolean hasMoreItems() {
        int count = downloads.size();
        if (count > MAX_VISIBLE_COUNT) {
            return !expanded;
        } else {
            return false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 8 downloads folded: the last visible index is 4, so positions 0 to 3 are
        // TYPE_DOWNLOADING and position 4 is TYPE_DOWNLOADING_MORE; after expanding, all 8
        // positions are TYPE_DOWNLOADING.
        int lastJustDownloading = visibleCount() - 1;
        if (position < lastJustDownloading) {
            return TYPE_DOWNLOADING;
        } else if (position == lastJustDownloading) {
            if (hasMoreItems()) {
                return TYPE_DOWNLOADING_MORE;
            } else {
                return TYPE_DOWNLOADING;
            }
        } else { // position > justDownloading
            return TYPE_DOWNLOADING_MORE;
        }
    }

    /**
     * Click Events
     */

    private void handleDownloadAction(View view, DownloadInfo info) {
        if (info == null) {
            return;
        }
        // States 0, 3 and 4 go through resumeDownload; states 1 and 2 pass the key to Wink's pause;
        // other states are ignored.
        switch (info.getDownloadState()) {
            case 0:
            case 3:
            case 4: {
                // resume the download
                DownloadHelper.resumeDownload(context, info, resumeCallback);
                break;
            }
            case 1:
            case 2: {
                Wink.getInstance().pause(info.getKey());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        // The clicked view carries its DownloadInfo as its tag.
        final DownloadInfo info = (DownloadInfo) v.getTag();
        if (v.getId() == R.id.item_downloading_container) { //container
            handleDownloadAction(v, info); // resume or pause
        } else if (v.getId() == R.id.item_downloading_delete) {
            // Skips the dialog when the Activity is finishing or already destroyed.
            if (context instanceof Activity) {
                if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                    return;
                }
            }
            //deleteItem
            DialogUtil.IOnConfirmListener onConfirmListener = new DialogUtil.IOnConfirmListener() {
                @Override
                public void onConfirm() {
                    deleteItem(info);
                }
            };
            DialogUtil.showDeleteDialog(context, onConfirmListener);
        } else if (v.getId() == R.id.item_more) {
            // Once expanded, hasMoreItems is false, so the full rebind gives every download its
            // own row.
            expanded = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    private void deleteItem(DownloadInfo download) {
        if (download == null) {
            return;
        }

        // Removes the item from this list and from FileDataSource's active set by key, then
        // rebinds every row because positions shift.
        downloads.remove(download);
        FileDataSource.getInstance().removeActiveByKey(download.getKey());
        notifyDataSetChanged();
    }

    protected View getFooterView(int footerType) {
        return null;
    }

    /**
     * Download Subscriber
     */

    private Subscriber<WinkEvent> downloadEventSubscriber = new Subscriber<WinkEvent>() {
        @Override
        public void onEvent(WinkEvent e) {
            // Type 2 goes to onItemChanged and type 1 to onItemUpdated, which both refresh the
            // visible row; other event types are ignored.
            if (e.type == 2) {
                onItemChanged(e.info);
            } else if (e.type == 1) {
                onItemUpdated(e.info);
            }
        }
    };

    /**
     * Read by visibleCount and hasMoreItems; only the item_more click sets it in the shown code.
     */
    private boolean expanded = false; // can fold or expand list
    /**
     * Order must match the TYPE_ constants, since getLayoutId uses the view type as the array
     * index.
     */
    private int[] layoutIds = new int[]{
            R.layout.item_no_content,
            R.layout.item_video_downloading,
            R.layout.item_group_downloading_more,
    };

    // posts a status event once a resume was accepted
    private WinkResumeCallback resumeCallback = new WinkResumeCallback() {
        @Override
        public void onResumeProgress(DownloadInfo info, int totalProgress) {
            // totalProgress is the result of DownloadHelper's quiet submit, where 0 also covers
            // Wink results 4096 and 4097.
            if (totalProgress == 0) {
                NotificationCenter.getInstance().post(WinkEvent.statusChanged(info, null));
            }
        }
    };

    public static final int TYPE_NO_CONTENT = 0;
    private static final int TYPE_DOWNLOADING = 1;
    private static final int TYPE_DOWNLOADING_MORE = 2;
    /**
     * Fold threshold: more than this many downloads collapses the list to this many rows.
     */
    private static final int MAX_VISIBLE_COUNT = 5;

}
