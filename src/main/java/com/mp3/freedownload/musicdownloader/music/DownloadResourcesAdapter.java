/*
 * Lists media resources in a RecyclerView with a check mark on a single selected row, which starts
 * at position 0. setResources copies the given list into an adapter-owned list and redraws every
 * row. Tapping a different row makes it the selection, rebinds the previously selected row so its
 * check mark is hidden, shows the new row's check directly and reports the resource to the
 * listener.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.wink.MediaResource;

import java.util.ArrayList;
import java.util.List;

public class DownloadResourcesAdapter extends RecyclerView.Adapter<DownloadResourcesAdapter.ViewHolder> {

    private Context context;
    private List<MediaResource> resources;
    private String defaultTitle;

    private int selectedPosition = 0;
    /**
     * Holds the row to rebind on the next selection change; it is updated to the new selection at
     * the end of each click.
     */
    private int previousPosition = selectedPosition;

    public interface IOnResourceSelectedListener{
        void onResourceSelected(MediaResource resource);
    }

    DownloadResourcesAdapter(Context context,String defaultTitle) {
        this.context = context;
        this.defaultTitle = defaultTitle;
    }

    /**
     * The items are copied into this adapter's own list, so later changes to the caller's list
     * don't show; a null argument throws in addAll.
     */
    public void setResources(List<MediaResource> resources) {
        if(this.resources == null){
            this.resources = new ArrayList<>();
        }
        this.resources.clear();
        this.resources.addAll(resources);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_download_resource_layout, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder,@SuppressLint("RecyclerView") final int position) {
        // Nothing is bound while the list is empty, and a null entry leaves the row as it was.
        if (resources == null || resources.size() == 0) {
            return;
        }
        final MediaResource resource = resources.get(position);
        if (resource == null) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected row does nothing, and the listener is not called.
                if (selectedPosition == position) {
                    return;
                }
                selectedPosition = position;
                // refresh the previously selected item so its check mark is hidden
                notifyItemChanged(previousPosition);
                holder.checkView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onResourceSelected(resource);
                }
                previousPosition = selectedPosition;
            }
        });

        // A null or empty resource name shows the default title from the constructor.
        holder.titleView.setText(TextUtils.isEmpty(resource.name)?defaultTitle : resource.name);
        // Visibility is set both ways because holders are recycled; INVISIBLE keeps the icon's
        // space so titles stay aligned.
        holder.checkView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // Reports 0 rows until setResources has been called.
        return resources == null ? 0 : resources.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView checkView;
        TextView titleView;
        View itemView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.item_resource_title);
            checkView = (ImageView) itemView.findViewById(R.id.item_resource_check);
        }
    }

    private IOnResourceSelectedListener listener;
    /**
     * Can be set at any time; while it is null, selections are still shown but not reported.
     */
    void setOnResourceSelectedListener(IOnResourceSelectedListener listener){
        this.listener = listener;
    }

}
