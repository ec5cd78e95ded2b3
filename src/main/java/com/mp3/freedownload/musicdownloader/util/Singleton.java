/*
 * Creates one value per Singleton object on the first getInstance call through the subclass's
 * create, holding a lock on this.
 */
package com.mp3.freedownload.musicdownloader.util;

public abstract class Singleton<T> {
    private T instance;

    public final T getInstance() {
        synchronized (this) {
            if (this.instance == null) {
                this.instance = create();
            }
            return this.instance;
        }
    }

    protected abstract T create();
}
