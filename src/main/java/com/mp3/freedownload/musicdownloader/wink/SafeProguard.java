package com.mp3.freedownload.musicdownloader.wink;

/**
 * 所有实现这个接口的对象都不会被混淆。
 */
public interface SafeProguard {
}
