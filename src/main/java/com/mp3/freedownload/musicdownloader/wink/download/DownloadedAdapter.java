/*
 * Adapter for the completed-downloads list. It keeps one list of DownloadInfo, binds each row
 * through DownloadedItemHolder and turns row clicks into playback, selection toggles or
 * select-all. Selection lives in static members of FileViewHolder, keyed by DownloadInfo.getKey,
 * and allSelected is derived by comparing the item count with the selected count. Edit mode is a
 * flag handed to each holder at bind time; turning it on by long click or setEditMode redraws
 * every row. Every selection change is posted as an EditChangeEvent through NotificationCenter.
 */
package com.mp3.freedownload.musicdownloader.wink.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.analytics.AnalyticsUtils;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.play.PlaylistManager;
import com.mp3.freedownload.musicdownloader.play.Song;
import com.mp3.freedownload.musicdownloader.util.MediaUtil;
import com.mp3.freedownload.musicdownloader.wink.EditChangeEvent;
import com.mp3.freedownload.musicdownloader.wink.FileDataSource;
import com.mp3.freedownload.musicdownloader.wink.MediaResource;
import com.briteria.framework.log.NLog;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.util.CollectionUtils;
import com.briteria.wink.request.DownloadInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadedAdapter extends ManagerAdapter {
    private final Context context;
    private boolean editMode;
    private View.OnLongClickListener longClickListener;
    /**
     * Maps view type to its list; only TYPE_ITEM is registered, and it points at the same list
     * object as items, so getTypeCount sees every setItems change.
     */
    private SparseArray<List<DownloadInfo>> itemsByType;

    private final List<DownloadInfo> items;
    private final LayoutInflater inflater;
    private boolean allSelected;

    public final static int TYPE_ITEM = 1;

    /**
     * Equals TYPE_ITEM, so every row is created with the downloaded-item layout.
     */
    private static final int TYPE_DEFAULT = 1;
    /**
     * Indexed by view type: index 1 is the downloaded row layout that TYPE_ITEM uses.
     */
    private int[] layoutIds = {R.layout.item_no_content, R.layout.item_video_downloaded};

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public DownloadedAdapter(Context context, View.OnLongClickListener listener) {
        this.context = context;
        this.longClickListener = listener;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();

        itemsByType = new SparseArray<>();
        itemsByType.put(TYPE_ITEM, items);
    }

    protected View getItemView(int position) {
        return null;
    }

    public int getTypeCount(int viewType) {
        return CollectionUtils.size(itemsByType.get(viewType));
    }

    /**
     * Refills the existing list instead of replacing it, so itemsByType keeps pointing at it; null
     * or empty input leaves it empty, and callers must notify the adapter themselves.
     */
    public void setItems(Collection<DownloadInfo> entityList) {
        items.clear();
        if (!CollectionUtils.isEmpty(entityList)) {
            items.addAll(entityList);
        }
    }

    /**
     * Returns 0 for a view type outside the array.
     */
    protected int getLayoutId(int viewType) {
        if (viewType < layoutIds.length) {
            return layoutIds[viewType];
        }
        return 0;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // The redraw is posted to a Handler on the calling thread's Looper, so it runs after the
        // current call returns rather than during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Any view type other than TYPE_ITEM yields a null holder; because getItemViewType always
     * returns TYPE_DEFAULT (1), only the item holder is created here.
     */
    public FileViewHolder createItemHolder(ViewGroup parent, int viewType) {
        int layoutId = getLayoutId(viewType);
        View view = inflater.inflate(layoutId, parent, false);
        if (view == null) {
            throw new RuntimeException("no content view for viewType = " + viewType);
        }
        if (viewType == TYPE_ITEM) {
            return new DownloadedItemHolder(context, view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        DownloadInfo entity = getItem(position);
        // Edit mode is set before bindData because the holder reads it there to show or hide the
        // checkbox.
        holder.setEditMode(editMode);
        holder.bindData(entity);
        holder.bindClicks(this,position);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_DEFAULT;
    }

    public DownloadInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private List<Song> playlist;

    /**
     * Only MediaResource-backed entries are playable. An entry not found in items is opened by
     * path in an external audio app; if that throws, an error toast is shown and the entry is
     * removed from the completed downloads.
     */
    private void playItem(DownloadInfo info) {
        if (info == null || !info.fromResource(MediaResource.class)) {
            return;
        }
        int index = items.indexOf(info);
        if (index < 0) {
            try {
                String path = info.getLocalFilePath();
                MediaUtil.openMedia(context, path, "audio/*");
            } catch (Exception e) {
                NLog.printStackTrace(e);
                Toast.makeText(GlobalContext.getInstance().getContext(), R.string.play_local_error, Toast.LENGTH_SHORT).show();
                FileDataSource.getInstance().removeCompleted(info);
            }
            return;
        }

        // Queue every downloaded item and start playing the clicked one
        if (playlist == null) {
            playlist = new ArrayList<>();
        }
        playlist.clear();
        // Example: with items A, B and C where B has no resource, clicking C gives indexOf 2, but
        // index becomes 1, matching C's slot in the two-song playlist.
        for (DownloadInfo downloadInfo : items) {
            if (!downloadInfo.fromResource(MediaResource.class)) continue;
            MediaResource resource = (MediaResource) downloadInfo.getResource();
            if (resource == null) continue;
            // The clicked item's place in the playlist, which skips the items without a resource.
            if (downloadInfo.equals(info)) index = playlist.size();
            Song song = new Song(downloadInfo.getTitle(), -1, -1,
                    resource.getDurationSeconds(), downloadInfo.getLocalFilePath(), "", -1, "");
            song.image=resource.getOwner().thumbnailUrl;
            playlist.add(song);
        }

        // Loop mode is set and the queue replaced before the current song is chosen, and only then
        // is the hand-switch event published.
        PlaylistManager.getInstance().setLoopRepeat();
        PlaylistManager.getInstance().replaceSongs(playlist);
        PlaylistManager.getInstance().setCurrentSong(playlist.get(index));

        NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", null);
    }

    @Override
    public void onClick(View v) {
        // Each clickable child carries its row's DownloadInfo as a tag set in
        // DownloadedItemHolder.bindData; item_delete_all carries none, so info may be null.
        DownloadInfo info = (DownloadInfo) v.getTag();
        switch (v.getId()) {
            case R.id.item_downloaded_container:
                AnalyticsUtils.logEvent("download_item_click", new Bundle());
                playItem(info);
                break;
            case R.id.item_right_container:
                // Outside edit mode a tap here does nothing. In edit mode both the stored
                // selection and the checkbox found inside the container are flipped, because the
                // container and the checkbox are separate click targets.
                if (editMode) {
                    if(info != null) {
                        FileViewHolder.toggleItem(info.getKey());
                    }
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.item_delete_check);
                    if (checkBox != null) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                    notifyEditChanged();
                    updateAllSelected();
                }
                break;
            case R.id.item_delete_check:
                if (info != null) {
                    FileViewHolder.toggleItem(info.getKey());
                    notifyEditChanged();
                    updateAllSelected();
                }
                break;
            case R.id.item_delete_all:
                toggleSelectAll();
                notifyEditChanged();
                notifyDataSetChanged();
                break;

        }
    }

    /**
     * Selects every item when fewer keys are selected than there are items, and clears otherwise;
     * with 5 items and 2 selected, all 5 become selected, while 5 of 5 clears the selection.
     */
    private void toggleSelectAll() {
        if (items.size() > FileViewHolder.selectedItems.size()) {
            for (DownloadInfo info : items) {
                FileViewHolder.setItemSelected(info.getKey(), true);
            }
            allSelected = true;
        } else {
            FileViewHolder.clearSelection();
            allSelected = false;
        }
    }

    private void notifyEditChanged() {
        NotificationCenter.getInstance().post(new EditChangeEvent());
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    private void updateAllSelected() {
        // True when the counts match, such as 3 of 3; an empty list with nothing selected also
        // gives true.
        allSelected = items.size() == FileViewHolder.selectedItems.size();
        this.notifyDataSetChanged();
    }

    /**
     * Turns edit mode on but never turns it off; returning false leaves the long click unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onLongClick(v);
        }
        if (!editMode) {
            editMode = true;
        }
        notifyEditChanged();
        this.notifyDataSetChanged();
        return false;
    }
}
