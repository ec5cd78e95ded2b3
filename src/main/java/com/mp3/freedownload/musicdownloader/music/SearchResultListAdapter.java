/*
 * RecyclerView adapter for search results. It keeps its own copy of the track list and binds each
 * row's title, a timestamp-and-author line, a cover image and a highlight for the song now
 * playing. Row taps record the tapped position and forward the track to the listener, and the
 * download icon forwards the track separately. SearchResultFragment reads the recorded position
 * back to refresh that single row when playback changes.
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

import com.bumptech.glide.Glide;
import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.play.PlaylistManager;
import com.mp3.freedownload.musicdownloader.play.Song;
import com.briteria.framework.util.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListAdapter extends RecyclerView.Adapter<SearchResultListAdapter.ViewHolder>{
	
	/**
	 * The fragment implements this: a row tap starts playback and the download icon opens the
	 * download screen.
	 */
	public interface IOnItemClickListener {
		void onItemClick(TrackBean track);
		
		void onItemDownloadClick(View view, TrackBean track);
	}
	
	private Context context;
	
	private List<TrackBean> tracks;
	
	private IOnItemClickListener itemClickListener;
	
	/**
	 * Position of the last tapped row; it stays -1 until a row is tapped.
	 */
	private int selectedPosition = -1;
	
	SearchResultListAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Copies the given items into a list the adapter owns, so later changes to the caller's list
	 * do not alter the rows. The list is created on first use.
	 */
	public void setTracks(List<TrackBean> tracks) {
		if (this.tracks == null) {
			this.tracks = new ArrayList<>();
		}
		this.tracks.clear();
		this.tracks.addAll(tracks);
		notifyDataSetChanged();
	}
	
	/**
	 * Does nothing before the first setTracks, because the list does not exist yet.
	 */
	void clearTracks() {
		if (tracks != null) {
			tracks.clear();
			notifyDataSetChanged();
		}
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View rowView = LayoutInflater.from(context).inflate(R.layout.item_result_list_layout, parent, false);
		return new ViewHolder(rowView);
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
		// An empty or missing list leaves the row unbound, which covers a bind that arrives after
		// clearTracks.
		if (tracks == null || tracks.size() == 0) {
			return;
		}
		final TrackBean track = tracks.get(position);
		if (track == null) {
			return;
		}
		holder.rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the position captured at bind time; the fragment passes it to
				// notifyItemChanged when the current song changes.
				selectedPosition = position;
				if (itemClickListener != null) {
					itemClickListener.onItemClick(track);
				}
			}
		});
		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemDownloadClick(holder.downloadButton, track);
				}
			}
		});
		
		holder.titleText.setText(track.getTitle());
		// The line is joined from its parts. Timestamp "T" and author "A" give "T  |  A";
		// timestamp alone gives "T  |  "; author alone gives "A"; neither gives an empty line.
		StringBuilder countInfo = new StringBuilder();
		if (!TextUtils.isEmpty(track.getTimestamp())) {
			countInfo.append(track.getTimestamp());
			countInfo.append("  |  ");

		}
		if (track.getAuthor() != null && !TextUtils.isEmpty(track.getAuthor())) {
			countInfo.append(track.getAuthor());
		}
		
		holder.authorText.setText(countInfo.toString());
		if (!TextUtils.isEmpty(track.getImage())) {
			// The image is requested at 40dp converted to pixels, and the placeholder colour shows
			// while it loads.
			Glide.with(context).load(track.getImage())
					.placeholder(R.color.default_image_color).override(DeviceManager.dpToPx(context, 40)).into(holder.coverImage);
		} else {
			holder.coverImage.setImageResource(R.drawable.album_default);
		}
		
		// Same constructor arguments as the fragment's onItemClick, so isCurrentSong judges a row
		// and a tap alike.
		Song song = new Song(track.getId(), track.getTitle(), -1, -1, track.getDuration(), track.getFinalUrl(), "", -1, track.getAuthor());
		
		if (PlaylistManager.getInstance().isCurrentSong(song)) {			
			holder.titleText.setTextColor(context.getResources().getColor(R.color.colorAccent));
			holder.authorText.setTextColor(context.getResources().getColor(R.color.colorAccent));
		} else {
			holder.titleText.setTextColor(context.getResources().getColor(R.color.text_black_1b));
			holder.authorText.setTextColor(context.getResources().getColor(R.color.text_gray_97));
		}
	}

	@Override
	public int getItemCount() {
		// Zero before the first setTracks.
		return tracks == null ? 0 : tracks.size();
	}
	
	int getSelectedPosition() {
		return selectedPosition;
	}
	

	void setOnItemClickListener(IOnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		View rowView;
		ImageView coverImage;
		TextView titleText;
		TextView authorText;
		ImageView downloadButton;

		ViewHolder(View itemView) {
			super(itemView);
			rowView = itemView;
			coverImage = (ImageView)itemView.findViewById(R.id.img_cover);
			titleText = (TextView)itemView.findViewById(R.id.result_item_title);
			authorText = (TextView)itemView.findViewById(R.id.result_item_author);
			downloadButton = (ImageView)itemView.findViewById(R.id.btn_download);
		}
		

	}
}
