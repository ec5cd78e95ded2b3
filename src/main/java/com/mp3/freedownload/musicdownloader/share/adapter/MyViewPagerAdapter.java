/*
 * Pages a list of share targets into grids of pageSize entries and launches the chosen app's share
 * activity. instantiateItem slices the shared list for its page, wraps the slice in a
 * MyGridViewAdapter, and hooks clicks to close the share dialog. For the app share type, shareApp
 * then builds a store-link text, which share sends through a chooser as an explicit ACTION_SEND
 * intent. The page count comes from the constructor, not from the list size.
 */
package com.mp3.freedownload.musicdownloader.share.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.share.ShareInfo;
import com.mp3.freedownload.musicdownloader.share.ShareType;
import com.mp3.freedownload.musicdownloader.share.ShareUI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {

    /**
     * There are eight entries per page (four by two). instantiateItem slices by this size
     * regardless of the pageCount passed in.
     */
    private int pageSize = 4 * 2;
    private Context context;
    private List<ShareInfo> shareInfos;
    private int pageCount = 0;

    public MyViewPagerAdapter(Context context, List<ShareInfo> list, int pageCount) {
        this.context = context;
        this.shareInfos = list;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        // A zero or negative pageCount still yields one page. Page 0 then shows the first pageSize
        // entries, or none if the list is empty.
        return pageCount <= 0 ? 1 : pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gridView = (GridView) View.inflate(context, R.layout.include_share_grid_view, null);
        // For example, page 2 covers indices 16 to 23. A last page with fewer entries just gets a
        // shorter slice.
        int startIndex = pageSize * position;
        int endIndex = startIndex + pageSize;
        final List<ShareInfo> list = new ArrayList<>();
        for (int i = startIndex; i < shareInfos.size(); i++) {
            if (i >= endIndex)
                break;
            list.add(shareInfos.get(i));
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ShareUI.dismiss();
                // The click position is relative to this page's slice, so it indexes list rather
                // than shareInfos.
                final ShareInfo si = list.get(position);
                if (si.shareType.equals(ShareType.app)) {
                    shareApp(si);
                }
            }
        });
        gridView.setAdapter(new MyGridViewAdapter(context, list));
        container.addView(gridView);
        return gridView;
    }

    private void shareApp(final ShareInfo si) {
        String appName = context.getResources().getString(R.string.app_name);
        // The shared text is the app name, a newline, then the Play Store URL for this package.
        String shareText = appName + "\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        // This overwrites the title on the ShareInfo itself, so it becomes both the intent subject
        // and the chooser title.
        si.title = appName;
        share(si, shareText);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            container.removeView((GridView) object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void share(ShareInfo si, String shareText) {
        String pkgName = si.resolveInfo.activityInfo.packageName;
        // 设置分享内容的类型
        Intent mShareIntent = new Intent(Intent.ACTION_SEND);

        ShareType st = si.shareType;
        if (st.equals(ShareType.app) || st.equals(ShareType.url)) {
            mShareIntent.setType("text/plain");
        } else {
            mShareIntent.setType("video/*");
        }

        // The component targets the exact activity from resolveInfo, so the chooser is handed a
        // single explicit target.
        ComponentName cmp = new ComponentName(pkgName, si.resolveInfo.activityInfo.name);
        mShareIntent.setComponent(cmp);
        mShareIntent.putExtra(Intent.EXTRA_SUBJECT, si.title);
        if (st.equals(ShareType.app) || st.equals(ShareType.url)) {
            mShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        } else {
            // For non-text types, shareText is treated as a local file path and sent as a file URI
            // stream.
            Uri uri = Uri.fromFile(new File(shareText));
            mShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        // NEW_TASK lets startActivity work even when context is not an Activity.
        mShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(Intent.createChooser(mShareIntent, si.title));
    }

    private static String currentTimeText() {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ").format(new Date(System.currentTimeMillis()));
    }

}
