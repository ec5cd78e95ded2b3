/*
 * Receives a VersionInfo once a newer version has been found.
 */
package com.mp3.freedownload.musicdownloader.update;

public interface UpdateConfirmer {

    void confirm(VersionInfo info);
}
