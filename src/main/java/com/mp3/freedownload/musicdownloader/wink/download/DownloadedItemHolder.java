/*
 * Binds one completed-download row: title, formatted size, duration and thumbnail from its
 * MediaResource, and a selection checkbox shown only in edit mode. The same DownloadInfo is stored
 * as a tag on the three clickable children, so the adapter's onClick and playItem can read it
 * back. Every click and long click is routed to the adapter passed to bindClicks.
 */
package com.mp3.freedownload.musicdownloader.wink.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.wink.MediaResource;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.util.Utils;

public class DownloadedItemHolder extends FileViewHolder {
    private boolean editMode = false;

    DownloadedItemHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void setEditMode(boolean b) {
        editMode = b;
    }

    @Override
    public void bindData(DownloadInfo entity) {
        MediaResource resource = entity.fromResource(MediaResource.class) ? (MediaResource) entity.getResource() : null;
        // Entries without a MediaResource show no duration and the default album image.
        if (resource != null) {
            setText2(R.id.item_duration, resource.getDuration());
        } else {
            setText2(R.id.item_duration, "");
        }
        setText2(R.id.item_title, entity.getTitle());
        setText2(R.id.item_size, Utils.formatSize(entity.getTotalSizeInBytes()));
        // The tags must be refreshed on each bind because the adapter's onClick reads them; a
        // recycled view would otherwise report the previous row.
        setTag(R.id.item_delete_check, entity);
        setTag(R.id.item_downloaded_container, entity);
        setTag(R.id.item_right_container, entity);

        // A resource whose thumbnail URL is empty also falls back to album_default.
        if(resource != null && !TextUtils.isEmpty(resource.getOwner().thumbnailUrl)) {
            loadThumbnail(resource.getOwner().thumbnailUrl);
        }else {
            setImageRes(R.id.item_icon,R.drawable.album_default);
        }
        if (editMode) {
            setVisibility(R.id.item_delete_check, View.VISIBLE);
            // The checkbox state is set from the entry's key, the same key the adapter toggles and
            // select-all sets.
            setChecked(R.id.item_delete_check, entity.getKey());
        } else {
            setVisibility(R.id.item_delete_check, View.GONE);
        }
    }

    @Override
    protected void bindClicks(ManagerAdapter mAdapter, int position) {
        super.bindClicks(mAdapter, position);
        setOnClickListener(R.id.item_right_container, mAdapter);
        setOnClickListener(R.id.item_delete_check, mAdapter);
        setOnClickListener(R.id.item_downloaded_container, mAdapter);
        // Long clicks on both containers go to the adapter, which turns on edit mode.
        setOnLongClickListener(R.id.item_downloaded_container, mAdapter);
        setOnLongClickListener(R.id.item_right_container, mAdapter);
    }
}
