/*
 * Holds the data for one track: two constructors (with and without id), a copy that overwrites
 * every field from another Song, and static helpers. The helpers format a millisecond duration as
 * mm:ss and cut a thousands part off track numbers. Equality compares every field except year and
 * image, and also compares id when the other song has one. The playlist's contains, indexOf,
 * remove and current-song checks all rely on this equality.
 */
package com.mp3.freedownload.musicdownloader.play;

import com.mp3.freedownload.musicdownloader.bean.BaseBean;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Song extends BaseBean {
    public String id;
    public String title;
    public int trackNumber;
    /**
     * year is private, but the constructors and copy still set it. equals ignores it.
     */
    private int year;
    public int duration;
    public String path;
    public String albumName;
    public int artistId;
    public String artistName;
    public String image;

    public Song() {

    }

    /**
     * This constructor leaves id null, so equals ignores ids whenever a song built here is the
     * argument.
     */
    public Song(String title, int trackNumber, int year, int duration,
                String path, String albumName, int artistId, String artistName) {
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.path = path;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    public Song(String id, String title, int trackNumber, int year, int duration, String path, String albumName, int artistId, String artistName) {
        this.id = id;
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.path = path;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    public static String formatDuration(int duration) {
        long minute = TimeUnit.MILLISECONDS.toMinutes(duration);
        // Example: 185000 ms gives 3 minutes and 185 - 180 = 5 seconds, shown as "03:05". Minutes
        // are not capped, so 3720000 ms shows as "62:00".
        long second = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));

        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    public static int formatTrack(int track) {
        // Example: 2005 becomes 5 and 1003 becomes 3, while 999 stays 999.
        return track >= 1000 ? track % 1000 : track;
    }


    /**
     * 复制另一个Song数据到当前Song
     */
    public Song copy(Song another)
    {
        this.id = another.id;
        this.title = another.title;
        this.trackNumber = another.trackNumber;
        this.year = another.year;
        this.duration = another.duration;
        this.path = another.path;
        this.albumName = another.albumName;
        this.artistId = another.artistId;
        this.artistName = another.artistName;
        this.image = another.image;
        return this;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Only the argument's fields are null-checked, so the result can depend on direction. If
        // only this song has an id, ids are ignored; if only the argument has one, they must
        // match. A null title, path, album or artist in the argument makes the result false, even
        // when the argument is compared with itself.
        if (obj instanceof Song)
        {
            Song song = (Song) obj;
            // 对方有id时，id也需要一致
            if (song.id != null) {
                return song.id.equals(this.id)
                        && (song.title != null && song.title.equals(this.title))
                        && (song.path != null && song.path.equals(this.path))
                        &&(song.albumName != null && song.albumName.equals(this.albumName))
                        && (song.artistName != null && song.artistName.equals(this.artistName))
                        && song.trackNumber == this.trackNumber
                        && song.duration == this.duration
                        && song.artistId == this.artistId;
            }
            return (song.title != null && song.title.equals(this.title))
                    && (song.path != null && song.path.equals(this.path))
                    &&(song.albumName != null && song.albumName.equals(this.albumName))
                    && (song.artistName != null && song.artistName.equals(this.artistName))
                    && song.trackNumber == this.trackNumber
                    && song.duration == this.duration
                    && song.artistId == this.artistId;
        }
        return false;
    }
}
