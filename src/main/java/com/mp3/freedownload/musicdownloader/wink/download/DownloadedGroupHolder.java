/*
 * Header-plus-row holder that wraps a DownloadedItemHolder over the same item view. Row fields and
 * clicks are delegated to the inner holder, while this holder sets the group title and the
 * select-all icon. The title shows the count of TYPE_ITEM entries from DownloadedAdapter, and the
 * icon follows the adapter's allSelected flag. bindData reads the adapter given to the
 * three-argument constructor, and bindClicks casts its argument to DownloadedAdapter.
 */
package com.mp3.freedownload.musicdownloader.wink.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.briteria.wink.request.DownloadInfo;

public class DownloadedGroupHolder extends FileViewHolder {
    DownloadedAdapter adapter;
    DownloadedItemHolder itemHolder;

    public DownloadedGroupHolder(Context context, View itemView) {
        super(context, itemView);
        itemHolder = new DownloadedItemHolder(context, itemView);
    }

    public DownloadedGroupHolder(Context context, View itemView, DownloadedAdapter adapter) {
        super(context, itemView);
        itemHolder = new DownloadedItemHolder(context, itemView);
        this.adapter = adapter;
    }

    private boolean editMode = false;

    @Override
    protected void setEditMode(boolean editMode) {
        this.editMode = editMode;

    }

    @Override
    public void setText2(int viewId, CharSequence content) {
        // Only item_group is set on this holder; every other id goes to the inner row holder.
        if(viewId == R.id.item_group) {
                TextView textView = (TextView) itemView.findViewById(viewId);
                textView.setText(content);
        }else{
            itemHolder.setText2(viewId, content);
        }

    }

    @Override
    public void bindData(DownloadInfo downloadInfo) {
        // Edit mode is passed to the inner holder before binding so that its checkbox visibility
        // matches; the select-all icon is shown only in edit mode.
        itemHolder.setEditMode(editMode);
        itemHolder.bindData(downloadInfo);
        if (editMode) {
            setVisibility(R.id.item_delete_all, View.VISIBLE);
        } else {
            setVisibility(R.id.item_delete_all, View.GONE);
        }
        ImageView iconView = (ImageView) itemView.findViewById(R.id.item_delete_all);
        iconView.setImageResource(adapter.isAllSelected() ? R.drawable.ic_downloaded_file_selected : R.drawable.ic_downloaded_file_unselected);
    }

    @Override
    protected void bindClicks(ManagerAdapter adapter, int position) {
        itemHolder.bindClicks(adapter, position);
        DownloadedAdapter downloadedAdapter = (DownloadedAdapter) adapter;
        int count = downloadedAdapter.getTypeCount(DownloadedAdapter.TYPE_ITEM);
        setText2(R.id.item_group, getContext().getResources().getString(R.string.text_downloaded, count));
        setOnClickListener(R.id.item_delete_all, adapter);
    }
}
