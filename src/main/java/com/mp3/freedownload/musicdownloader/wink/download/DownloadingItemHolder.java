/*
 * Fills one in-progress download row from a DownloadInfo whose resource is a MediaResource:
 * duration, sizes, title, progress bars, state text, thumbnail and edit-mode states. bindState
 * maps the numeric download state to a label and a progress drawable. bindClicks routes the row
 * and delete clicks to the adapter, which must implement View.OnClickListener. The item is stored
 * as a tag on both clickable views so the shared listener can read it back.
 */
package com.mp3.freedownload.musicdownloader.wink.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.wink.MediaResource;
import com.briteria.framework.log.NLog;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.util.Utils;

public class DownloadingItemHolder extends FileViewHolder {
    private boolean editMode = false;

    DownloadingItemHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void setEditMode(boolean enabled) {
        this.editMode = enabled;
    }

    /**
     * States 0 and 1 show the pending label. State 2 shows the tracer's current speed as a
     * formatted size per second. States 3 and 4 show the paused label in blue with the light
     * progress drawable. Any other value leaves the label and drawable unchanged.
     */
    private void bindState(DownloadInfo item) {
        switch (item.getDownloadState()) {
            case 0:
            case 1:
                setTextWithColor(R.id.item_speed, getContext().getString(R.string.download_pending),
                        R.color.text_black_32_CC);
                setProgressDrawable(R.drawable.progress_horizontal);
                break;
            case 2:
                setTextWithColor(R.id.item_speed, Utils.formatSize(item.getTracer().currentSpeed) + "/s",
                        R.color.text_black_32_CC);
                setProgressDrawable(R.drawable.progress_horizontal);
                break;
            case 3:
            case 4:
                setTextWithColor(R.id.item_speed, getContext().getString(R.string.download_paused),
                        R.color.text_color_blue_download);
                setProgressDrawable(R.drawable.progress_horizontal_light);
                break;
            default:
                break;
        }
    }

    @Override
    public void bindData(DownloadInfo item) {
        MediaResource intent = (MediaResource) item.getResource();
        // Without a MediaResource the method returns before touching any view.
        if (intent == null) {
            return;
        }

        setText2(R.id.item_duration, intent.getDuration());
        NLog.debug("DOWNLOADING", "DownloadedSizeInBytes : %d  , TotalSizeInBytes : %d ", item.getDownloadedSizeInBytes(), item.getTotalSizeInBytes());
        // Shows two formatted sizes joined by a slash, downloaded over total.
        setText2(R.id.item_downloaded, Utils.formatSize(item.getDownloadedSizeInBytes()) + "/" + Utils.formatSize(item.getTotalSizeInBytes()));
        setText2(R.id.item_title, item.getTitle());

        // setProgress in FileViewHolder draws two of the bars ahead of the raw value.
        setProgress(item.getDownloadProgress());

        setTag(R.id.item_downloading_delete, item);
        setTag(R.id.item_downloading_container, item);

        bindState(item);
        // An empty thumbnail URL falls back to the default album image instead of a Glide load.
        if (!TextUtils.isEmpty(intent.getOwner().thumbnailUrl)) {
            loadThumbnail(intent.getOwner().thumbnailUrl);
        } else {
            setImageRes(R.id.item_icon, R.drawable.album_default);
        }

        // The selected state of the edit indicator follows edit mode.
        setSelected(R.id.item_downloading_enabled, editMode);
        // These views are disabled while in edit mode.
        setEnabled(R.id.item_downloading_container, !editMode);
        setEnabled(R.id.item_downloading_delete, !editMode);

    }

    @Override
    protected void bindClicks(ManagerAdapter adapter, int layoutPos) {
        super.bindClicks(adapter, layoutPos);
        // The cast throws ClassCastException if the adapter does not implement
        // View.OnClickListener.
        setOnClickListener(R.id.item_downloading_container, (View.OnClickListener) adapter);
        setOnClickListener(R.id.item_downloading_delete, (View.OnClickListener) adapter);
    }
}
