package com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.abs;

/**
 * One tab title. Implementations are Views.
 */
public interface IPagerTitleView {

    void onSelected();

    void onDeselected();

    /** The title's page is coming in; 0 = not at all, 1 = fully. */
    void onEnter(float enterPercent);

    /** The title's page is going out; 0 = not at all, 1 = fully. */
    void onLeave(float leavePercent);
}
