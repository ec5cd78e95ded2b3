/*
 * Binds a list of ShareInfo entries to grid cells, each showing the icon and label of the app in
 * the entry's resolveInfo. Cells are inflated from share_item_new once and reused through a
 * ViewHolder stored as the view's tag. getView reloads the icon and label from the PackageManager
 * on every bind.
 */
package com.mp3.freedownload.musicdownloader.share.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.share.ShareInfo;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * This list is held by reference. setShareInfos swaps it without calling notifyDataSetChanged,
     * so callers must make that call for the grid to redraw.
     */
    private List<ShareInfo> shareInfos;

    @Override
    public Object getItem(int i) {

        return getShareInfo(i);
    }

    public MyGridViewAdapter(Context context, List<ShareInfo> listShareInfo) {
        this.context = context;
        this.shareInfos = listShareInfo;
    }

    @Override
    public int getCount() {
        return shareInfos.size();
    }

    public void setShareInfos(List<ShareInfo> lists) {
        this.shareInfos = lists;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    public ShareInfo getShareInfo(int position) {
        return shareInfos.get(position);
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.share_item_new, null);
            holder = new ViewHolder(convertView);
        } else {
            // A recycled cell carries the holder set in the ViewHolder constructor, so this cast
            // relies on every convertView coming from this adapter's inflate path.
            holder = (ViewHolder) convertView.getTag();
        }

        PackageManager packageManager = context.getPackageManager();
        ResolveInfo app = shareInfos.get(position).resolveInfo;
        holder.iconView.setImageDrawable(app.loadIcon(packageManager));
        holder.titleView.setText(app.loadLabel(packageManager).toString());

        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        ImageView iconView;

        public ViewHolder(View rootView) {
            this.titleView = (TextView) rootView.findViewById(R.id.item_title);
            this.iconView = (ImageView) rootView.findViewById(R.id.item_icon);
            // Tagging the root here is what lets getView find the holder again when the view is
            // recycled.
            rootView.setTag(this);
        }

    }

}
