package com.zalvilor.android.adsdk.ads.mediator.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Picks a platform by weight.
 */
public class AlgUtil {
    private static final Random sRandom = new Random();

    public abstract static class AlgEntity {
        public abstract int getWeight();
    }

    /**
     * A weighted random pick among the entries whose id is not ignoredId; null when none is left.
     * Entries of weight 0 or less are picked only when no entry has a weight.
     */
    public static PlatFormAlgEntity priority(List<PlatFormAlgEntity> platForms, Integer ignoredId) {
        if (platForms == null) {
            return null;
        }
        List<PlatFormAlgEntity> candidates = new ArrayList<>();
        int sum = 0;
        for (PlatFormAlgEntity entity : platForms) {
            if (entity != null && (ignoredId == null || entity.getId() != ignoredId)) {
                candidates.add(entity);
                sum += Math.max(entity.getWeight(), 0);
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        if (sum <= 0) {
            return candidates.get(0);
        }
        int point = sRandom.nextInt(sum);
        for (PlatFormAlgEntity entity : candidates) {
            point -= Math.max(entity.getWeight(), 0);
            if (point < 0) {
                return entity;
            }
        }
        return candidates.get(candidates.size() - 1);
    }
}
