package com.mp3.freedownload.musicdownloader.wink.download;

import android.content.Context;
import android.view.View;

import com.briteria.wink.request.DownloadInfo;

public class DownloadGroupHolder extends FileViewHolder {

    public DownloadGroupHolder(Context context, View itemView, DownloadAdapter adapter) {
        super(context, itemView);
    }

    public DownloadGroupHolder(Context context, View itemView) {
        super(context, itemView);
    }

    /**
     * Binds nothing; the row shows only its inflated layout.
     */
    @Override
    public void bindData(DownloadInfo item) {
    }
}
