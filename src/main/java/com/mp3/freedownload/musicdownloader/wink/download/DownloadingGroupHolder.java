/*
 * Renders a downloading row that also carries a group header by wrapping a DownloadingItemHolder
 * built on the same item view and forwarding most work to it. The header shows the adapter's count
 * for type 0, so bindClicks expects a DownloadAdapter.
 */
package com.mp3.freedownload.musicdownloader.wink.download;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.briteria.wink.request.DownloadInfo;

public class DownloadingGroupHolder extends FileViewHolder {
    DownloadingItemHolder itemHolder;
    boolean editMode = false;

    public DownloadingGroupHolder(Context context, View itemView) {
        super(context, itemView);
        itemHolder = new DownloadingItemHolder(context, itemView);
    }

    /**
     * Edit mode is only stored here and handed to the inner holder in bindData, so it takes effect
     * at the next bind.
     */
    @Override
    protected void setEditMode(boolean enabled) {
        this.editMode = enabled;
    }

    @Override
    public void setText2(int id, CharSequence text) {
        // Only the group header view is set here; every other id goes to the inner holder.
        if (id == R.id.item_group) {
            TextView textView = (TextView) itemView.findViewById(id);
            textView.setText(text);
        } else {
            itemHolder.setText2(id, text);
        }
    }

    @Override
    public void bindData(DownloadInfo item) {
        itemHolder.setEditMode(editMode);
        itemHolder.bindData(item);

        setSelected(R.id.item_container, editMode);
    }

    @Override
    protected void bindClicks(ManagerAdapter adapter, int layoutPos) {
        itemHolder.bindClicks(adapter, layoutPos);

        // The cast throws ClassCastException unless the adapter is a DownloadAdapter.
        int count = ((DownloadAdapter) adapter).countForType(0);
        setText2(R.id.item_group, getContext().getResources().getString(R.string.text_downloading, count));
    }
}
