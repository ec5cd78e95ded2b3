/*
 * Model of a response whose data holds a list of songs. Each song has song, album and artist ids
 * and names, logos, a listen file and lyric text. Every field is a string, ids included.
 */
package com.mp3.freedownload.musicdownloader.bean;

import java.util.List;

public class XMTrack extends BaseBean {

    public DataBean data;

    public static class DataBean extends BaseBean {

        public List<SongsBean> songs;

        public static class SongsBean extends BaseBean {

            public String song_name;
            public String song_id;
            public String artist_logo;
            public String listen_file;
            public String singer;
            public String album_id;
            public String album_name;
            public String artist_id;
            public String artist_name;
            public String album_logo;
            public String lyric;
        }
    }
}
