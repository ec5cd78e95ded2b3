/*
 * Binds playlist songs to rows that show the title, a highlight and indicator for the current
 * song, and a delete button. Row taps and delete taps are reported back to the host through
 * IOnHandleListener. Which song is current is read from PlaylistManager on every bind, so a full
 * notifyDataSetChanged is how the highlight moves.
 */
package com.mp3.freedownload.musicdownloader.play;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter
{

    private Context context;
    /**
     * setSongs replaces this list wholesale. After that it is the caller's own list object, so
     * changes made to that list elsewhere show up after notifyDataSetChanged.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private IOnHandleListener listener;

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleView;
        private ImageView deleteButton;
        private ImageView currentIndicator;

        ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.result_item_title);
            deleteButton = (ImageView) itemView.findViewById(R.id.btn_delete);
            currentIndicator = (ImageView) itemView.findViewById(R.id.iv_current);
        }

        void bind(Song song)
        {
            titleView.setText(song.title);
            // Both the colour and the indicator come from isCurrentSong, which compares with
            // Song.equals. An equal copy of the current song is therefore highlighted too.
            titleView.setTextColor(PlaylistAdapter.this.context.getResources().getColor(
                    PlaylistManager.getInstance().isCurrentSong(song) ? R.color.colorAccent : R.color.text_black_1b));
            currentIndicator.setVisibility(PlaylistManager.getInstance().isCurrentSong(song) ? View.VISIBLE : View.GONE);
        }
    }

    public interface IOnHandleListener
    {
        void onPlaylistChanged();

        void onSongSelected(Song song);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return createPlaylistViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        bindPlaylistViewHolder((ViewHolder) holder, position);
    }

    PlaylistAdapter(Context context)
    {
        this.context = context;
    }

    @NonNull
    public ViewHolder createPlaylistViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_layout,
                parent,
                false));
    }

    public void bindPlaylistViewHolder(@NonNull ViewHolder holder, int position)
    {
        // The song is captured per bind, and both listeners are set again on every bind, so a
        // recycled holder always acts on the row it now shows.
        final Song song = songs.get(position);
        holder.bind(song);

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the row that is already current does nothing.
                if (!PlaylistManager.getInstance().isCurrentSong(song))
                {
                    // 刷新选中和未选中视图显示
                    notifyDataSetChanged();

                    if (listener != null)
                    {
                        listener.onSongSelected(song);
                    }
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The song is removed from PlaylistManager's list, which is normally the list this
                // adapter holds. The current song is not changed, even when the removed song was
                // the current one.
                PlaylistManager.getInstance().removeSong(song);

                // 刷新
                notifyDataSetChanged();

                if (listener != null)
                {
                    listener.onPlaylistChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return songs.size();
    }

    void setSongs(ArrayList<Song> songs)
    {
        // The list held so far is emptied, and then the given list is adopted by reference rather
        // than copied.
        this.songs.clear();
        this.songs = songs;
        notifyDataSetChanged();
    }

    /**
     * 返回当前歌曲的下标位置
     */
    int getCurrentIndex()
    {
        // Returns -1 when the list is empty or there is no current song. indexOf also gives -1
        // when the current song is not in the list, unlike PlaylistManager.getCurrentIndex, which
        // returns 0 in that case.
        if ((songs != null) && (songs.size() != 0) && (PlaylistManager.getInstance().getCurrentSong() != null))
        {
            return songs.indexOf(PlaylistManager.getInstance().getCurrentSong());
        }

        return -1;
    }

    void setOnHandleListener(IOnHandleListener listener)
    {
        this.listener = listener;
    }
}
