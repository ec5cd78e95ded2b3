/*
 * Plain mutable holder of one native ad's fields; getters return the stored objects themselves, so
 * a list obtained from one is the very list this object holds.
 */
package com.zalvilor.android.adsdk.ads.entity;

import java.util.List;

/**
 * A server native ad: its texts, images, click target and tracking addresses.
 */
public class NativeData {
    private String title;
    private String text;
    private String cta;
    private String clickTarget;
    /**
     * Only a getter exists in this class, so through these methods rating stays at its default
     * 0.0.
     */
    private double rating;
    /**
     * The three report lists hold the tracking addresses for click, load and exposure; each is
     * null until its setter runs.
     */
    private List<String> clickReport;
    private List<String> loadReport;
    private List<String> exposeReport;
    /**
     * icon and screenshots are lists of Image, each carrying its own url and size, and are null
     * until set.
     */
    private List<Image> icon;
    private List<Image> screenshots;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCta() {
        return cta;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public String getClickTarget() {
        return clickTarget;
    }

    public void setClickTarget(String clickTarget) {
        this.clickTarget = clickTarget;
    }

    public double getRating() {
        return rating;
    }

    public List<String> getClickReport() {
        return clickReport;
    }

    public void setClickReport(List<String> clickReport) {
        this.clickReport = clickReport;
    }

    public List<String> getLoadReport() {
        return loadReport;
    }

    public void setLoadReport(List<String> loadReport) {
        this.loadReport = loadReport;
    }

    public List<String> getExposeReport() {
        return exposeReport;
    }

    public void setExposeReport(List<String> exposeReport) {
        this.exposeReport = exposeReport;
    }

    public List<Image> getIcon() {
        return icon;
    }

    public void setIcon(List<Image> icon) {
        this.icon = icon;
    }

    public List<Image> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(List<Image> screenshots) {
        this.screenshots = screenshots;
    }
}
