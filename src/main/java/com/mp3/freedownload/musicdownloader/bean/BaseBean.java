/*
 * Empty common supertype extended by the data beans in this package.
 */
package com.mp3.freedownload.musicdownloader.bean;

public class BaseBean {
}
