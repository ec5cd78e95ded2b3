/*
 * Keeps a process-wide registry from each VideoSource to the VideoStreamUriGetter class that
 * parses it, keyed by the enum ordinal. Registration and removal are synchronized on the instance.
 * createUriGetter instantiates the registered class by reflection, preferring a constructor that
 * takes a Context.
 */
package com.mp3.freedownload.musicdownloader.wink;

import android.content.Context;
import android.util.SparseArray;

import java.lang.reflect.Constructor;

/**
 * 根据视频来源注册、创建对应的{@link VideoStreamUriGetter}
 */
public class StreamLoaderFactory {

  private final SparseArray<Class<? extends VideoStreamUriGetter>> uriGetterClasses = new SparseArray<Class<? extends VideoStreamUriGetter>>();
  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance.
   */
  private static volatile StreamLoaderFactory instance;

  private StreamLoaderFactory() {
  }

  public static StreamLoaderFactory getInstance() {
    if (instance == null) {
      synchronized (StreamLoaderFactory.class) {
        if (instance == null) {
          instance = new StreamLoaderFactory();
        }
      }
    }
    return instance;
  }

  /**
   * 删除视频对应的url getter，逻辑和
   * {@link #putUriGetterClass(VideoSource, Class)}相反
   */
  public synchronized Class<? extends VideoStreamUriGetter> removeUriGetterClass(VideoSource videoSource) {
    // Returns the removed class, or null when nothing was registered for that source.
    Class<? extends VideoStreamUriGetter> oldClass = uriGetterClasses.get(videoSource.ordinal());
    if (oldClass != null) {
      uriGetterClasses.remove(videoSource.ordinal());
    }
    return oldClass;
  }

  /**
   * 添加视频对应的url getter
   */
  public synchronized Class<? extends VideoStreamUriGetter> putUriGetterClass(VideoSource videoSource,
                                                                              Class<? extends VideoStreamUriGetter> getterClass) {
    // Replaces any earlier registration and returns the class it displaced, or null.
    Class<? extends VideoStreamUriGetter> oldClass = uriGetterClasses.get(videoSource.ordinal());
    uriGetterClasses.put(videoSource.ordinal(), getterClass);
    return oldClass;
  }

  public VideoStreamUriGetter createUriGetter(Context context, VideoSource videoSource) throws Exception {
    Class<? extends VideoStreamUriGetter> uriGetterClass = uriGetterClasses.get(videoSource.ordinal());
    // Returns null for an unregistered source. Callers such as MediaResourceUrlFetcher treat that
    // as "no getter".
    if (uriGetterClass == null) {
      return null;
    }
    VideoStreamUriGetter uriGetter;
    try {
      Constructor<? extends VideoStreamUriGetter> ctor = uriGetterClass.getConstructor(Context.class);
      uriGetter = ctor.newInstance(context);
    } catch (NoSuchMethodException e) {
      // Reached only when the class lacks a (Context) constructor. Other reflection errors, or a
      // missing no-argument constructor here, propagate to the caller.
      uriGetter = uriGetterClass.newInstance();
    }
    return uriGetter;
  }


}
