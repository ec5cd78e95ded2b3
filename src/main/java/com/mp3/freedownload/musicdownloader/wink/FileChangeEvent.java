/*
 * Empty event type that FileDataSource posts whenever its download lists may have changed.
 */
package com.mp3.freedownload.musicdownloader.wink;

public class FileChangeEvent {

}
