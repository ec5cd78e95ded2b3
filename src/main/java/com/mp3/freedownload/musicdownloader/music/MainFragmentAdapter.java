/*
 * Supplies the home pager's two pages and their titles: the suggestion page at index 0 and the
 * personal page at index 1. The page count comes from the title array, so adding a page needs both
 * a title and a getItem case.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;

public class MainFragmentAdapter extends FragmentPagerAdapter {
    private final int[] pageTitleIds = {
            R.string.for_you,
            R.string.personal
    };

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the page's fragment is not already in the
        // manager, so each page is normally created once. Positions outside 0..1 return null, but
        // the pager never asks for them since getCount is 2.
        switch (position) {
            case 0:
                return new SuggestionFragment();
            case 1:
                return new MeFragment();
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pageTitleIds.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up in application resources on every call; a position outside the
        // array throws.
        return GlobalContext.getInstance().getContext().getResources().getString(pageTitleIds[position]);
    }
}
