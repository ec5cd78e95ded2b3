/*
 * Gson model of a track-search response, nested as results, then trackmatches, then a list of
 * tracks. Each track has artist, listener count, ids, page url and a list of sized images.
 * Numeric-looking fields such as listeners are kept as strings.
 */
package com.mp3.freedownload.musicdownloader.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LFTrack extends BaseBean {

    public ResultsBean results;

    public static class ResultsBean extends BaseBean {

        public TrackmatchesBean trackmatches;

        public static class TrackmatchesBean extends BaseBean {
            public List<TrackBean> track;

            public static class TrackBean extends BaseBean {

                public String artist;
                public String listeners;
                public String mbid;
                public String name;
                public String streamable;
                public String url;
                public List<ImageBean> image;

                public static class ImageBean extends BaseBean {

                    /**
                     * Binds the JSON key "#text", which is not a legal Java name, to this field.
                     */
                    @SerializedName("#text")
                    public String text;
                    public String size;
                }
            }
        }
    }
}
