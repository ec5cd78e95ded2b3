/*
 * RecyclerView adapter for the device song list, which LocalMusicFragment fills through setSongs.
 * Each row shows a title and artist, and shows the playing icon only for the song PlaylistManager
 * reports as current. A row tap goes to the SongClicked listener unless that song is already
 * current. indexOfSong, getPlayingIndex and removeSong let the fragment find, scroll to and drop
 * rows by Song equality, as List.indexOf and remove decide it.
 */
package com.mp3.freedownload.musicdownloader.play;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;

import java.util.ArrayList;

public class LocalMusicAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of Song objects; every read casts its element to Song.
     */
    private ArrayList songs = new ArrayList<>();

    private SongClicked songClickedListener;

    public interface SongClicked {

        void onSongClicked(Song song);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createLocalViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast holds because createLocalViewHolder is the only place rows are created.
        bindViewHolder((ViewHolder) holder, position);
    }

    LocalMusicAdapter(SongClicked songClickedListener) {
        this.songClickedListener = songClickedListener;
    }

    @NonNull
    public ViewHolder createLocalViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_music, parent, false));
    }

    public void bindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final Song song = (Song) songs.get(position);
        holder.bind(song);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the current song does nothing, so the listener, and with it the playlist
                // replacement, runs only for a different song.
                if(PlaylistManager.getInstance().isCurrentSong(song)){
                    return;
                }
                songClickedListener.onSongClicked(song);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Adopts the caller's list as the backing list instead of copying it, so later removeSong
     * calls change the caller's list as well.
     */
    void setSongs(ArrayList list) {
        songs.clear();
        songs = list;
        notifyDataSetChanged();
    }

    public int indexOfSong(Song song) {
        if (song == null || songs == null || songs.size() == 0) return -1;
        return songs.indexOf(song);
    }

    /**
     * Returns -1 when the list is empty or nothing is playing, and also when the current song is
     * not in this list, as with a track from another source.
     */
    int getPlayingIndex() {
        if (songs == null || songs.size() == 0) return -1;
        if (PlaylistManager.getInstance().getCurrentSong() == null) return -1;
        return songs.indexOf(PlaylistManager.getInstance().getCurrentSong());
    }

    /**
     * The index is taken before removal so the caller can notify exactly that row; -1 means the
     * song was absent and nothing changed.
     */
    public int removeSong(Song song) {
        int index = indexOfSong(song);
        songs.remove(song);
        return index;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView artistView;
        ImageView playingIcon;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.local_song_title);
            artistView = itemView.findViewById(R.id.local_artist_name);
            playingIcon = itemView.findViewById(R.id.iv_current_playing);
        }

        /**
         * The playing icon is worked out again on every bind, which is why a change of current
         * song needs only notifyDataSetChanged.
         */
        void bind(Song song) {
            titleView.setText(song.title);
            artistView.setText(song.artistName);
            playingIcon.setVisibility(PlaylistManager.getInstance().isCurrentSong(song) ?
                    View.VISIBLE : View.GONE);
        }
    }


}
