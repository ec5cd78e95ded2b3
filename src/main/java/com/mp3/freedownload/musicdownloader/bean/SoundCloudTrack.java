/*
 * Model of a track collection. Each entry carries metadata, an uploader and a media block that
 * lists transcodings. Each transcoding has its own url, quality and duration, plus a format giving
 * protocol and MIME type. Field names are snake_case and bound as they stand.
 */
package com.mp3.freedownload.musicdownloader.bean;

import java.util.List;

public class SoundCloudTrack extends BaseBean {

    public static final String TAG = "progressive";

    public List<CollectionBean> collection;

    public static class CollectionBean extends BaseBean {

        public String artwork_url;
        public boolean commentable;
        public String download_url;
        /**
         * An int, unlike the string-typed fields of the other track models.
         */
        public int duration;
        public String genre;
        public int id;
        public String state;
        public String title;
        public String uri;
        public String urn;
        public String waveform_url;
        public MediaBean media;
        public UserBean user;

        public static class UserBean extends BaseBean {
            public String username;
        }

        public static class MediaBean extends BaseBean {
            /**
             * One track can list several transcodings; a consumer chooses one by its format
             * fields.
             */
            public List<TranscodingsBean> transcodings;

            public static class TranscodingsBean extends BaseBean {

                public int duration;
                public String quality;
                public String url;
                public FormatBean format;

                public static class FormatBean extends BaseBean {

                    public String mime_type;
                    public String protocol;

                }
            }
        }
    }
}
