/*
 * Holds the timing and speed figures of one download. WinkRequest fills them from its WinkStat
 * when a download starts, stops or completes. The fields are public and also have getters and
 * setters, and toString prints them with sizes formatted by Utils.formatSize.
 */
package com.briteria.wink.request;

import com.briteria.wink.util.Utils;

/**
 * As WinkRequest fills them, startTime and endTime are wall-clock milliseconds,
 * connectNetworkUsedTime and usedTime are whole seconds, and the speeds are bytes per second.
 */
public class Tracer {

    //创建的时间
    public long createTime;
    //开始的时间
    public long startTime;
    //结束的时间
    public long endTime;
    //请求的时间
    public int connectNetworkUsedTime;
    //整个使用的时间
    public int usedTime;
    //最大速度
    public long maxSpeed;
    //平均速度
    public long avgSpeed;
    //尝试次数
    public int tryTimes;
    //当前的速度
    public long currentSpeed;

    public long getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(long avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getConnectNetworkUsedTime() {
        return connectNetworkUsedTime;
    }

    public void setConnectNetworkUsedTime(int connectNetworkUsedTime) {
        this.connectNetworkUsedTime = connectNetworkUsedTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(long maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }

    public int getTryTimes() {
        return tryTimes;
    }

    /**
     * WinkRequest.markStarted raises tryTimes through the field directly, once per start, rather
     * than through this setter.
     */
    public void setTryTimes(int tryTimes) {
        this.tryTimes = tryTimes;
    }

    public long getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(long currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    @Override
    public String toString() {
        // createTime and currentSpeed are not included in this text.
        return "Tracer{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", connectNetworkUsedTime=" + connectNetworkUsedTime +
                ", usedTime=" + usedTime +
                ", maxSpeed=" + Utils.formatSize(maxSpeed) +
                ", avgSpeed=" + Utils.formatSize(avgSpeed) +
                ", tryTimes=" + tryTimes +
                '}';
    }
}
