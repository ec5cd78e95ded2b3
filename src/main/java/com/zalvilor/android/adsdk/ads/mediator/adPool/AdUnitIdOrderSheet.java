/*
 * Keeps a placement's unit-id entries in priority order and hands out cursors over them.
 * originSheet holds the sorted entries; userSheet is the copy that SheetQueryer and size read.
 * update rebuilds both from a HawkAdIdBean, and remove deletes one entry and replaces userSheet
 * with a fresh copy.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import com.zalvilor.android.adsdk.ads.mediator.bean.HawkAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class AdUnitIdOrderSheet {
    private LinkedList<OtherAdIdBean> originSheet;
    private LinkedList<OtherAdIdBean> userSheet;

    public AdUnitIdOrderSheet() {
        originSheet = new LinkedList<OtherAdIdBean>();
        userSheet = new LinkedList<>();
    }

    /**
     * Adds entries to originSheet only; userSheet is rebuilt from it by the next remove.
     */
    public void configSheet(List<OtherAdIdBean> beans) {
        for (OtherAdIdBean item : beans) {
            appendOtherAdIdBeanToSheet(item);
        }

    }

    /**
     * Both lists are cleared in place, so a queryer created before this call sees the new
     * contents.
     */
    public void update(HawkAdIdBean beans) {
        originSheet.clear();
        userSheet.clear();
        configSheet(beans);
    }

    private void configSheet(HawkAdIdBean bean) {
        Collection<OtherAdIdBean> others = bean.getOtherAdIdBeens().values();
        for (OtherAdIdBean item : others) {
            appendOtherAdIdBeanToSheet(item);
        }
        userSheet.addAll(originSheet);
    }

    private void appendOtherAdIdBeanToSheet(OtherAdIdBean otherUnitidBean) {
        if (otherUnitidBean == null) return;
        int location = getLocation(otherUnitidBean);
        originSheet.add(location, otherUnitidBean);
    }

    /**
     * Inserts ahead of the first entry the new one compares greater than or equal to, keeping the
     * list in descending compareTo order with a new entry placed ahead of equal ones. Example:
     * with values 3 then 1 present, 2 lands at index 1, giving 3, 2, 1.
     */
    private int getLocation(OtherAdIdBean otherUnitidBean) {
        if (originSheet.size() == 0) {
            return 0;
        }
        for (int i = 0; i < originSheet.size(); i++) {
            int value = otherUnitidBean.compareTo(originSheet.get(i));
            if (value >= 0) {
                return i;
            }
        }
        return originSheet.size();
    }

    public boolean remove(OtherAdIdBean item) {
        L.i("供给池" + item.getPlacementId() + "移除平台" + item.getPlatformType() + " 的广告位:" + item.getUnitId());
        // Matches by equals first and falls back to a matching unit id; a new userSheet list is
        // assigned rather than cleared, so a queryer already in use keeps walking the old
        // snapshot.
        if (originSheet.remove(item)) {
            userSheet = new LinkedList<>();
            userSheet.addAll(originSheet);
            return true;
        } else {
            for (OtherAdIdBean i : originSheet) {
                if (i.getUnitId().equals(item.getUnitId())) {
                    // Returning straight after removing inside the for-each avoids a
                    // ConcurrentModificationException from continuing the loop.
                    originSheet.remove(i);
                    userSheet = new LinkedList<>();
                    userSheet.addAll(originSheet);
                    return true;
                }
            }
        }
        return false;
    }

    public SheetQueryer sheetQueryer() {
        return new SheetQueryer(userSheet);
    }

    public int size() {
        return userSheet.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AdUnitIdOrderSheet{");
        sb.append(userSheet.toString());
        sb.append("}");
        return sb.toString();
    }

    /**
     * Forward cursor over a userSheet list; it reads by index and holds no copy of the list.
     */
    public static class SheetQueryer {

        private LinkedList<OtherAdIdBean> mUserSheet;
        private int point;

        public SheetQueryer(LinkedList<OtherAdIdBean> userSheet) {
            mUserSheet = userSheet;
        }

        public boolean hasNext() {
            return point < mUserSheet.size();
        }

        /**
         * Past the end it returns null but still advances point, so callers must skip null
         * results.
         */
        public OtherAdIdBean next() {
            OtherAdIdBean bean = null;
            if (point >= 0 && point < mUserSheet.size()) {
                bean = mUserSheet.get(point);
            }
            point += 1;
            return bean;
        }


        @Override
        public String toString() {
            return mUserSheet.toString();
        }
    }

}
