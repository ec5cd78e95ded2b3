/*
 * Renders a downloading row with an extra more button by wrapping a DownloadingItemHolder on the
 * same item view. Edit mode is stored and passed to the inner holder at each bindData. bindClicks
 * adds the item_more click to the adapter, which must implement View.OnClickListener.
 */
package com.mp3.freedownload.musicdownloader.wink.download;

import android.content.Context;
import android.view.View;

import com.mp3.freedownload.musicdownloader.R;
import com.briteria.wink.request.DownloadInfo;

public class DownloadingMoreItemHolder extends FileViewHolder {
    boolean editMode = false;
    DownloadingItemHolder itemHolder;

    public DownloadingMoreItemHolder(Context context, View itemView) {
        super(context, itemView);
        itemHolder = new DownloadingItemHolder(context, itemView);
    }

    @Override
    protected void setEditMode(boolean enabled) {
        this.editMode = enabled;
    }

    @Override
    public void bindData(DownloadInfo item) {
        itemHolder.setEditMode(editMode);
        itemHolder.bindData(item);

        // The outer container's selected state marks edit mode for the whole row.
        setSelected(R.id.item_container, editMode);
    }

    @Override
    protected void bindClicks(ManagerAdapter adapter, int layoutPos) {
        itemHolder.bindClicks(adapter, layoutPos);

        setOnClickListener(R.id.item_more, (View.OnClickListener) adapter);
    }
}
