package com.briteria.wink.request;

/**
 * How many requests run at once, and how many more threads serve silent downloads.
 */
public class RuntimePolicy {

    private final int maxRunningCount;
    private final int extraThreadCount;

    public RuntimePolicy(int maxRunningCount, int extraThreadCount) {
        this.maxRunningCount = maxRunningCount;
        this.extraThreadCount = extraThreadCount;
    }

    public int getMaxRunningCount() {
        return maxRunningCount;
    }

    public int getExtraThreadCount() {
        return extraThreadCount;
    }
}
