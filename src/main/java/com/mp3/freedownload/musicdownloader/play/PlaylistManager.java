/*
 * Keeps the app-wide playlist, the current and last song, and a loop mode in static fields behind
 * a singleton. Every public method is synchronized on that one instance. The index helpers wrap
 * around: an out-of-range index goes to the other end of the list, and removeCurrentAndAdvance
 * drops the current song and moves to the one before it. getSongs hands out the live list, so work
 * done on it outside these methods is not covered by the lock.
 */
package com.mp3.freedownload.musicdownloader.play;

import java.util.ArrayList;
import java.util.List;

public class PlaylistManager
{
    private static List<Song> songs = new ArrayList<>();

    private static Song currentSong = null;
    private static Song lastSong = null;

    /**
     * This class only ever sets LOOP_ORDER or LOOP_REPEAT here. The value is separate from the
     * 0/1/2 loop preference kept by PlaylistActivity.
     */
    private static int loopStyle = 0;

    public static final int LOOP_ORDER = 0;
    public static final int LOOP_REPEAT = 1;

    private static PlaylistManager instance      = new PlaylistManager();

    private PlaylistManager()
    {

    }

    public static PlaylistManager getInstance()
    {
        return instance;
    }

    public synchronized void addSong(Song song)
    {
        // songs starts non-null and nothing in this class sets it to null, so these guards do not
        // fire on the shown paths.
        if (songs == null)
        {
            songs = new ArrayList<>();
        }
        songs.add(song);
    }

    public synchronized void addSongs(List<Song> songList)
    {
        if (songs == null)
        {
            songs = new ArrayList<>();
        }
        songs.addAll(songList);
    }

    public synchronized void removeSong(Song song)
    {
        if (songs == null)
        {
            return;
        }
        songs.remove(song);
    }

    public synchronized void clearSongs()
    {
        if (songs == null)
        {
            return;
        }
        songs.clear();
    }

    public synchronized void replaceSongs(List<Song> songList)
    {
        if (songs == null)
        {
            songs = new ArrayList<>();
        }
        songs.clear();
        songs.addAll(songList);
    }

    public synchronized List<Song> getSongs()
    {
        if (songs == null)
        {
            songs = new ArrayList<>();
        }
        return songs;
    }

    public synchronized void setCurrentSong(Song song)
    {
        // There is no check that the song is in the list, so getCurrentIndex may later report 0
        // for it.
        PlaylistManager.currentSong = song;
    }

    public synchronized Song getCurrentSong()
    {
        return currentSong;
    }

    public synchronized Song getLastSong(){
        return lastSong;
    }

    public synchronized void setLastSong(Song song)
    {
        PlaylistManager.lastSong = song;
    }

    public synchronized void setCurrentIndex(int index)
    {
        if ((songs == null) || songs.size() <= 0)
        {
            return;
        }

        // The index wraps to the opposite end. With 4 songs, -1 or -5 gives 3, and 4 or 9 gives 0.
        if (index < 0)
        {
            index = songs.size() - 1;
        }
        else if (index >= songs.size())
        {
            index = 0;
        }

        currentSong = songs.get(index);
    }

    /**
     * 返回当前歌曲的下标位置
     */
    public synchronized int getCurrentIndex()
    {
        if ((songs == null) || (songs.size() == 0) || currentSong == null)
        {
            return -1;
        }
        else if (!songs.contains(currentSong))
        {
            return 0;
        }

        return songs.indexOf(currentSong);
    }

    public synchronized void setLoopOrder()
    {
        if (loopStyle !=  LOOP_ORDER){
            loopStyle = LOOP_ORDER;
        }
    }

    public synchronized void setLoopRepeat()
    {
        if (loopStyle !=  LOOP_REPEAT){
            loopStyle = LOOP_REPEAT;
        }
    }

    public synchronized boolean isLoopOrder(){
        return loopStyle == LOOP_ORDER;
    }

    public synchronized boolean isCurrentSong(Song song)
    {
        // Compares with Song.equals rather than by identity, so an equal copy counts as current.
        return getCurrentSong() != null && getCurrentSong().equals(song);
    }

    public synchronized boolean removeCurrentAndAdvance(){

        if(songs!= null && songs.size() > 0) {
            // Example: with [A,B,C] and current B at index 1, removing B gives [A,C], and index 0
            // makes A current. With current A at index 0, removal gives [B,C], and -1 wraps to C.
            // If the current song is not in the list, nothing is removed, and -2 wraps to the last
            // song. When the list is or becomes empty, the method returns false and leaves
            // currentSong as it was.
            int index = songs.indexOf(currentSong);
            songs.remove(currentSong);
            if(songs.size() == 0){
                return false;
            }else {

                int correctIndex = index - 1;
                if (correctIndex < 0) {
                    correctIndex = songs.size() - 1;
                } else if (correctIndex >= songs.size()) {
                    correctIndex = 0;
                }

                currentSong = songs.get(correctIndex);

                return true;
            }
        }else{
            return false;
        }

    }

}
