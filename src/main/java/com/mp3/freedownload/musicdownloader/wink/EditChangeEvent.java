/*
 * Declares an empty public class with no fields or methods.
 */
package com.mp3.freedownload.musicdownloader.wink;

public class EditChangeEvent{
}
