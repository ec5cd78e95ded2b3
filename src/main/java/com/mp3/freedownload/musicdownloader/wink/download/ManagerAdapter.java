package com.mp3.freedownload.musicdownloader.wink.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base adapter for {@link FileViewHolder} items that handles clicks and long clicks.
 */

public abstract class ManagerAdapter extends RecyclerView.Adapter<FileViewHolder> implements View.OnClickListener, View.OnLongClickListener {

}
