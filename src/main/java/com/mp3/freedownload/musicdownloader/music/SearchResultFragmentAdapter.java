/*
 * Pager adapter that creates one SearchResultFragment for each position from 0 to
 * SearchPlatformManager.PLATFORM_COUNT - 1. Each position is the platform index passed to
 * newInstance. Because getItemPosition returns POSITION_NONE, the pager destroys and rebuilds
 * every page on notifyDataSetChanged rather than keeping existing fragments.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.mp3.freedownload.musicdownloader.platform.SearchPlatformManager;

public class SearchResultFragmentAdapter extends FragmentStatePagerAdapter {

    public SearchResultFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // Position and platform index are the same number; onCreate of the page resolves it to a
        // platform.
        return SearchResultFragment.newInstance(i);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
    
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return SearchPlatformManager.PLATFORM_COUNT;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

}
